/*
 * Exercises the four map-bound adapters as a caller uses them: binding lists from setListViews
 * pair each data key with a widget kind and view id, setListMap supplies the rows, and listeners
 * report clicks. Some tests show the list in the activity through show and read the laid-out rows;
 * others call getView, getChildView, getGroupView or getItemView directly, passing the view back
 * in to imitate recycling. Listener callbacks go through log into calls, so assertions check both
 * order and which map each report carried. ImageLoader refuses network downloads between setUp and
 * tearDown, so URL pictures only register a loading key.
 */
package com.evlador.android.adapter;

import static com.evlador.android.util.WidgetParseUtil.setListViews;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramelor.limai.R;
import com.evlador.android.widget.PinnedHeaderExpandableListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BiFunction;

/** The toolkit's map-bound list adapters as a caller joins them, in views of a running activity. */
@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {
	private Activity activity;
	/**
	 * Each entry is the argument list of one log call; comparing with Arrays.asList uses element
	 * equals, so maps compare by content.
	 */
	private final List<Object> calls = new ArrayList<Object>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// URL pictures must not reach any host
		ImageLoader.getInstance().denyNetworkDownloads(true);
	}

	@After
	public void tearDown() {
		ImageLoader.getInstance().denyNetworkDownloads(false);
	}

	/**
	 * Arguments alternate key and value: map("a", 1, "b", 2) gives {a=1, b=2}; a repeated key
	 * keeps the later value.
	 */
	private static HashMap<String, Object> map(Object... kv) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	@SafeVarargs
	private static List<HashMap<String, Object>> list(HashMap<String, Object>... maps) {
		// Copied into an ArrayList so callers can add rows later; the list from Arrays.asList
		// alone is fixed-size.
		return new ArrayList<HashMap<String, Object>>(Arrays.asList(maps));
	}

	private void log(Object... call) {
		calls.add(Arrays.asList(call));
	}

	private <T extends View> T show(T view, int height) {
		// Width 480 and the given height; 2000 px fits every row, so getChildAt(i) is data
		// position i, while a smaller height makes the list scroll.
		activity.setContentView(view, new ViewGroup.LayoutParams(480, height));
		// Runs the pending main-looper work so the list has laid out its rows before the test
		// reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String size(View v) {
		return v.getLayoutParams().width + "x" + v.getLayoutParams().height;
	}

	private static int res(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	/** The URI ImageLoader was asked to show in the view (its key is URI_WxH). */
	private static void assertLoading(String uri, View view) {
		String key = ImageLoader.getInstance().getLoadingUriForView((ImageView) view);
		// Matching on the prefix up to the underscore ignores the size part; the actual key is the
		// failure message.
		assertTrue(key, key.startsWith(uri + "_"));
	}

	private void tap(View v, float y) {
		// Down and up at the same point make a tap at (10, y); idling afterwards runs any click
		// work posted to the looper.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listRowsShowEachKindOfWidgetValue() {
		ListView lv = new ListView(activity);
		// The three arrays align by index: "ava" binds to R.id.ava as "ImageView-L", "name" to
		// R.id.name as "TextView", and so on.
		ListViewAdapter adapter = new ListViewAdapter(activity, R.layout.list_ls_item, setListViews(
				new String[] { "ava", "name", "age", "sex", "hot" },
				new String[] { "ImageView-L", "TextView", "TextView", "ImageView", "TextView" },
				new int[] { R.id.ava, R.id.name, R.id.age, R.id.sex, R.id.hot }));
		// Each value drives its widget: plain text, resource ids, visibility words, and a
		// "<key>_option" map giving size, colour or style for that key's widget.
		adapter.setListMap(list(
				map("ava", "http://api.eduapp.example/a.jpg", "name", "张三", "name_option", map("width", 200, "height", 60),
						"age", "INVISIBLE", "sex", R.drawable.sex, "hot", "热", "hot_option", map("style", "热度5-#FF0000-2-3-33")),
				map("ava", "GONE", "name", "李四", "name_option", map("color", "#00FF00"), "sex", "INVISIBLE"),
				map("ava", R.drawable.sex_2 + ",http://api.eduapp.example/b.jpg,80,90", "sex", "VISIBLE")));
		lv.setAdapter(adapter);
		show(lv, 2000);
		View r0 = lv.getChildAt(0), r1 = lv.getChildAt(1);

		// texts: plain with a size, coloured, styled; "INVISIBLE" takes a text away
		TextView name = r0.findViewById(R.id.name);
		assertEquals("张三", name.getText().toString());
		assertEquals("200x60", size(name));
		assertEquals(View.GONE, r0.findViewById(R.id.age).getVisibility());
		Spanned hot = (Spanned) ((TextView) r0.findViewById(R.id.hot)).getText();
		assertEquals("热度5", hot.toString());
		// The red span runs from 2 to 3, covering only the character "5" of "热度5".
		ForegroundColorSpan span = hot.getSpans(0, 3, ForegroundColorSpan.class)[0];
		assertEquals(Color.RED, span.getForegroundColor());
		assertEquals("2-3", hot.getSpanStart(span) + "-" + hot.getSpanEnd(span));
		assertEquals("李四", text(r1, R.id.name));
		assertEquals(Color.GREEN, ((TextView) r1.findViewById(R.id.name)).getCurrentTextColor());

		// pictures: a resource id, a URL through ImageLoader, "GONE", "INVISIBLE", "id,URL,width,height"
		assertEquals(R.drawable.sex, res(((ImageView) r0.findViewById(R.id.sex)).getDrawable()));
		assertLoading("http://api.eduapp.example/a.jpg", r0.findViewById(R.id.ava));
		assertEquals(View.GONE, r1.findViewById(R.id.ava).getVisibility());
		assertEquals(View.INVISIBLE, r1.findViewById(R.id.sex).getVisibility());
		// a recycled row shows its new values; "VISIBLE" keeps the picture it had
		adapter.getView(2, r0, lv);
		ImageView ava = r0.findViewById(R.id.ava);
		assertLoading("http://api.eduapp.example/b.jpg", ava);
		// The width and height come from the last two fields of entry 2's "id,URL,width,height"
		// value.
		assertEquals("80x90", size(ava));
		// Entry 2 gives "VISIBLE" for sex, so the picture bound from entry 0 stays in place.
		assertEquals(R.drawable.sex, res(((ImageView) r0.findViewById(R.id.sex)).getDrawable()));
		// Row r1 last held entry 1 with ava GONE and sex INVISIBLE; rebinding it to entry 2 must
		// make both visible again, so hidden states do not carry over between rows.
		adapter.getView(2, r1, lv);
		assertEquals(View.VISIBLE, r1.findViewById(R.id.ava).getVisibility());
		assertEquals(View.VISIBLE, r1.findViewById(R.id.sex).getVisibility());

		// the other constructor: the caller's options, and its loading listener told
		final List<String> started = new ArrayList<String>();
		// The second constructor takes the caller's DisplayImageOptions and loading listener; for
		// "id,URL" the view shows the resource while the listener is told only the URL.
		ListViewAdapter own = new ListViewAdapter(activity, R.layout.item_home_teachers_gv,
				setListViews(new String[] { "photo" }, new String[] { "CircleImageView-L" },
						new int[] { R.id.item_main_teacher_iv }),
				new DisplayImageOptions.Builder().build(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String uri, View view) {
						started.add(uri);
					}
				});
		own.setListMap(list(map("photo", R.drawable.sex_2 + ",http://api.school.example/t.jpg")));
		// A null convertView makes the adapter inflate a new row.
		ImageView photo = own.getView(0, null, lv).findViewById(R.id.item_main_teacher_iv);
		assertEquals(R.drawable.sex_2, res(photo.getDrawable()));
		assertEquals(Arrays.asList("http://api.school.example/t.jpg"), started);
	}

	@Test
	public void listRowsReportClicksAndWriteTypingBack() {
		ListView lv = new ListView(activity);
		ListViewAdapter adapter = new ListViewAdapter(activity, R.layout.activity_activity_search, setListViews(
				new String[] { "back", "place", "word", "tip" },
				new String[] { "TextView", "RelativeLayoutOnClickListener", "EditText", "TextViewOnClickListener" },
				new int[] { R.id.back, R.id.rl_home_place, R.id.et_home_search, R.id.tip }));
		// Kept as variables so the reports can be checked against these same maps and so typing
		// can be seen landing in b.
		HashMap<String, Object> a = map("place", "background," + R.drawable.sex_2, "word", "钢琴", "tip", "无结果"),
				b = map("place", "GONE", "word", "舞蹈", "tip", "重试"), c = map("place", "INVISIBLE");
		adapter.setListMap(list(a, b, c));
		adapter.setOnItemClickListener((v, id, m) -> log("item", id, m));
		adapter.setOnRowClickListener((v, m) -> log("row", m));
		adapter.setOnRowLongClickListener((v, m) -> log("long", m));
		lv.setAdapter(adapter);
		show(lv, 2000);
		View r0 = lv.getChildAt(0), r1 = lv.getChildAt(1);

		// a plain view takes "background,<resId>", "GONE" and "INVISIBLE"
		assertEquals(R.drawable.sex_2, res(r0.findViewById(R.id.rl_home_place).getBackground()));
		assertEquals(View.GONE, r1.findViewById(R.id.rl_home_place).getVisibility());
		assertEquals(View.INVISIBLE, lv.getChildAt(2).findViewById(R.id.rl_home_place).getVisibility());
		// a text hidden by the layout is shown with its value
		assertEquals(View.VISIBLE, r0.findViewById(R.id.tip).getVisibility());
		assertEquals("无结果", text(r0, R.id.tip));

		r0.findViewById(R.id.rl_home_place).performClick();
		r1.findViewById(R.id.tip).performClick();
		// "back" is bound as a plain TextView with no listener, so performClick returns false and
		// nothing is logged.
		assertFalse(r0.findViewById(R.id.back).performClick());
		r1.performClick();
		// A long click on the row is handled (true) and reports "long" with the row's map.
		assertTrue(r0.performLongClick());
		assertEquals(Arrays.asList(Arrays.asList("item", "place", a), Arrays.asList("item", "tip", b),
				Arrays.asList("row", b), Arrays.asList("long", a)), calls);

		// the EditText shows the row's value; typing goes back into that row's map
		EditText word = r1.findViewById(R.id.et_home_search);
		assertEquals("舞蹈", word.getText().toString());
		// Typing into the bound EditText writes into b's "word"; a keeps its own value.
		word.setText("街舞");
		assertEquals("街舞", b.get("word"));
		assertEquals("钢琴", a.get("word"));
	}

	@Test
	public void expandableGroupsShowTheirChildRowsAndReportClicks() {
		ExpandableListView elv = new ExpandableListView(activity);
		// The first layout and binding are for child rows and the second pair for group rows:
		// group rows show "name" in tv_index of item_city, children show "title" in kc_list_item.
		ExpandableListViewAdapter adapter = new ExpandableListViewAdapter(activity, R.layout.kc_list_item,
				R.layout.item_city,
				setListViews(new String[] { "title", "price" }, new String[] { "TextView", "TextViewOnClickListener" },
						new int[] { R.id.item_course_title, R.id.price }),
				setListViews(new String[] { "name", "count" }, new String[] { "TextViewOnClickListener", "TextView" },
						new int[] { R.id.tv_index, R.id.tv1 }));
		HashMap<String, Object> c0 = map("title", "钢琴初级", "price", "100元"), c1 = map("title", "钢琴高级", "price", "200元");
		// Children sit under the "child" key; g1 has an empty list, so it shows only its group
		// row.
		HashMap<String, Object> g0 = map("name", "钢琴", "count", "2门", "child", list(c0, c1)),
				g1 = map("name", "舞蹈", "child", list());
		adapter.setListMap(list(g0, g1));
		adapter.setOnGroupItemClickListener((v, id, m) -> log("group", id, m));
		adapter.setOnItemClickListener((v, id, m) -> log("item", id, m));
		adapter.setOnRowClickListener((v, m) -> log("row", m));
		adapter.setOnRowLongClickListener((v, m) -> log("long", m));
		elv.setAdapter(adapter);
		elv.expandGroup(0);
		show(elv, 2000);

		// Four rows: group 0, its two children, then group 1.
		assertEquals(4, elv.getChildCount());
		assertEquals("钢琴", text(elv.getChildAt(0), R.id.tv_index));
		assertEquals("2门", text(elv.getChildAt(0), R.id.tv1));
		assertEquals("钢琴高级", text(elv.getChildAt(2), R.id.item_course_title));
		assertEquals("舞蹈", text(elv.getChildAt(3), R.id.tv_index));

		// A click on a group field reports "group", on a child field "item"; row and long clicks
		// come from child rows, so the expected order is group g1, item c0, row c1, long c0.
		elv.getChildAt(3).findViewById(R.id.tv_index).performClick();
		elv.getChildAt(1).findViewById(R.id.price).performClick();
		elv.getChildAt(2).performClick();
		assertTrue(elv.getChildAt(1).performLongClick());
		assertEquals(Arrays.asList(Arrays.asList("group", "name", g1), Arrays.asList("item", "price", c0),
				Arrays.asList("row", c1), Arrays.asList("long", c0)), calls);
	}

	@Test
	public void pinnedHeaderShowsTopGroupAndTapTogglesIt() {
		PinnedHeaderExpandableListView elv = new PinnedHeaderExpandableListView(activity);
		// Same order as the expandable adapter (child layout and binding, then group ones) plus
		// the list view itself, which the pinned adapter needs for the header.
		PinnedHeaderExpandableListViewAdapter adapter = new PinnedHeaderExpandableListViewAdapter(activity,
				R.layout.item_applyactive_lv, R.layout.item_city,
				setListViews(new String[] { "title" }, new String[] { "TextViewOnClickListener" }, new int[] { R.id.actName }),
				setListViews(new String[] { "name" }, new String[] { "TextView" }, new int[] { R.id.tv_index }), elv);
		List<HashMap<String, Object>> groups = list();
		for (String name : new String[] { "钢琴", "舞蹈", "书法" }) {
			List<HashMap<String, Object>> rows = list();
			// "舞蹈" gets no rows and becomes an empty group; the others get three rows each, e.g.
			// 钢琴0 to 钢琴2.
			for (int i = 0; !name.equals("舞蹈") && i < 3; i++) {
				rows.add(map("title", name + i));
			}
			groups.add(map("name", name, "child", rows));
		}
		adapter.setListMap(groups);
		adapter.setOnItemClickListener((v, id, m) -> log("item", id, m));
		elv.setAdapter(adapter);
		View header = LayoutInflater.from(activity).inflate(R.layout.item_city, null);
		elv.setHeaderView(header);
		elv.expandGroup(0);
		elv.expandGroup(2);
		// A 300 px height shows only part of the list, so scrolling moves the header.
		show(elv, 300);

		// the top group's data fills the header
		assertEquals("钢琴", text(header, R.id.tv_index));
		assertEquals(0, header.getTop());
		// Row 2 on screen is group 0's second child: group row, 钢琴0, then 钢琴1; the expected map is
		// built anew and matches by content.
		elv.getChildAt(2).findViewById(R.id.actName).performClick();
		assertEquals(Arrays.asList(Arrays.asList("item", "title", map("title", "钢琴1"))), calls);

		// at a group's last row the next group pushes the header up
		elv.setSelectionFromTop(3, 10 - elv.getChildAt(1).getHeight());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, elv.getFirstVisiblePosition());
		assertEquals(10 - header.getHeight(), header.getTop());
		// a tap on it collapses the group and shows its row
		tap(elv, 5);
		assertFalse(elv.isGroupExpanded(0));
		assertEquals(0, elv.getFirstVisiblePosition());

		// states: 0 no group or a collapsed group's row, 1 inside a group, 2 its last row or an empty group
		assertEquals(0, adapter.getHeaderState(-1, -1));
		// After the tap group 0 is collapsed, so its group row gives 0; group 2 stays expanded
		// with children 0 to 2, so child 2 is its last row and gives 2.
		assertEquals(0, adapter.getHeaderState(0, -1));
		assertEquals(1, adapter.getHeaderState(2, -1));
		assertEquals(1, adapter.getHeaderState(2, 1));
		assertEquals(2, adapter.getHeaderState(2, 2));
		assertEquals(2, adapter.getHeaderState(1, -1));

		// an empty group at the top shows its header; taps expand and collapse it
		elv.setSelectedGroup(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("舞蹈", text(header, R.id.tv_index));
		tap(elv, 5);
		assertTrue(elv.isGroupExpanded(1));
		// The adapter tracks each group's header-toggled state: 1 after the tap that expanded
		// group 1, 0 after the one that collapsed it.
		assertEquals(1, adapter.getGroupClickStatus(1));
		tap(elv, 5);
		assertFalse(elv.isGroupExpanded(1));
		assertEquals(0, adapter.getGroupClickStatus(1));
	}

	@Test
	public void sectionsShowHeaderRowsThenTheirItems() {
		ListView lv = new ListView(activity);
		// First the item layout and binding, then the section header ones: headers show "letter"
		// in tv_index, items show "title" in actName.
		PinnedHeaderListViewAdapter adapter = new PinnedHeaderListViewAdapter(activity, R.layout.item_applyactive_lv,
				R.layout.item_city,
				setListViews(new String[] { "title", "time" }, new String[] { "TextView", "TextViewOnClickListener" },
						new int[] { R.id.actName, R.id.shop_active_convert_time }),
				setListViews(new String[] { "letter", "count" }, new String[] { "TextViewOnClickListener", "TextView" },
						new int[] { R.id.tv_index, R.id.tv1 }));
		HashMap<String, Object> a1 = map("title", "安庆游", "time", "3月1日"), a2 = map("title", "鞍山游", "time", "3月2日"),
				c1 = map("title", "长沙游");
		// A section's items sit under "items"; sb has none, so it shows only its header row.
		HashMap<String, Object> sa = map("letter", "A", "count", "2项", "items", list(a1, a2)),
				sb = map("letter", "B", "items", list()), sc = map("letter", "C", "items", list(c1));
		adapter.setListMap(list(sa, sb, sc));
		adapter.setOnSectionItemClickListener((v, id, m) -> log("sectionItem", id, m));
		adapter.setOnSectionRowClickListener((v, m) -> log("section", m));
		adapter.setOnSectionRowLongClickListener((v, m) -> log("sectionLong", m));
		adapter.setOnItemClickListener((v, id, m) -> log("item", id, m));
		adapter.setOnRowClickListener((v, m) -> log("row", m));
		adapter.setOnRowLongClickListener((v, m) -> log("long", m));
		lv.setAdapter(adapter);
		show(lv, 2000);

		// each section's header row, then its items
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			// Only header rows contain tv_index, which picks which text to read from each row.
			shown.add(text(row, row.findViewById(R.id.tv_index) != null ? R.id.tv_index : R.id.actName));
		}
		assertEquals(Arrays.asList("A", "安庆游", "鞍山游", "B", "C", "长沙游"), shown);
		assertEquals("2项", text(lv.getChildAt(0), R.id.tv1));
		// getItem counts flat positions: 0 A, 1 安庆游, 2 鞍山游, 3 B, 4 C, 5 长沙游, so header position 3
		// gives null and 5 gives c1 itself.
		assertNull(adapter.getItem(3));
		assertSame(c1, adapter.getItem(5));

		lv.getChildAt(3).findViewById(R.id.tv_index).performClick();
		lv.getChildAt(4).performClick();
		assertTrue(lv.getChildAt(0).performLongClick());
		lv.getChildAt(2).findViewById(R.id.shop_active_convert_time).performClick();
		lv.getChildAt(5).performClick();
		assertTrue(lv.getChildAt(1).performLongClick());
		// Header rows report through the section listeners and item rows through the plain ones,
		// in the order the six actions ran.
		assertEquals(Arrays.asList(Arrays.asList("sectionItem", "letter", sb), Arrays.asList("section", sc),
				Arrays.asList("sectionLong", sa), Arrays.asList("item", "time", a2), Arrays.asList("row", c1),
				Arrays.asList("long", a1)), calls);
	}

	/**
	 * Builds fresh maps on each call so no two adapters share data.
	 */
	private static List<HashMap<String, Object>> twoRows() {
		return list(map("word", "钢琴"), map("word", "舞蹈"));
	}

	/** Binds rows[0] into a new row, rebinds that row to rows[1] and types there. */
	private static void typeIntoRecycledRow(List<HashMap<String, Object>> rows, BiFunction<Integer, View, View> bind) {
		View row = bind.apply(0, null);
		assertSame(row, bind.apply(1, row));
		EditText word = row.findViewById(R.id.et_home_search);
		assertEquals("舞蹈", word.getText().toString());
		word.setText("街舞");
		// the row shown before keeps its own value; only the row shown now takes the typing
		assertEquals("钢琴", rows.get(0).get("word"));
		assertEquals("街舞", rows.get(1).get("word"));
	}

	@Test
	public void recycledRowsWriteTypingOnlyIntoTheirOwnMap() {
		List<HashMap<String, Object>> word = setListViews(new String[] { "word" }, new String[] { "EditText" },
				new int[] { R.id.et_home_search });
		int layout = R.layout.activity_activity_search;
		ListView lv = new ListView(activity);
		PinnedHeaderExpandableListView elv = new PinnedHeaderExpandableListView(activity);

		List<HashMap<String, Object>> rows = twoRows();
		ListViewAdapter plain = new ListViewAdapter(activity, layout, word);
		plain.setListMap(rows);
		typeIntoRecycledRow(rows, (p, v) -> plain.getView(p, v, lv));

		List<HashMap<String, Object>> items = twoRows();
		// Headers and items use the same layout and binding; only section 0's items are bound
		// here.
		PinnedHeaderListViewAdapter sections = new PinnedHeaderListViewAdapter(activity, layout, layout, word, word);
		sections.setListMap(list(map("items", items)));
		typeIntoRecycledRow(items, (p, v) -> sections.getItemView(0, p, v, lv));

		// child rows of one group, then the group rows
		List<HashMap<String, Object>> groups = twoRows(), children = twoRows();
		groups.get(0).put("child", children);
		ExpandableListViewAdapter expandable = new ExpandableListViewAdapter(activity, layout, layout, word, word);
		expandable.setListMap(groups);
		typeIntoRecycledRow(children, (p, v) -> expandable.getChildView(0, p, false, v, elv));
		typeIntoRecycledRow(groups, (p, v) -> expandable.getGroupView(p, false, v, elv));

		List<HashMap<String, Object>> pinnedGroups = twoRows(), pinnedChildren = twoRows();
		pinnedGroups.get(0).put("child", pinnedChildren);
		PinnedHeaderExpandableListViewAdapter pinned = new PinnedHeaderExpandableListViewAdapter(activity, layout, layout,
				word, word, elv);
		pinned.setListMap(pinnedGroups);
		typeIntoRecycledRow(pinnedChildren, (p, v) -> pinned.getChildView(0, p, false, v, elv));
		typeIntoRecycledRow(pinnedGroups, (p, v) -> pinned.getGroupView(p, false, v, elv));
	}

	@Test
	public void editTextEntriesMissingFromTheLayoutAreSkipped() {
		// item_city has no et_home_search: that entry has no widget
		List<HashMap<String, Object>> ids = setListViews(new String[] { "name", "word" },
				new String[] { "TextView", "EditText" }, new int[] { R.id.tv_index, R.id.et_home_search });
		int layout = R.layout.item_city;
		PinnedHeaderExpandableListView elv = new PinnedHeaderExpandableListView(activity);
		List<HashMap<String, Object>> groups = list(map("name", "钢琴", "child", list(map("name", "钢琴初级"))));

		PinnedHeaderExpandableListViewAdapter pinned = new PinnedHeaderExpandableListViewAdapter(activity, layout, layout,
				ids, ids, elv);
		pinned.setListMap(groups);
		// Each adapter still binds the other entries when a row lacks the EditText.
		assertEquals("钢琴初级", text(pinned.getChildView(0, 0, true, null, elv), R.id.tv_index));
		assertEquals("钢琴", text(pinned.getGroupView(0, true, null, elv), R.id.tv_index));

		ExpandableListViewAdapter expandable = new ExpandableListViewAdapter(activity, layout, layout, ids, ids);
		expandable.setListMap(groups);
		assertEquals("钢琴初级", text(expandable.getChildView(0, 0, true, null, elv), R.id.tv_index));
		assertEquals("钢琴", text(expandable.getGroupView(0, true, null, elv), R.id.tv_index));

		ListView lv = new ListView(activity);
		ListViewAdapter plain = new ListViewAdapter(activity, layout, ids);
		plain.setListMap(list(map("name", "舞蹈")));
		assertEquals("舞蹈", text(plain.getView(0, null, lv), R.id.tv_index));
		PinnedHeaderListViewAdapter sections = new PinnedHeaderListViewAdapter(activity, layout, layout, ids, ids);
		sections.setListMap(list(map("items", list(map("name", "书法")))));
		assertEquals("书法", text(sections.getItemView(0, 0, null, lv), R.id.tv_index));
	}

	@Test
	public void groupRowsAndThePinnedHeaderTakeTheParentItemParams() {
		List<HashMap<String, Object>> name = setListViews(new String[] { "name" }, new String[] { "TextView" },
				new int[] { R.id.tv_index });
		// One-element arrays; the expected sizes show group rows take headParams (300x50), not
		// rowParams (100x40).
		RelativeLayout.LayoutParams[] rowParams = { new RelativeLayout.LayoutParams(100, 40) },
				headParams = { new RelativeLayout.LayoutParams(300, 50) };
		PinnedHeaderExpandableListView elv = new PinnedHeaderExpandableListView(activity);
		List<HashMap<String, Object>> groups = list(map("name", "钢琴", "child", list()));

		PinnedHeaderExpandableListViewAdapter pinned = new PinnedHeaderExpandableListViewAdapter(activity,
				R.layout.item_city, R.layout.item_city, name, name, elv);
		pinned.setListMap(groups);
		pinned.setParamsArray(rowParams);
		pinned.setHeadParamsArray(headParams);
		assertEquals("300x50", size(pinned.getGroupView(0, false, null, elv).findViewById(R.id.tv_index)));
		View header = LayoutInflater.from(activity).inflate(R.layout.item_city, null);
		// The header configured for group 0 takes the same params as the group rows.
		pinned.configureHeader(header, 0, -1, 255);
		assertEquals("300x50", size(header.findViewById(R.id.tv_index)));

		ExpandableListViewAdapter expandable = new ExpandableListViewAdapter(activity, R.layout.item_city,
				R.layout.item_city, name, name);
		expandable.setListMap(groups);
		expandable.setParamsArray(rowParams);
		expandable.setHeadParamsArray(headParams);
		assertEquals("300x50", size(expandable.getGroupView(0, false, null, elv).findViewById(R.id.tv_index)));
	}

	@Test
	public void touchedChildFieldTakesFocusBackOnlyInItsGroup() {
		List<HashMap<String, Object>> word = setListViews(new String[] { "word" }, new String[] { "EditText" },
				new int[] { R.id.et_home_search });
		int layout = R.layout.activity_activity_search;
		PinnedHeaderExpandableListView elv = new PinnedHeaderExpandableListView(activity);
		List<HashMap<String, Object>> groups = twoRows();
		groups.get(0).put("child", twoRows());
		groups.get(1).put("child", twoRows());
		PinnedHeaderExpandableListViewAdapter adapter = new PinnedHeaderExpandableListViewAdapter(activity, layout,
				layout, word, word, elv);
		adapter.setListMap(groups);
		View touched = adapter.getChildView(0, 0, false, null, elv), other = adapter.getChildView(1, 0, false, null, elv),
				group = adapter.getGroupView(0, true, null, elv);
		// The tap reaches child (0, 0)'s EditText, which the adapter records as the touched field.
		tap(touched.findViewById(R.id.et_home_search), 5);

		// the list rebinds its rows: only the touched one takes focus back
		adapter.getGroupView(0, true, group, elv);
		adapter.getChildView(0, 0, false, touched, elv);
		adapter.getChildView(1, 0, false, other, elv);
		// Child (1, 0) has the same child position but lies in group 1, so it must not take focus;
		// nor must group 0's row.
		assertTrue(touched.findViewById(R.id.et_home_search).isFocused());
		assertFalse(other.findViewById(R.id.et_home_search).isFocused());
		assertFalse(group.findViewById(R.id.et_home_search).isFocused());
	}
}
