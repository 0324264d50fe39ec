/*
 * Shows a list of city names sorted by the first letter of each name's Hanyu Pinyin, with an A–Z
 * index column for jumping through it, and returns the chosen name to the caller. onCreate wires
 * the views and calls loadData, which shows a progress HUD and posts runnable to handler. runnable
 * fills listData from a built-in name array and sends an empty message. handleMessage then hides
 * the progress views, gives each item its index letter, sorts the list and creates the adapter.
 * onWindowFocusChanged sizes and rebuilds the letter column; its touch listener maps the finger's
 * y position to a letter and scrolls to that letter's first row using the adapter's selector map.
 */
package com.bramelor.limai;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlador.easytools.dialog.bigkoo.SVProgressHUD;
import com.bramelor.limai.adapter.CityListAdapter;
import com.bramelor.limai.entry.CityListItem;
import com.bramelor.limai.util.ChineseUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 显示城市列表
 */
public class CitiesActivity extends Activity {
	
	/**
	 * Inline progress bar from the layout; it stays visible until handleMessage has built the list
	 * and then is set to GONE.
	 */
	private ProgressBar firstBar3;
	/**
	 * 列表索引
	 */
	private String[] str_index = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };
	/**
	 * 列表索引背景
	 */
	LinearLayout layoutIndex;
	/**
	 * 列表索引字母
	 */
	private TextView tv_show;
	/**
	 * 城市列表
	 */
	private ListView listView;
	/**
	 * 城市list适配器
	 */
	private CityListAdapter adapter;

	/**
	 * 城市list数据
	 */
	private ArrayList<CityListItem> listData = new ArrayList<CityListItem>();
	/**
	 * 每个索引字母的高度
	 */
	private int height;
	
	private View back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_city_list);		
		layoutIndex = (LinearLayout) findViewById(R.id.layout);
		firstBar3 = (ProgressBar) findViewById(R.id.firstBar3);
		// The back control finishes without calling setResult, so the caller receives the default
		// canceled result rather than code 3.
		back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The index column starts fully transparent (alpha 00 in the ARGB string); the touch
		// listener switches it to aa-alpha white while pressed and back on release.
		layoutIndex.setBackgroundColor(Color.parseColor("#00ffffff"));
		tv_show = (TextView) findViewById(R.id.tv);
		// The big letter overlay stays hidden until a touch on the index lands on a letter that
		// has rows.
		tv_show.setVisibility(View.INVISIBLE);
		
		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reading the item through parent.getAdapter() rather than the adapter field keeps
				// the position matched to whatever adapter the ListView actually holds, including
				// a header wrapper.
				CityListItem cityListItem = (CityListItem) ((Adapter) parent.getAdapter())
						.getItem(position);
				
				String cName = cityListItem.getName();
				Intent intent = new Intent();
				intent.putExtra("cName", cName);
				// The caller must check result code 3 and the cName extra in its result callback;
				// finish() right after this delivers them.
				CitiesActivity.this.setResult(3, intent);
				
				CitiesActivity.this.finish();
			}
		});
		// Loading starts only after every view and listener is in place, because handleMessage
		// later uses listView and firstBar3.
		loadData();
	}

	/**
	 * 数据加载
	 */
	private void loadData() {		
		// The HUD shown here stays up until handleMessage dismisses it for this same activity.
		SVProgressHUD.showWithStatus(this, "加载中...");
		
		// post queues runnable on the handler's looper instead of running it now, so the name list
		// is built from the main thread's queue after onCreate has returned.
		handler.post(runnable);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the action bar home item is handled; returning false for any other item leaves it
		// to default handling.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return false;
	}

	/**
	 * 计算索引字母高度并生成索引条
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Splits the column's measured height evenly over the 26 letters with integer division,
		// e.g. 530 px gives 20 px per letter and leaves 10 px unused at the bottom. This runs on
		// every focus change, gained or lost, so the column is rebuilt each time. Before layout
		// the height is 0, and so is each letter's height.
		height = layoutIndex.getHeight() / str_index.length;
		getIndexView();
	}

	/**
	 * 动态生成索引条字母
	 */
	public void getIndexView() {
		// Clearing first keeps repeated focus changes from stacking a second set of letters.
		layoutIndex.removeAllViews();
		// All letters share one LayoutParams with the fixed per-letter height, so letter i covers
		// y from i*height to (i+1)*height, which is exactly what the touch math assumes.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, height);
		for (int i = 0; i < str_index.length; i++) {
			TextView tv = new TextView(this);
			tv.setLayoutParams(params);
			tv.setText(str_index[i]);
			tv.setPadding(10, 0, 10, 0);
			layoutIndex.addView(tv);
			// The listener sits on the whole column, not on each letter, and each pass of the loop
			// replaces the previous one, so one listener ends up attached.
			layoutIndex.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float y = event.getY();
					// Truncating y/height gives the letter under the finger: with height 20, y =
					// 65 gives 3, which is D. A small negative y such as -5 truncates to 0 and so
					// maps to A. If height is 0, a positive y divides to infinity, casts to
					// Integer.MAX_VALUE and fails the bounds check.
					int index = (int) (y / height);
					if (index > -1 && index < str_index.length) {// 防止越界
						String key = str_index[index];
						// A letter with no cities has no key in the adapter's selector map, so
						// touching it neither scrolls the list nor updates the overlay.
						if (adapter.getSelector().containsKey(key)) {
							int pos = adapter.getSelector().get(key);
							// The selector position counts only adapter rows, so the header count
							// is added to turn it into a ListView position.
							if (listView.getHeaderViewsCount() > 0) {// 防止ListView有标题栏
								listView.setSelectionFromTop(
										pos + listView.getHeaderViewsCount(), 0);
							} else {
								listView.setSelectionFromTop(pos, 0);// 滑动到第一项
							}
							tv_show.setVisibility(View.VISIBLE);
							// The overlay shows the last letter jumped to and stays visible until
							// ACTION_UP hides it.
							tv_show.setText(str_index[index]);
						}
					}
					// Scrolling above runs for every event, moves included; this switch only
					// changes the visual feedback at the start and end of the touch.
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						layoutIndex
								.setBackgroundColor(Color.parseColor("#00ffffff"));
						// On release the column goes back to transparent and the overlay hides.
						tv_show.setVisibility(View.INVISIBLE);
						break;
					case MotionEvent.ACTION_DOWN:
						layoutIndex
								.setBackgroundColor(Color.parseColor("#aaffffff"));
						break;
					}
					// Returning true claims the gesture, so later MOVE and UP events keep arriving
					// at this listener.
					return true;
				}
			});
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is being built, so it is bound
	 * to that thread's looper. handleMessage ignores the message contents and runs its setup once
	 * for each message received.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress bar and HUD are cleared before the sort and adapter work that follows.
			firstBar3.setVisibility(View.GONE);
			SVProgressHUD.dismiss(CitiesActivity.this);
			// Each index is the first character of the pinyin string from ChineseUtils; an empty
			// string there would make charAt(0) throw. Every index must be set before sorting,
			// because the comparator reads nothing else.
			for (CityListItem cityListItem : listData) {
				cityListItem.setIndex(String.valueOf(ChineseUtils
						.getHanyuPinyin(cityListItem.getName()).charAt(0)));
			}
			
			LetterComparator lc = new LetterComparator();
			// Collections.sort is stable, so cities sharing an initial keep the order they had in
			// the array.
			Collections.sort(listData, lc);
			
			// The adapter receives the sorted list and the letter set, and provides the
			// letter-to-position selector map that the index touch listener reads.
			adapter = new CityListAdapter(CitiesActivity.this, listData,
					str_index);
			listView.setAdapter(adapter);
		};
	};

	/**
	 * Builds the raw data: one CityListItem per array entry, with only the name set, appended to
	 * listData; it then signals handler to finish setup.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			// The names are Unicode-escaped literals. An escape sequence that appears more than
			// once in the array produces a separate row for each occurrence.
			String[] city = {"\u5317\u4eac", "\u91cd\u5e86", "\u4e0a\u6d77", "\u5929\u6d25", "\u957f\u6625",
                    "\u957f\u6c99", "\u5e38\u5dde", "\u6210\u90fd", "\u5927\u8fde", "\u4e1c\u839e", "\u4f5b\u5c71",
                    "\u798f\u5dde", "\u5e7f\u5dde", "\u8d35\u9633", "\u54c8\u5c14\u6ee8", "\u6d77\u53e3",
                    "\u90af\u90f8", "\u676d\u5dde", "\u5408\u80a5", "\u60e0\u5dde", "\u7126\u4f5c", "\u5609\u5174",
                    "\u5409\u6797", "\u6d4e\u5357", "\u6606\u660e", "\u5170\u5dde", "\u67f3\u5dde", "\u6d1b\u9633",
                    "\u5357\u660c", "\u5357\u4eac", "\u5357\u5b81", "\u5357\u901a", "\u5b81\u6ce2", "\u9752\u5c9b",
                    "\u6cc9\u5dde", "\u6c88\u9633", "\u6df1\u5733", "\u77f3\u5bb6\u5e84", "\u82cf\u5dde",
                    "\u53f0\u5dde", "\u5510\u5c71", "\u6f4d\u574a", "\u5a01\u6d77", "\u6b66\u6c49", "\u65e0\u9521",
                    "\u53a6\u95e8", "\u897f\u5b89", "\u8bb8\u660c", "\u5f90\u5dde", "\u626c\u5dde", "\u70df\u53f0",
                    "\u6f33\u5dde", "\u90d1\u5dde", "\u4e2d\u5c71", "\u73e0\u6d77", "\u963f\u575d",
                    "\u963f\u514b\u82cf", "\u963f\u62c9\u5584\u76df", "\u963f\u52d2\u6cf0", "\u963f\u91cc",
                    "\u5b89\u5eb7", "\u5b89\u5e86", "\u978d\u5c71", "\u5b89\u987a", "\u5b89\u9633", "\u767d\u57ce",
                    "\u767e\u8272", "\u767d\u5c71", "\u767d\u94f6", "\u868c\u57e0", "\u4fdd\u5b9a", "\u5b9d\u9e21",
                    "\u4fdd\u5c71", "\u5305\u5934", "\u5df4\u5f66\u6dd6\u5c14", "\u5df4\u97f3\u90ed\u695e",
                    "\u5df4\u4e2d", "\u5317\u6d77", "\u672c\u6eaa", "\u6bd5\u8282", "\u6ee8\u5dde",
                    "\u535a\u5c14\u5854\u62c9", "\u4eb3\u5dde", "\u6ca7\u5dde", "\u5e38\u5fb7", "\u660c\u90fd",
                    "\u660c\u5409", "\u957f\u6cbb", "\u5de2\u6e56", "\u671d\u9633", "\u6f6e\u5dde", "\u627f\u5fb7",
                    "\u90f4\u5dde", "\u8d64\u5cf0", "\u6c60\u5dde", "\u5d07\u5de6", "\u695a\u96c4", "\u6ec1\u5dde",
                    "\u5927\u7406", "\u4e39\u4e1c", "\u5927\u5e86", "\u5927\u540c", "\u5927\u5174\u5b89\u5cad",
                    "\u8fbe\u5dde", "\u5fb7\u5b8f", "\u5fb7\u9633", "\u5fb7\u5dde", "\u5b9a\u897f", "\u8fea\u5e86",
                    "\u4e1c\u8425", "\u9102\u5c14\u591a\u65af", "\u6069\u65bd", "\u9102\u5dde", "\u9632\u57ce\u6e2f",
                    "\u629a\u987a", "\u961c\u65b0", "\u961c\u9633", "\u629a\u5dde", "\u7518\u5357", "\u8d63\u5dde",
                    "\u7518\u5b5c", "\u5e7f\u5b89", "\u5e7f\u5143", "\u8d35\u6e2f", "\u6842\u6797", "\u679c\u6d1b",
                    "\u56fa\u539f", "\u6d77\u5317", "\u6d77\u4e1c", "\u6d77\u5357", "\u6d77\u897f", "\u54c8\u5bc6",
                    "\u6c49\u4e2d", "\u9e64\u58c1", "\u6cb3\u6c60", "\u9e64\u5c97", "\u9ed1\u6cb3", "\u8861\u6c34",
                    "\u8861\u9633", "\u548c\u7530\u5730", "\u6cb3\u6e90", "\u83cf\u6cfd", "\u8d3a\u5dde",
                    "\u7ea2\u6cb3", "\u6dee\u5b89", "\u6dee\u5317", "\u6000\u5316", "\u6dee\u5357", "\u9ec4\u5188",
                    "\u9ec4\u5357", "\u9ec4\u5c71", "\u9ec4\u77f3", "\u547c\u548c\u6d69\u7279", "\u846b\u82a6\u5c9b",
                    "\u547c\u4f26\u8d1d\u5c14", "\u6e56\u5dde", "\u4f73\u6728\u65af", "\u6c5f\u95e8", "\u5409\u5b89",
                    "\u5609\u5cea\u5173", "\u63ed\u9633", "\u91d1\u660c", "\u664b\u57ce", "\u666f\u5fb7\u9547",
                    "\u8346\u95e8", "\u8346\u5dde", "\u91d1\u534e", "\u6d4e\u5b81", "\u664b\u4e2d", "\u9526\u5dde",
                    "\u4e5d\u6c5f", "\u9152\u6cc9", "\u9e21\u897f", "\u5f00\u5c01", "\u5580\u4ec0\u5730",
                    "\u514b\u62c9\u739b\u4f9d", "\u514b\u5b5c\u52d2", "\u6765\u5bbe", "\u83b1\u829c", "\u5eca\u574a",
                    "\u62c9\u8428", "\u4e50\u5c71", "\u51c9\u5c71", "\u8fde\u4e91\u6e2f", "\u804a\u57ce",
                    "\u8fbd\u9633", "\u8fbd\u6e90", "\u4e3d\u6c5f", "\u4e34\u6ca7", "\u4e34\u6c7e", "\u4e34\u590f",
                    "\u4e34\u6c82", "\u6797\u829d", "\u4e3d\u6c34", "\u516d\u5b89", "\u516d\u76d8\u6c34",
                    "\u9647\u5357", "\u9f99\u5ca9", "\u5a04\u5e95", "\u6f2f\u6cb3", "\u6cf8\u5dde", "\u5415\u6881",
                    "\u9a6c\u978d\u5c71", "\u8302\u540d", "\u7709\u5c71", "\u6885\u5dde", "\u7ef5\u9633",
                    "\u7261\u4e39\u6c5f", "\u5357\u5145", "\u5357\u5e73", "\u5357\u9633", "\u90a3\u66f2",
                    "\u5185\u6c5f", "\u5b81\u5fb7", "\u6012\u6c5f", "\u76d8\u9526", "\u6500\u679d\u82b1",
                    "\u5e73\u9876\u5c71", "\u5e73\u51c9", "\u840d\u4e61", "\u666e\u6d31", "\u8386\u7530",
                    "\u6fee\u9633", "\u9ed4\u4e1c", "\u9ed4\u5357", "\u9ed4\u897f\u5357", "\u5e86\u9633",
                    "\u6e05\u8fdc", "\u79e6\u7687\u5c9b", "\u94a6\u5dde", "\u9f50\u9f50\u54c8\u5c14",
                    "\u4e03\u53f0\u6cb3", "\u66f2\u9756", "\u8862\u5dde", "\u65e5\u5580\u5219", "\u65e5\u7167",
                    "\u4e09\u95e8\u5ce1", "\u4e09\u660e", "\u4e09\u4e9a", "\u5546\u6d1b", "\u5546\u4e18",
                    "\u4e0a\u9976", "\u5c71\u5357", "\u6c55\u5934", "\u6c55\u5c3e", "\u97f6\u5173", "\u7ecd\u5174",
                    "\u90b5\u9633", "\u5341\u5830", "\u77f3\u5634\u5c71", "\u53cc\u9e2d\u5c71", "\u6714\u5dde",
                    "\u56db\u5e73", "\u677e\u539f", "\u7ee5\u5316", "\u9042\u5b81", "\u968f\u5dde", "\u5bbf\u8fc1",
                    "\u5bbf\u5dde", "\u5854\u57ce\u5730", "\u6cf0\u5b89", "\u592a\u539f", "\u6cf0\u5dde",
                    "\u5929\u6c34", "\u94c1\u5cad", "\u94dc\u5ddd", "\u901a\u5316", "\u901a\u8fbd", "\u94dc\u9675",
                    "\u94dc\u4ec1", "\u5410\u9c81\u756a", "\u6e2d\u5357", "\u6587\u5c71", "\u6e29\u5dde",
                    "\u4e4c\u6d77", "\u829c\u6e56", "\u4e4c\u5170\u5bdf\u5e03", "\u4e4c\u9c81\u6728\u9f50",
                    "\u6b66\u5a01", "\u5434\u5fe0", "\u68a7\u5dde", "\u8944\u6a0a", "\u6e58\u6f6d", "\u6e58\u897f",
                    "\u54b8\u5b81", "\u54b8\u9633", "\u5b5d\u611f", "\u9521\u6797\u90ed\u52d2\u76df",
                    "\u5174\u5b89\u76df", "\u90a2\u53f0", "\u897f\u5b81", "\u65b0\u4e61", "\u4fe1\u9633",
                    "\u65b0\u4f59", "\u5ffb\u5dde", "\u897f\u53cc\u7248\u7eb3", "\u5ba3\u57ce", "\u96c5\u5b89",
                    "\u5ef6\u5b89", "\u5ef6\u8fb9", "\u76d0\u57ce", "\u9633\u6c5f", "\u9633\u6cc9", "\u5b9c\u5bbe",
                    "\u5b9c\u660c", "\u4f0a\u6625", "\u5b9c\u6625", "\u4f0a\u7281\u54c8\u8428\u514b", "\u94f6\u5ddd",
                    "\u8425\u53e3", "\u9e70\u6f6d", "\u76ca\u9633", "\u6c38\u5dde", "\u5cb3\u9633", "\u7389\u6797",
                    "\u6986\u6797", "\u8fd0\u57ce", "\u4e91\u6d6e", "\u7389\u6811", "\u7389\u6eaa", "\u67a3\u5e84",
                    "\u5f20\u5bb6\u754c", "\u5f20\u5bb6\u53e3", "\u5f20\u6396", "\u6e5b\u6c5f", "\u8087\u5e86",
                    "\u662d\u901a", "\u9547\u6c5f", "\u4e2d\u536b", "\u5468\u53e3", "\u821f\u5c71",
                    "\u9a7b\u9a6c\u5e97", "\u682a\u6d32", "\u6dc4\u535a", "\u81ea\u8d21", "\u8d44\u9633",
                    "\u9075\u4e49", "\u963f\u57ce", "\u5b89\u798f", "\u5b89\u5409", "\u5b89\u5b81", "\u5b89\u4e18",
                    "\u5b89\u6eaa", "\u5b89\u4e49", "\u5b89\u8fdc", "\u5b9d\u5e94", "\u5df4\u5f66", "\u6ee8\u6d77",
                    "\u5bbe\u53bf", "\u5bbe\u9633", "\u74a7\u5c71", "\u535a\u7231", "\u535a\u7f57", "\u535a\u5174",
                    "\u82cd\u5357", "\u82cd\u5c71", "\u66f9\u53bf", "\u957f\u5c9b", "\u957f\u4e30", "\u957f\u6d77",
                    "\u957f\u4e50", "\u660c\u4e50", "\u5e38\u5c71", "\u5e38\u719f", "\u957f\u6cf0", "\u957f\u6c40",
                    "\u957f\u5174", "\u660c\u9091", "\u6f6e\u5b89", "\u5448\u8d21", "\u57ce\u53e3", "\u6210\u6b66",
                    "\u830c\u5e73", "\u5d07\u4ec1", "\u5d07\u4e49", "\u5d07\u5dde", "\u6df3\u5b89", "\u6148\u6eaa",
                    "\u4ece\u5316", "\u679e\u9633", "\u5927\u4e30", "\u5cb1\u5c71", "\u7800\u5c71", "\u5f53\u6d82",
                    "\u5355\u53bf", "\u4e39\u9633", "\u5927\u57d4", "\u5927\u7530", "\u5927\u9091", "\u5927\u4f59",
                    "\u5927\u8db3", "\u5fb7\u5b89", "\u5fb7\u5316", "\u5fb7\u60e0", "\u767b\u5c01", "\u5fb7\u6e05",
                    "\u5fb7\u5e86", "\u5fb7\u5174", "\u7535\u767d", "\u57ab\u6c5f", "\u5b9a\u5357", "\u5b9a\u9676",
                    "\u5b9a\u8fdc", "\u4e1c\u963f", "\u4e1c\u6d77", "\u4e1c\u660e", "\u4e1c\u5e73", "\u4e1c\u5c71",
                    "\u4e1c\u53f0", "\u6d1e\u5934", "\u4e1c\u4e61", "\u4e1c\u9633", "\u4e1c\u6e90", "\u4e1c\u81f3",
                    "\u90fd\u660c", "\u90fd\u6c5f\u5830", "\u6069\u5e73", "\u6cd5\u5e93", "\u7e41\u660c",
                    "\u65b9\u6b63", "\u80a5\u57ce", "\u80a5\u4e1c", "\u80a5\u897f", "\u8d39\u53bf", "\u4e30\u57ce",
                    "\u4e30\u90fd", "\u5949\u5316", "\u5949\u8282", "\u5c01\u5f00", "\u4e30\u987a", "\u51e4\u53f0",
                    "\u4e30\u53bf", "\u5949\u65b0", "\u51e4\u9633", "\u5206\u5b9c", "\u4f5b\u5188", "\u798f\u5b89",
                    "\u798f\u9f0e", "\u6d6e\u6881", "\u5bcc\u6c11", "\u961c\u5357", "\u961c\u5b81", "\u798f\u6e05",
                    "\u5bcc\u9633", "\u8d63\u53bf", "\u8d63\u6986", "\u9ad8\u5b89", "\u85c1\u57ce", "\u9ad8\u6df3",
                    "\u768b\u5170", "\u9ad8\u9675", "\u9ad8\u5bc6", "\u9ad8\u9752", "\u9ad8\u5510", "\u9ad8\u8981",
                    "\u9ad8\u9091", "\u9ad8\u90ae", "\u9ad8\u5dde", "\u5de9\u4e49", "\u5e7f\u660c", "\u5e7f\u5fb7",
                    "\u5e7f\u4e30", "\u5e7f\u5b81", "\u5e7f\u9976", "\u5149\u6cfd", "\u704c\u5357", "\u51a0\u53bf",
                    "\u704c\u4e91", "\u8d35\u6eaa", "\u53e4\u7530", "\u56fa\u9547", "\u6d77\u5b89", "\u6d77\u4e30",
                    "\u6d77\u95e8", "\u6d77\u5b81", "\u6d77\u76d0", "\u6d77\u9633", "\u542b\u5c71", "\u5408\u5ddd",
                    "\u6a2a\u5cf0", "\u6a2a\u53bf", "\u548c\u5e73", "\u9e64\u5c71", "\u548c\u53bf", "\u6d2a\u6cfd",
                    "\u534e\u5b89", "\u6866\u7538", "\u6000\u96c6", "\u6000\u5b81", "\u6000\u8fdc", "\u6853\u53f0",
                    "\u5316\u5dde", "\u60e0\u5b89", "\u4f1a\u660c", "\u60e0\u4e1c", "\u60e0\u6765", "\u60e0\u6c11",
                    "\u6e56\u53e3", "\u547c\u5170", "\u970d\u90b1", "\u970d\u5c71", "\u6237\u53bf", "\u5efa\u5fb7",
                    "\u6c5f\u90fd", "\u6c5f\u6d25", "\u5c06\u4e50", "\u6c5f\u5c71", "\u59dc\u5830", "\u6c5f\u9634",
                    "\u5efa\u6e56", "\u5efa\u5b81", "\u5efa\u74ef", "\u5efa\u9633", "\u5409\u5b89", "\u86df\u6cb3",
                    "\u8549\u5cad", "\u80f6\u5357", "\u80f6\u5dde", "\u5609\u5584", "\u5609\u7965", "\u63ed\u4e1c",
                    "\u754c\u9996", "\u63ed\u897f", "\u5373\u58a8", "\u9756\u5b89", "\u65cc\u5fb7",
                    "\u4e95\u5188\u5c71", "\u9756\u6c5f", "\u666f\u5b81", "\u6cfe\u53bf", "\u4e95\u9649",
                    "\u91d1\u6e56", "\u664b\u6c5f", "\u91d1\u95e8", "\u664b\u5b81", "\u91d1\u575b", "\u91d1\u5802",
                    "\u8fdb\u8d24", "\u91d1\u6eaa", "\u91d1\u4e61", "\u7f19\u4e91", "\u91d1\u5be8", "\u664b\u5dde",
                    "\u5409\u6c34", "\u4e5d\u6c5f", "\u4e5d\u53f0", "\u7ee9\u6eaa", "\u6d4e\u9633", "\u6d4e\u6e90",
                    "\u9104\u57ce", "\u8392\u5357", "\u53e5\u5bb9", "\u8392\u53bf", "\u5de8\u91ce", "\u5f00\u5316",
                    "\u5f00\u5e73", "\u5f00\u53bf", "\u5f00\u9633", "\u5eb7\u5e73", "\u57a6\u5229", "\u6606\u5c71",
                    "\u6765\u5b89", "\u83b1\u897f", "\u83b1\u9633", "\u83b1\u5dde", "\u90ce\u6eaa", "\u84dd\u7530",
                    "\u5170\u6eaa", "\u4e50\u5b89", "\u4e50\u660c", "\u96f7\u5dde", "\u4e50\u9675", "\u4e50\u5e73",
                    "\u4e50\u6e05", "\u4e50\u4ead", "\u8fde\u57ce", "\u6881\u5e73", "\u6881\u5c71", "\u83b2\u82b1",
                    "\u8fde\u6c5f", "\u5ec9\u6c5f", "\u8fde\u5357", "\u8fde\u5e73", "\u8fde\u5c71", "\u6d9f\u6c34",
                    "\u8fde\u5dde", "\u8fbd\u4e2d", "\u9ece\u5ddd", "\u5229\u6d25", "\u4e34\u5b89", "\u7075\u74a7",
                    "\u7075\u5bff", "\u9675\u53bf", "\u4e34\u6d77", "\u4e34\u6e05", "\u4e34\u6cc9", "\u4e34\u6710",
                    "\u4e34\u6cad", "\u4e34\u9091", "\u6ea7\u6c34", "\u67f3\u57ce", "\u67f3\u6c5f", "\u6d4f\u9633",
                    "\u5229\u8f9b", "\u6ea7\u9633", "\u9686\u5b89", "\u9f99\u5ddd", "\u9f99\u6d77", "\u9f99\u53e3",
                    "\u9f99\u95e8", "\u9f99\u5357", "\u9f99\u6cc9", "\u9f99\u6e38", "\u683e\u57ce", "\u683e\u5ddd",
                    "\u6ee6\u5357", "\u6ee6\u53bf", "\u9646\u4e30", "\u9646\u6cb3", "\u5e90\u6c5f", "\u7f57\u5b9a",
                    "\u6d1b\u5b81", "\u7f57\u6e90", "\u9e7f\u6cc9", "\u7984\u529d", "\u82a6\u6eaa", "\u9e7f\u5be8",
                    "\u9a6c\u5c71", "\u6885\u53bf", "\u8499\u57ce", "\u5b5f\u6d25", "\u8499\u9634", "\u5b5f\u5dde",
                    "\u660e\u5149", "\u660e\u6eaa", "\u95fd\u4faf", "\u95fd\u6e05", "\u6728\u5170", "\u5357\u5b89",
                    "\u5357\u6fb3", "\u5357\u57ce", "\u5357\u5ddd", "\u5357\u4e30", "\u5357\u9756", "\u5357\u5eb7",
                    "\u5357\u9675", "\u5357\u96c4", "\u5b81\u90fd", "\u5b81\u56fd", "\u5b81\u6d77", "\u5b81\u5316",
                    "\u5b81\u6d25", "\u5b81\u4e61", "\u5b81\u9633", "\u519c\u5b89", "\u78d0\u5b89", "\u78d0\u77f3",
                    "\u6c9b\u53bf", "\u84ec\u83b1", "\u5f6d\u6c34", "\u5f6d\u6cfd", "\u5f6d\u5dde", "\u5e73\u5ea6",
                    "\u5e73\u548c", "\u5e73\u6e56", "\u5c4f\u5357", "\u5e73\u5c71", "\u5e73\u6f6d", "\u5e73\u9633",
                    "\u5e73\u9634", "\u5e73\u9091", "\u5e73\u539f", "\u5e73\u8fdc", "\u90eb\u53bf", "\u90b3\u5dde",
                    "\u9131\u9633", "\u6d66\u57ce", "\u6d66\u6c5f", "\u84b2\u6c5f", "\u666e\u5170\u5e97",
                    "\u666e\u5b81", "\u8fc1\u5b89", "\u6f5c\u5c71", "\u94c5\u5c71", "\u8fc1\u897f", "\u542f\u4e1c",
                    "\u9f50\u6cb3", "\u7da6\u6c5f", "\u7941\u95e8", "\u6e05\u6d41", "\u9752\u7530", "\u6e05\u65b0",
                    "\u9752\u9633", "\u5e86\u5143", "\u5e86\u4e91", "\u6e05\u9547", "\u9752\u5dde", "\u6c81\u9633",
                    "\u909b\u5d03", "\u6816\u971e", "\u5168\u6912", "\u5168\u5357", "\u66f2\u961c", "\u66f2\u6c5f",
                    "\u9976\u5e73", "\u4ec1\u5316", "\u878d\u5b89", "\u8363\u660c", "\u8363\u6210", "\u878d\u6c34",
                    "\u5982\u4e1c", "\u5982\u768b", "\u745e\u5b89", "\u745e\u660c", "\u745e\u91d1", "\u4e73\u5c71",
                    "\u6c5d\u9633", "\u4e73\u6e90", "\u4e09\u6c5f", "\u4e09\u95e8", "\u8bcf\u5b89", "\u4e0a\u9ad8",
                    "\u4e0a\u676d", "\u5546\u6cb3", "\u4e0a\u6817", "\u4e0a\u6797", "\u4e0a\u9976", "\u4e0a\u72b9",
                    "\u4e0a\u865e", "\u5c1a\u5fd7", "\u90b5\u6b66", "\u7ecd\u5174", "\u6c99\u53bf", "\u5d4a\u6cd7",
                    "\u5d4a\u5dde", "\u8398\u53bf", "\u6df1\u6cfd", "\u6b59\u53bf", "\u5c04\u9633", "\u77f3\u57ce",
                    "\u77f3\u6797", "\u77f3\u72ee", "\u77f3\u53f0", "\u59cb\u5174", "\u77f3\u67f1", "\u5bff\u5149",
                    "\u5bff\u5b81", "\u5bff\u53bf", "\u53cc\u57ce", "\u53cc\u6d41", "\u8212\u57ce", "\u8212\u5170",
                    "\u987a\u660c", "\u6cad\u9633", "\u6cd7\u6d2a", "\u56db\u4f1a", "\u6cd7\u6c34", "\u6cd7\u53bf",
                    "\u6cd7\u9633", "\u5d69\u660e", "\u677e\u6eaa", "\u5d69\u53bf", "\u677e\u9633", "\u9042\u660c",
                    "\u9042\u5ddd", "\u7762\u5b81", "\u6fc9\u6eaa", "\u9042\u6eaa", "\u5bbf\u677e", "\u5bbf\u8c6b",
                    "\u592a\u4ed3", "\u592a\u548c", "\u6cf0\u548c", "\u592a\u6e56", "\u6cf0\u5b81", "\u53f0\u5c71",
                    "\u6cf0\u987a", "\u6cf0\u5174", "\u90ef\u57ce", "\u5510\u6d77", "\u6ed5\u5dde", "\u5929\u957f",
                    "\u5929\u53f0", "\u6850\u57ce", "\u94dc\u9f13", "\u901a\u6cb3", "\u94dc\u6881", "\u94dc\u9675",
                    "\u6850\u5e90", "\u6f7c\u5357", "\u94dc\u5c71", "\u6850\u4e61", "\u901a\u5dde",
                    "\u74e6\u623f\u5e97", "\u4e07\u5b89", "\u671b\u57ce", "\u671b\u6c5f", "\u4e07\u5e74",
                    "\u4e07\u8f7d", "\u5fae\u5c71", "\u6587\u6210", "\u6587\u767b", "\u7fc1\u6e90", "\u6e29\u5cad",
                    "\u6c76\u4e0a", "\u6e29\u53bf", "\u6da1\u9633", "\u4e94\u5e38", "\u6b66\u57ce", "\u5434\u5ddd",
                    "\u65e0\u68e3", "\u4e94\u6cb3", "\u829c\u6e56", "\u4e94\u534e", "\u65e0\u6781", "\u5434\u6c5f",
                    "\u4e94\u83b2", "\u6b66\u9686", "\u6b66\u9e23", "\u6b66\u5b81", "\u6b66\u5e73", "\u5deb\u5c71",
                    "\u65e0\u4e3a", "\u5deb\u6eaa", "\u6b66\u4e49", "\u6b66\u5937\u5c71", "\u5a7a\u6e90",
                    "\u6b66\u965f", "\u5ce1\u6c5f", "\u590f\u6d25", "\u8c61\u5c71", "\u54cd\u6c34", "\u4ed9\u5c45",
                    "\u4ed9\u6e38", "\u8427\u53bf", "\u971e\u6d66", "\u606f\u70fd", "\u65b0\u5b89", "\u65b0\u660c",
                    "\u4fe1\u4e30", "\u65b0\u4e30", "\u65b0\u5e72", "\u5174\u56fd", "\u5174\u5316", "\u5174\u5b81",
                    "\u884c\u5510", "\u8365\u9633", "\u661f\u5b50", "\u8f9b\u96c6", "\u65b0\u5efa", "\u65b0\u6d25",
                    "\u65b0\u4e50", "\u65b0\u6c11", "\u65b0\u5bc6", "\u65b0\u6cf0", "\u65b0\u5174", "\u65b0\u6c82",
                    "\u4fe1\u5b9c", "\u65b0\u90d1", "\u4f11\u5b81", "\u79c0\u5c71", "\u4fee\u6c34", "\u4fee\u6587",
                    "\u4fee\u6b66", "\u5bfb\u7538", "\u5bfb\u4e4c", "\u5f90\u95fb", "\u76f1\u7719", "\u9633\u6625",
                    "\u9633\u4e1c", "\u9633\u8c37", "\u9633\u5c71", "\u9633\u4fe1", "\u9633\u897f", "\u626c\u4e2d",
                    "\u5043\u5e08", "\u5ef6\u5bff", "\u5156\u5dde", "\u4f0a\u5ddd", "\u5b9c\u4e30", "\u5b9c\u9ec4",
                    "\u4f9d\u5170", "\u5b9c\u826f", "\u6c82\u5357", "\u82f1\u5fb7", "\u988d\u4e0a", "\u6c82\u6c34",
                    "\u4e49\u4e4c", "\u9edf\u53bf", "\u5b9c\u5174", "\u5f0b\u9633", "\u5b9c\u9633", "\u6c82\u6e90",
                    "\u4eea\u5f81", "\u6c38\u5b89", "\u6c38\u5ddd", "\u6c38\u6625", "\u6c38\u767b", "\u6c38\u5b9a",
                    "\u6c38\u4e30", "\u6c38\u5409", "\u6c38\u5609", "\u6c38\u5eb7", "\u9095\u5b81", "\u6c38\u6cf0",
                    "\u6c38\u65b0", "\u6c38\u4fee", "\u5c24\u6eaa", "\u9149\u9633", "\u5143\u6c0f", "\u79b9\u57ce",
                    "\u4e8e\u90fd", "\u5cb3\u897f", "\u4f59\u5e72", "\u7389\u73af", "\u4f59\u6c5f", "\u90c1\u5357",
                    "\u4e91\u5b89", "\u90d3\u57ce", "\u4e91\u548c", "\u4e91\u9704", "\u4e91\u9633", "\u7389\u5c71",
                    "\u6986\u6811", "\u9c7c\u53f0", "\u7389\u7530", "\u4f59\u59da", "\u6986\u4e2d", "\u8d5e\u7687",
                    "\u589e\u57ce", "\u5f20\u5bb6\u6e2f", "\u6f33\u5e73", "\u6f33\u6d66", "\u7ae0\u4e18",
                    "\u6a1f\u6811", "\u6cbe\u5316", "\u8d75\u53bf", "\u62db\u8fdc", "\u6b63\u5b9a", "\u653f\u548c",
                    "\u67d8\u8363", "\u4e2d\u725f", "\u5fe0\u53bf", "\u5468\u5b81", "\u5468\u81f3", "\u5e84\u6cb3",
                    "\u8bf8\u57ce", "\u8bf8\u66a8", "\u7d2b\u91d1", "\u8d44\u6eaa", "\u90b9\u57ce", "\u90b9\u5e73",
                    "\u9075\u5316"};
			// listData is only appended to and never cleared, so a second run would add every name
			// again.
			for (String name : city) {				
				CityListItem cli = new CityListItem();
				cli.setName(name);
				listData.add(cli);
			}
			// The empty message (what 0) is queued behind this runnable, so the index letters,
			// sort and adapter are set up only after every name has been added.
			handler.sendEmptyMessage(0);
		}
	};

	/***
	 * 按首字母 排序
	 */
	private class LetterComparator implements Comparator<CityListItem> {
		/**
		 * Compares only the one-letter index, using a Collator for the default locale. Names filed
		 * under the same letter therefore compare equal, and the stable sort keeps their array
		 * order.
		 */
		public int compare(CityListItem object1, CityListItem object2) {
			return Collator.getInstance().compare(object1.getIndex(),
					object2.getIndex());
		}
	}
}
