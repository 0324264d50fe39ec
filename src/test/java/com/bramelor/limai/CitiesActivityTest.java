/*
 * Checks the city picker under Robolectric. Once loaded, the list holds the cities sorted by
 * pinyin initial, and each group's first row shows a letter header. Touching the letter bar
 * scrolls to that letter's first city and shows the letter large, and picking a city or pressing
 * back ends the activity with a result. Each test builds its own activity through loaded(), so no
 * state carries over between tests.
 */
package com.bramelor.limai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramelor.limai.adapter.CityListAdapter;
import com.bramelor.limai.entry.CityListItem;
import com.bramelor.limai.util.ChineseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CitiesActivityTest {

	/**
	 * Runs every task queued on the main looper, so work the activity posts there has happened
	 * before the asserts read any view.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static CitiesActivity loaded() {
		CitiesActivity a = Robolectric.buildActivity(CitiesActivity.class).setup().get();
		idle();
		return a;
	}

	@Test
	public void showsEveryCityGroupedByLetterOnceLoaded() {
		// setup() runs the main looper after each step, so the list is built by now
		CitiesActivity a = loaded();
		// The tvMsg view is searched for under the content root and must be absent once loading is
		// over; firstBar3 must be hidden too.
		assertNull(a.findViewById(android.R.id.content).findViewById(R.id.tvMsg));
		assertEquals(View.GONE, a.findViewById(R.id.firstBar3).getVisibility());

		ListView list = (ListView) a.findViewById(R.id.listView1);
		CityListAdapter adapter = (CityListAdapter) list.getAdapter();
		// CitiesActivity's array holds 953 names (counted; six of them twice)
		assertEquals(953, adapter.getCount());
		// prev starts empty, and any letter compares at or above it, so row 0 always opens a new
		// group.
		String prev = "";
		View row = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			CityListItem item = adapter.getItem(i);
			String letter = item.getIndex();
			// The index must be the first character of the name's pinyin, and letters may never go
			// down, so the groups run from A to Z.
			assertEquals(ChineseUtils.getHanyuPinyin(item.getName()).substring(0, 1), letter);
			assertTrue(letter, letter.matches("[A-Z]") && letter.compareTo(prev) >= 0);
			// rows are recycled, so a header shown on one row must be hidden on the next
			row = adapter.getView(i, row, list);
			TextView header = (TextView) row.findViewById(R.id.tv_index);
			if (!letter.equals(prev)) {
				assertEquals(View.VISIBLE, header.getVisibility());
				assertEquals(letter, header.getText().toString());
				// The selector maps each letter to its group's first row, which is the position
				// the letter bar scrolls to.
				assertEquals(Integer.valueOf(i), adapter.getSelector().get(letter));
			} else {
				assertEquals(View.GONE, header.getVisibility());
			}
			assertEquals(item.getName(), ((TextView) row.findViewById(R.id.tv1)).getText().toString());
			prev = letter;
		}
		// the sort keeps the array's order within a letter: 北京 comes first in the array
		assertEquals("北京", adapter.getItem(adapter.getSelector().get("B")).getName());
	}

	/**
	 * Sends one touch at x = 5 and the given y, with down time and event time both now. It then
	 * recycles the event and runs the looper, so scrolls and view changes land before the caller
	 * checks them.
	 */
	private static void touch(View bar, int action, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, 5, y, 0);
		bar.dispatchTouchEvent(e);
		e.recycle();
		idle();
	}

	/**
	 * Vertical middle of the bar's child at index letter, in the bar's coordinates; with 26
	 * children A to Z, index 18 is S and index 8 is I.
	 */
	private static float rowY(LinearLayout bar, int letter) {
		View tv = bar.getChildAt(letter);
		return tv.getTop() + tv.getHeight() / 2f;
	}

	private static int color(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void touchingALetterScrollsToItsFirstCity() {
		CitiesActivity a = loaded();
		// as the window does once the screen is laid out
		a.onWindowFocusChanged(true);
		idle();
		LinearLayout bar = (LinearLayout) a.findViewById(R.id.layout);
		ListView list = (ListView) a.findViewById(R.id.listView1);
		TextView big = (TextView) a.findViewById(R.id.tv);
		CityListAdapter adapter = (CityListAdapter) list.getAdapter();
		// The bar needs one child per letter, laid out with real heights, or rowY would not give
		// usable touch positions.
		assertEquals(26, bar.getChildCount());
		assertTrue(bar.getChildAt(0).getHeight() > 0);
		assertFalse(adapter.getSelector().containsKey("I"));
		int s = adapter.getSelector().get("S");
		int letterS = 18, letterI = 8;

		touch(bar, MotionEvent.ACTION_DOWN, rowY(bar, letterS));
		assertEquals(s, list.getFirstVisiblePosition());
		assertEquals(View.VISIBLE, big.getVisibility());
		assertEquals("S", big.getText().toString());
		// While the bar is held, its background is a partly transparent white; on release the
		// alpha goes back to zero.
		assertEquals(0xaaffffff, color(bar));
		// a letter without cities, then a drag below the bar: the list stays
		touch(bar, MotionEvent.ACTION_MOVE, rowY(bar, letterI));
		touch(bar, MotionEvent.ACTION_MOVE, bar.getHeight() + 40);
		assertEquals(s, list.getFirstVisiblePosition());
		assertEquals("S", big.getText().toString());
		touch(bar, MotionEvent.ACTION_UP, rowY(bar, letterI));
		assertEquals(View.INVISIBLE, big.getVisibility());
		assertEquals(0x00ffffff, color(bar));
		// A fresh press on a letter with no group neither shows the big letter nor scrolls the
		// list.
		touch(bar, MotionEvent.ACTION_DOWN, rowY(bar, letterI));
		assertEquals(View.INVISIBLE, big.getVisibility());
		assertEquals(s, list.getFirstVisiblePosition());
	}

	@Test
	public void tappingACityReturnsItsName() {
		CitiesActivity a = loaded();
		ListView list = (ListView) a.findViewById(R.id.listView1);
		int pos = list.getCount() - 1;
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		// A picked city ends the activity with result code 3 and puts the name under the extra
		// cName.
		assertEquals(3, shadowOf(a).getResultCode());
		assertEquals(((CityListItem) list.getItemAtPosition(pos)).getName(),
				shadowOf(a).getResultIntent().getStringExtra("cName"));
		assertTrue(a.isFinishing());

		CitiesActivity b = loaded();
		b.findViewById(R.id.back).performClick();
		assertTrue(b.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
	}
}
