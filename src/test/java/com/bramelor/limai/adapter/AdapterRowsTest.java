/*
 * Gives each adapter hand-built entities and shows it in a ListView, or in a GridView for
 * teachers, set as the content of a plain Activity. The tests then read the laid-out children by
 * view id. They also hand rows back to getView as convertView. This checks when an adapter reuses
 * a row and rebinds it, and when it builds a fresh one because the layout differs. ImageLoader is
 * kept off the network around each test, and assertLoading reads which URI it was asked to put in
 * an ImageView.
 */
package com.bramelor.limai.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bramelor.limai.R;
import com.bramelor.limai.entry.CollectInfo;
import com.bramelor.limai.entry.MoreInfo;
import com.bramelor.limai.entry.OrderInfo;
import com.bramelor.limai.entry.Teacher;
import com.evlador.android.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Each adapter's rows as a list of a running activity shows them. */
@RunWith(RobolectricTestRunner.class)
public class AdapterRowsTest {

	private Activity activity;
	private ListView list;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A new ListView per test; the teacher test makes its own GridView.
		list = new ListView(activity);
		// the rows' http pictures must not reach any host
		ImageLoader.getInstance().denyNetworkDownloads(true);
	}

	@After
	public void tearDown() {
		// Turns downloads back on, because ImageLoader.getInstance() is shared by every test run
		// in this JVM.
		ImageLoader.getInstance().denyNetworkDownloads(false);
	}

	private <T extends AbsListView> T show(T view, ListAdapter adapter) {
		view.setAdapter(adapter);
		// The fixed 480 by 2000 size gives room for every row of these short lists to be laid out
		// as a child, which getChildAt relies on.
		activity.setContentView(view, new ViewGroup.LayoutParams(480, 2000));
		// Idling the main looper lets pending layout run before the caller reads the children.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String day(String seconds, String pattern) {
		// Turns epoch seconds into the text the rows should show, in the JVM's default time zone;
		// "1425168000" becomes 1425168000000 ms before formatting.
		return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds) * 1000));
	}

	/** The URI ImageLoader was just asked to show in the view (its cache key is URI_WxH). */
	private static void assertLoading(String uri, View row, int id) {
		String key = ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(id));
		// The trailing underscore stops a URI from matching a longer one that merely begins the
		// same way, such as p1 against p10.
		assertTrue(key, key.startsWith(uri + "_"));
	}

	@Test
	public void activeRowsShowTitleDatesAndPlaceholderForNoPicture() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		// "0" and empty must both fall back to the placeholder, while a path should be loaded
		// under the thumbnail base URL.
		for (String img : new String[] { "0", "", "/2015/a.jpg" }) {
			Map<String, Object> m = new HashMap<String, Object>();
			// Appending img keeps the three titles distinct, so row 2's title proves which map it
			// is bound to.
			m.put("titles", "亲子活动" + img);
			m.put("img_url", img);
			m.put("start_time", "1425168000");
			m.put("end_time", "1427846399");
			data.add(m);
		}
		ActiveListAdapter adapter = new ActiveListAdapter(activity);
		adapter.setList(data);
		show(list, adapter);
		assertEquals(3, list.getChildCount());
		View row = list.getChildAt(2);
		assertEquals("亲子活动/2015/a.jpg", text(row, R.id.actName));
		// Here the start and end days are joined with ~, while the collect rows below use -.
		assertEquals(day("1425168000", "yyyy-MM-dd") + "~" + day("1427846399", "yyyy-MM-dd"),
				text(row, R.id.shop_active_convert_time));

		// ImageLoader's drawable scheme followed by the resource id.
		String placeholder = "drawable://" + R.drawable.limai_actives2;
		assertLoading(placeholder, adapter.getView(0, null, list), R.id.applyactive_iv);
		assertLoading(placeholder, adapter.getView(1, null, list), R.id.applyactive_iv);
		assertLoading("http://api.eduapp.example/Uploads_thumb/2015/a.jpg",
				adapter.getView(2, null, list), R.id.applyactive_iv);
		// ImageLoader opens drawable:// as a raw stream: it must be a bitmap
		assertNotNull(BitmapFactory.decodeStream(activity.getResources().openRawResource(R.drawable.limai_actives2)));
	}

	@Test
	public void liuYanRowsShowMessageAndReply() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (String[] s : new String[][] { { "课程几点开始？", "上午九点" }, { "可以试听吗？", "可以" } }) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("contents", s[0]);
			m.put("reply", s[1]);
			data.add(m);
		}
		LiuYanAdapter adapter = new LiuYanAdapter(activity);
		adapter.setList(data);
		show(list, adapter);
		View row = list.getChildAt(1);
		assertEquals("可以试听吗？", text(row, R.id.item_leavewords_requesrt));
		assertEquals("可以", text(row, R.id.item_leavewords_answer));
		// a recycled row shows the message it is bound to now
		assertSame(row, adapter.getView(0, row, list));
		assertEquals("上午九点", text(row, R.id.item_leavewords_answer));
	}

	private static MoreInfo info(String title, int pics) {
		MoreInfo m = new MoreInfo();
		m.setTitle(title);
		// The picture count is folded into the time text, so each row's time differs as well.
		m.setTime("2015-03-0" + pics);
		for (int i = 0; i < pics; i++) {
			// The thumbnails are p0 up to p(pics-1), and their count decides the row layout.
			m.getPiclist().add("http://api.eduapp.example/Uploads_thumb/p" + i + ".jpg");
		}
		return m;
	}

	@Test
	public void moreinfoLayoutFollowsPictureCount() {
		MoreinfoAdapter adapter = new MoreinfoAdapter(activity);
		adapter.addDatas(Arrays.asList(info("无图", 0), info("一图", 1), info("两图", 2),
				info("三图", 3), info("四图", 4)));
		show(list, adapter);
		assertEquals(5, list.getChildCount());
		for (int i = 0; i < 5; i++) {
			View row = list.getChildAt(i);
			assertEquals(adapter.getItem(i).getTitle(), text(row, R.id.item_moreinfo_title));
			assertEquals(adapter.getItem(i).getTime(), text(row, R.id.item_moreinfo_time));
			// pic1 exists from one picture on and pic3 only from three on, so at least three
			// layouts are in play.
			assertEquals(i == 0, row.findViewById(R.id.item_moreinfo_pic1) == null);
			assertEquals(i >= 3, row.findViewById(R.id.item_moreinfo_pic3) != null);
		}

		// a recycled row of another layout is not reused; one of the same layout is
		View noPic = list.getChildAt(0);
		// A no-picture row handed in for a three-picture item is not reused, and neither is a
		// three-picture row for a one-picture item. A one-picture row handed in for item 0 yields
		// a view without pic1.
		View three = adapter.getView(3, noPic, list);
		assertNotSame(noPic, three);
		assertNotNull(three.findViewById(R.id.item_moreinfo_pic3));
		assertNotSame(three, adapter.getView(1, three, list));
		assertNull(adapter.getView(0, list.getChildAt(1), list).findViewById(R.id.item_moreinfo_pic1));
		View two = list.getChildAt(2);
		// A two-picture row serves a one-picture item, and a three-picture row serves the
		// four-picture item; each is rebound to the new title.
		assertSame(two, adapter.getView(1, two, list));
		assertEquals("一图", text(two, R.id.item_moreinfo_title));
		assertSame(three, adapter.getView(4, three, list));
		assertEquals("四图", text(three, R.id.item_moreinfo_title));
	}

	@Test
	public void baseAdapterAddRemoveSkipNullAndAddDatasIsClear() {
		MoreinfoAdapter adapter = new MoreinfoAdapter(activity);
		MoreInfo a = info("a", 0), b = info("b", 0), c = info("c", 0);
		// A null item, a null list and removing null all leave the data as it was.
		adapter.addDatas(a);
		adapter.addDatas((MoreInfo) null);
		adapter.addDatas((List<MoreInfo>) null);
		adapter.removeData((MoreInfo) null);
		assertEquals(Arrays.asList(a), adapter.getDatasFromAdapter());

		// With false, addDatasIsClear appends after a; with true, it replaces everything with the
		// given list.
		adapter.addDatasIsClear(false, Arrays.asList(b, c));
		assertEquals(Arrays.asList(a, b, c), adapter.getDatasFromAdapter());
		adapter.removeData(b);
		assertEquals(Arrays.asList(a, c), adapter.getDatasFromAdapter());
		adapter.addDatasIsClear(true, Arrays.asList(b));
		assertEquals(Arrays.asList(b), adapter.getDatasFromAdapter());
		// The single-item form also replaces the data, and given null it leaves the adapter empty.
		adapter.addDatasIsClear(c);
		assertEquals(Arrays.asList(c), adapter.getDatasFromAdapter());
		adapter.addDatasIsClear((MoreInfo) null);
		assertEquals(0, adapter.getCount());
	}

	/**
	 * type picks the row layout and integralType picks the label on points rows; price and vip
	 * price differ, so each field can be told apart.
	 */
	private static CollectInfo collect(String type, String integralType) {
		CollectInfo c = new CollectInfo();
		c.setType(type);
		c.setIntegral_type(integralType);
		c.setPicpath("http://api.eduapp.example/Uploads_thumb/c" + type + ".jpg");
		c.setTitles("收藏" + type);
		c.setTname("王老师");
		c.setPrice("100");
		c.setVip_price("80");
		c.setStart_time("1425168000");
		c.setEnd_time("1427846399");
		return c;
	}

	@Test
	public void collectRowsUseOneLayoutPerTypeAndLabelPoints() {
		MyCollectAdapter adapter = new MyCollectAdapter(activity);
		// Types 0 to 2 once each, then type 3 with integral types 1 to 4, giving seven rows in
		// this order.
		adapter.addDatas(Arrays.asList(collect("0", null), collect("1", null), collect("2", null),
				collect("3", "1"), collect("3", "2"), collect("3", "3"), collect("3", "4")));
		show(list, adapter);
		assertEquals(7, list.getChildCount());

		View course = list.getChildAt(0);
		assertEquals("收藏0", text(course, R.id.item_mycollect_course_title));
		assertEquals("王老师", text(course, R.id.item_mycollect_course_teacher));
		assertEquals("100", text(course, R.id.mycollect_course_common));
		assertEquals("80", text(course, R.id.mycollect_course_vip));

		View active = list.getChildAt(1);
		assertEquals("收藏1", text(active, R.id.item_mycollect_actives_title));
		assertEquals("80", text(active, R.id.mycollect_actives_vip));
		assertEquals(day("1425168000", "yyyy-MM-dd") + "-" + day("1427846399", "yyyy-MM-dd"),
				text(active, R.id.item_mycollect_actives_time));
		// The activity row has no course title view, so it comes from another layout.
		assertNull(active.findViewById(R.id.item_mycollect_course_title));

		View service = list.getChildAt(2);
		assertEquals("收藏2", text(service, R.id.item_mycollect_sercice_title));
		assertEquals("100", text(service, R.id.mycollect_sercice_pay));

		String[] labels = { "【商品】", "【课程】", "【服务】", "【活动】" };
		// Integral types 1 to 4 map in order onto labels[0] to labels[3].
		for (int i = 0; i < 4; i++) {
			View points = list.getChildAt(3 + i);
			assertEquals(labels[i], text(points, R.id.item_mycollect_integral_type));
			assertEquals("收藏3", text(points, R.id.item_mycollect_integral_title));
			assertEquals("100", text(points, R.id.mycollect_integral_common));
		}

		// a recycled course row handed in for an activity item
		View recycled = adapter.getView(1, course, list);
		// The course row is not reused for the activity item; a new activity row is built instead.
		assertNotSame(course, recycled);
		assertEquals("收藏1", text(recycled, R.id.item_mycollect_actives_title));
	}

	private static OrderInfo order(String status, String time) {
		OrderInfo o = new OrderInfo();
		o.setPay_status(status);
		o.setTime(time);
		o.setTitle("钢琴课" + status);
		o.setPay("260.00");
		o.setPicpath("http://api.eduapp.example/Uploads_thumb/o.jpg");
		return o;
	}

	@Test
	public void orderRowsShowPayStatusAndPayButtonReportsPosition() throws Exception {
		MyOrderAdapter adapter = new MyOrderAdapter(activity);
		// Epoch seconds for a local afternoon time, parsed in the default time zone, so the row's
		// formatted time can be compared with the same text.
		String afternoon = String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.parse("2015-03-01 15:20:30").getTime() / 1000);
		// Pay statuses 1, 0, 0 and 2 at positions 0 to 3.
		adapter.addDatas(Arrays.asList(order("1", "1425168000"), order("0", afternoon),
				order("0", "1425168000"), order("2", "1425168000")));
		final List<Integer> clicked = new ArrayList<Integer>();
		// igoPay is a public field; each pay button reports the position its row was bound to.
		adapter.igoPay = new MyOrderAdapter.IGoPay() {
			@Override
			public void click(int position) {
				clicked.add(position);
			}
		};
		show(list, adapter);

		View paid = list.getChildAt(0);
		assertEquals("已支付", text(paid, R.id.myorder_paylabel));
		assertEquals(View.GONE, paid.findViewById(R.id.btnGoPay).getVisibility());
		assertEquals("钢琴课1", text(paid, R.id.item_myorder_title));

		View unpaid = list.getChildAt(1);
		assertEquals("未支付", text(unpaid, R.id.myorder_paylabel));
		assertEquals("260.00", text(unpaid, R.id.item_myorder_pay));
		assertEquals("2015-03-01 15:20:30", text(unpaid, R.id.myorder_paytime));
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.btnGoPay).getVisibility());
		unpaid.findViewById(R.id.btnGoPay).performClick();
		list.getChildAt(2).findViewById(R.id.btnGoPay).performClick();
		// Positions 1 and 2 are the two unpaid rows, clicked in that order.
		assertEquals(Arrays.asList(1, 2), clicked);

		// a recycled unpaid row bound to an order of another status
		View other = adapter.getView(3, unpaid, list);
		// Status 2 shows as its raw value, and the pay button the unpaid row had shown is hidden
		// again, so visibility is set on every bind.
		assertEquals("2", text(other, R.id.myorder_paylabel));
		assertEquals(View.GONE, other.findViewById(R.id.btnGoPay).getVisibility());
	}

	@Test
	public void teacherCellsShowNameScoreAndCircularPhoto() {
		TeacherAdapter adapter = new TeacherAdapter(activity);
		Teacher t = new Teacher();
		t.setName("李老师");
		t.setScore("4.8");
		t.setPicUrl("/t/1.jpg");
		adapter.addDatas(t);
		GridView grid = new GridView(activity);
		// Three columns; with one teacher, only cell 0 exists.
		grid.setNumColumns(3);
		View cell = show(grid, adapter).getChildAt(0);
		assertEquals("李老师", text(cell, R.id.item_main_teacher_name));
		assertEquals("4.8", text(cell, R.id.item_main_teacher_score));
		assertTrue(cell.findViewById(R.id.item_main_teacher_iv) instanceof CircleImageView);
		// Teacher pictures are prefixed with a different base URL than the activity rows.
		assertLoading("http://api.school.example/Uploads_thumb/t/1.jpg",
				adapter.getView(0, null, grid), R.id.item_main_teacher_iv);
	}
}
