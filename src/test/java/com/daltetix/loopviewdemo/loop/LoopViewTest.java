/*
 * Drives a LoopView inside a Robolectric activity and checks its pages, index points and listener
 * reports under swipes, taps, auto play and detaching. Each test builds pages with show, then
 * moves time forward with idle, which runs the main looper and draws frames so scrolls can settle.
 * It reads the result through state, which gives the page left of, at and right of the pager's
 * scroll position, then one mark per point. The listeners set in setUp append to calls, so each
 * test ends by comparing the whole ordered sequence of click and loop reports.
 */
package com.daltetix.loopviewdemo.loop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramelor.limai.R;
import com.evlador.android.util.WidgetParseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** LoopView's pages, index points, swipes and auto play in a running activity. */
@RunWith(RobolectricTestRunner.class)
public class LoopViewTest {

	/**
	 * Page width in pixels, used by the layout params, the drawing canvas and page(): a page at
	 * offset k has its left edge at scrollX + k * W.
	 */
	private static final int W = 300;
	private Activity activity;
	private LoopView loop;
	private LoopViewPager pager;
	/**
	 * Filled in order by the two listeners, as "click" or "loop" plus position and the entry's
	 * name, e.g. "loop 1 B".
	 */
	private final List<String> calls = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		loop = new LoopView(activity);
		pager = loop.findViewById(R.id.lvp_loopview_custvp);
		loop.setMyOnClickListener((p, m) -> calls.add("click " + p + " " + m.get("name")));
		loop.setOnLoopListener((p, m) -> calls.add("loop " + p + " " + m.get("name")));
	}

	/** pages of item_applyactive_lv with each entry's "name" in actName */
	private void show(long interval, String... names) {
		// Binds the "name" entry of each data map to the TextView actName in every page.
		List<HashMap<String, Object>> keys = WidgetParseUtil.setListViews(new String[] { "name" },
				new String[] { "TextView" }, new int[] { R.id.actName });
		// An interval of 0 picks the init without an interval; the tests that pass 0 never wait
		// for an auto play step.
		if (interval == 0) {
			loop.init(R.layout.item_applyactive_lv, keys);
		} else {
			loop.init(R.layout.item_applyactive_lv, keys, interval);
		}
		List<HashMap<String, Object>> data = new ArrayList<>();
		for (String n : names) {
			HashMap<String, Object> m = new HashMap<>();
			m.put("name", n);
			data.add(m);
		}
		loop.setData(data);
		activity.setContentView(loop, new ViewGroup.LayoutParams(W, 200));
		// With ms = 0, idle runs a single pass: it idles for Math.min(16, 0) = 0 ms and draws
		// once, enough to lay out the first page.
		idle(0);
	}

	/** Robolectric draws no frames, so the test draws them (a draw runs computeScroll) */
	private void idle(int ms) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(W, 200, Bitmap.Config.ARGB_8888));
		// Advances in 16 ms steps, drawing after each; for ms = 500 the passes run at t = 0, 16,
		// …, 496, the last idling min(16, 4) = 4 ms, so the total idled time equals ms.
		for (int t = 0; t <= ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
			activity.getWindow().getDecorView().draw(canvas);
		}
	}

	/**
	 * Matches on the left edge only, so with one entry there are no neighbours and state gives
	 * "-A- ".
	 */
	private String page(int offset) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View p = pager.getChildAt(i);
			if (p.getLeft() == pager.getScrollX() + offset * W) {
				return ((TextView) p.findViewById(R.id.actName)).getText().toString();
			}
		}
		return "-";
	}

	/** previous, shown and next page, then the points: X current, o other */
	private String state() {
		StringBuilder s = new StringBuilder(page(-1) + page(0) + page(1) + " ");
		ViewGroup points = loop.findViewById(R.id.ll_loopview_custpoint);
		for (int i = 0; i < points.getChildCount(); i++) {
			// Relies on Robolectric recording which drawable resource each point's background was
			// created from; '?' marks any other background.
			int res = shadowOf(points.getChildAt(i).getBackground()).getCreatedFromResId();
			s.append(res == R.drawable.looppoint_now ? 'X' : res == R.drawable.looppoint_other ? 'o' : '?');
		}
		return s.toString();
	}

	/**
	 * Every event is at y = 100 with no meta state; the shared down time ties the events into one
	 * gesture.
	 */
	private void touch(int action, long down, long at, float x) {
		loop.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, 100, 0));
	}

	/** a slow drag of two thirds of a page to the next, or a quick short swipe to the previous */
	private void swipe(boolean next) {
		// Next: 200 px leftward over 2000 ms, two thirds of W and slow. Previous: 80 px rightward
		// in 40 ms, short but fast.
		long t = SystemClock.uptimeMillis();
		float x0 = next ? 250 : 100;
		float x1 = next ? 50 : 180;
		long ms = next ? 2000 : 40;
		touch(MotionEvent.ACTION_DOWN, t, t, x0);
		// Ten moves spread evenly; for next, move 5 comes at t + 1000 ms and x = 150.
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, t, t + ms * i / 10, x0 + (x1 - x0) * i / 10);
		}
		// Up comes 5 ms after the last move; the following 500 ms of frames let the page finish
		// settling.
		touch(MotionEvent.ACTION_UP, t, t + ms + 5, x1);
		idle(500);
	}

	@Test
	public void oneEntryIsASinglePageWhoseClickReportsEntryZero() {
		show(0, "A");
		assertEquals(1, pager.getChildCount());
		assertEquals("-A- ", state());
		pager.getChildAt(0).performClick();
		assertEquals(Arrays.asList("click 0 A"), calls);
	}

	@Test
	public void swipesStepForwardAndBackWrappingAtBothEnds() {
		show(0, "A", "B", "C");
		assertEquals(3, pager.getChildCount());
		// With three entries the shown page A has C before it and B after it, so both ends wrap;
		// the first point is current.
		assertEquals("CAB Xoo", state());

		// the picture that slid in stays shown
		swipe(true);
		assertEquals("ABC oXo", state());
		swipe(false);
		assertEquals("CAB Xoo", state());
		swipe(false);
		assertEquals("BCA ooX", state());
		// A down and up at the same x within 50 ms counts as a tap on the shown page, giving
		// "click 2 C".
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, 150);
		touch(MotionEvent.ACTION_UP, t, t + 50, 150);
		idle(0);
		swipe(true);
		assertEquals("CAB Xoo", state());
		// Each page change reports one "loop" with the new position and entry; the tap's click
		// falls between them.
		assertEquals(Arrays.asList("loop 1 B", "loop 0 A", "loop 2 C", "click 2 C", "loop 0 A"), calls);
	}

	@Test
	public void autoPlayStepsForwardEveryIntervalAndATouchPausesIt() {
		show(3000, "A", "B", "C");
		// 2900 ms is still short of the 3000 ms interval; the next 200 ms passes it and the pager
		// steps once.
		idle(2900);
		assertEquals("CAB Xoo", state());
		idle(200);
		assertEquals("ABC oXo", state());

		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, 150);
		// While the finger is down no step happens, even after 10 s.
		idle(10000);
		assertEquals("ABC oXo", state());
		touch(MotionEvent.ACTION_UP, t, t + 10000, 150);
		// After the release the interval counts again from the up, so 2900 ms later B is still
		// shown.
		idle(2900);
		assertEquals("ABC oXo", state());
		idle(200);
		assertEquals("BCA ooX", state());
		idle(3000);
		assertEquals("CAB Xoo", state());
		// The held touch never moved, so its release counts as a click on B.
		assertEquals(Arrays.asList("loop 1 B", "click 1 B", "loop 2 C", "loop 0 A"), calls);
	}

	@Test
	public void autoPlayGoesOnAfterASwipeThePagerTakesOver() {
		show(3000, "A", "B", "C");
		// the pager takes the drag, so the page gets a cancel and no release
		swipe(true);
		assertEquals("ABC oXo", state());
		idle(3100);
		assertEquals("BCA ooX", state());
	}

	@Test
	public void autoPlayStopsWhenDetachedAndStartsAgainWhenAttached() {
		show(3000, "A", "B", "C");
		ViewGroup parent = (ViewGroup) loop.getParent();
		parent.removeView(loop);
		// Reads LoopView's handler and runnable directly: taking the view out of the window must
		// leave no step pending.
		assertFalse(loop.handler.hasCallbacks(loop.runnable));
		parent.addView(loop, new ViewGroup.LayoutParams(W, 200));
		idle(3100);
		assertEquals("ABC oXo", state());
	}
}
