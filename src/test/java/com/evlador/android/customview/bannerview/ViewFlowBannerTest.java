package com.evlador.android.customview.bannerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evlador.android.util.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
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

/** ImagePagerAdapter's banner images in a ViewFlow of a running activity. */
@RunWith(RobolectricTestRunner.class)
public class ViewFlowBannerTest {

	private static final int W = 300;
	private Activity activity;
	private ViewFlow flow;
	private final List<String> calls = new ArrayList<>();
	private int scrolledTo = -1;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the banner urls must not reach any host
		ImageLoader.getInstance().denyNetworkDownloads(true);
	}

	@After
	public void tearDown() {
		ImageLoader.getInstance().denyNetworkDownloads(false);
	}

	private static List<HashMap<String, Object>> maps(String... names) {
		List<HashMap<String, Object>> list = new ArrayList<>();
		for (String n : names) {
			HashMap<String, Object> m = new HashMap<>();
			m.put("imageUrl", "http://img.example/" + n + ".jpg");
			list.add(m);
		}
		return list;
	}

	private static String name(View view) {
		String uri = ImageLoader.getInstance().getLoadingUriForView((ImageView) view);
		return uri.substring(uri.lastIndexOf('/') + 1, uri.indexOf(".jpg"));
	}

	private void show(ImagePagerAdapter adapter) {
		flow = new ViewFlow(activity);
		flow.setFlowIndicator(new FlowIndicator() {
			public void setViewFlow(ViewFlow view) {
				calls.add("set " + (view == flow));
			}

			public void onScrolled(int h, int v, int oldh, int oldv) {
				scrolledTo = h;
			}

			public void onSwitched(View view, int position) {
				calls.add("indicator " + position + " " + name(view));
			}
		});
		flow.setOnViewSwitchListener((view, position) -> calls.add("listener " + position + " " + name(view)));
		flow.setAdapter(adapter);
		activity.setContentView(flow, new ViewGroup.LayoutParams(W, 200));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Robolectric draws no frames, so the test draws them (a draw runs computeScroll) */
	private void frames(int ms) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(W, 200, Bitmap.Config.ARGB_8888));
		for (int t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			activity.getWindow().getDecorView().draw(canvas);
		}
	}

	/** moves a finger across the flow from x0 to x1 in ms milliseconds, then lets it settle */
	private void swipe(float x0, float x1, long ms) {
		long t = SystemClock.uptimeMillis();
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 100, 0));
		for (int i = 1; i <= 10; i++) {
			flow.dispatchTouchEvent(MotionEvent.obtain(t, t + ms * i / 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, 100, 0));
		}
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t + ms + 5, MotionEvent.ACTION_UP, x1, 100, 0));
		assertEquals("no switch before it settles", Arrays.asList(), calls);
		frames(500);
	}

	@Test
	public void bannerShowsOneImagePerMapHandsTheMapOnClickAndLoopPositionsWrap() {
		List<HashMap<String, Object>> maps = maps("a", "b", "c");
		ImagePagerAdapter adapter = new ImagePagerAdapter(activity, maps);
		assertEquals(3, adapter.getCount());
		List<Object> clicked = new ArrayList<>();
		adapter.setOnADClickListener((v, map) -> clicked.addAll(Arrays.asList(v, map)));
		show(adapter.setInfiniteLoop(true));
		assertEquals(Integer.MAX_VALUE, adapter.getCount());
		assertEquals(Arrays.asList("set true", "indicator 0 a", "listener 0 a"), calls);

		calls.clear();
		flow.setSelection(3001);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("indicator 3001 b", "listener 3001 b"), calls);
		// the indicator hears the scroll as a position in the whole adapter
		assertEquals(3001 * W, scrolledTo);
		ImageView shown = (ImageView) flow.getSelectedView();
		assertEquals("a b c", name(flow.getChildAt(0)) + " " + name(shown) + " " + name(flow.getChildAt(2)));
		// until the picture loads (never, here) the placeholder found by name shows
		assertEquals(ResourceUtil.getDrawableId(activity, "image_space_banner"),
				shadowOf(shown.getDrawable()).getCreatedFromResId());

		shown.performClick();
		assertEquals(2, clicked.size());
		assertSame(shown, clicked.get(0));
		assertSame(maps.get(1), clicked.get(1));
	}

	@Test
	public void loopOverAnEmptyOrNullListShowsNoImage() {
		for (List<HashMap<String, Object>> none : Arrays.asList(maps(), null)) {
			ImagePagerAdapter adapter = new ImagePagerAdapter(activity, none).setInfiniteLoop(true);
			assertEquals(0, adapter.getCount());
			show(adapter);
			assertEquals(ViewFlow.INVALID_POSITION, flow.getSelectedItemPosition());
			assertEquals(0, flow.getChildCount());
		}
	}

	@Test
	public void dragPastHalfOrFlingSwitchesWhenItSettles() {
		show(new ImagePagerAdapter(activity, maps("a", "b", "c")));
		calls.clear();

		swipe(250, 50, 2000);
		assertEquals(Arrays.asList("indicator 1 b", "listener 1 b"), calls);
		assertEquals(W, scrolledTo);

		// a slow drag short of half a page falls back
		calls.clear();
		swipe(100, 200, 2000);
		assertEquals(Arrays.asList(), calls);
		assertEquals(1, flow.getSelectedItemPosition());

		// a quick short swipe to the right goes back
		swipe(100, 180, 40);
		assertEquals(Arrays.asList("indicator 0 a", "listener 0 a"), calls);
		assertEquals(0, scrolledTo);
	}
}
