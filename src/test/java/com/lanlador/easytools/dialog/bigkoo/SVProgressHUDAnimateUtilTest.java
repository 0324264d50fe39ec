package com.lanlador.easytools.dialog.bigkoo;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.bramelor.limai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SVProgressHUDAnimateUtilTest {

	/** Loads the animation the gravity picks, as the dialog does, and returns its id. */
	private static int picked(int gravity, boolean in, Class<?> kind) {
		int id = SVProgressHUDAnimateUtil.getAnimationResource(gravity, in);
		assertEquals(kind, AnimationUtils.loadAnimation(RuntimeEnvironment.getApplication(), id).getClass());
		return id;
	}

	@Test
	public void gravityPicksAnAnimationThatLoads() {
		assertEquals(R.anim.svslide_in_top, picked(Gravity.TOP, true, TranslateAnimation.class));
		assertEquals(R.anim.svslide_out_top, picked(Gravity.TOP, false, TranslateAnimation.class));
		assertEquals(R.anim.svslide_in_bottom, picked(Gravity.BOTTOM, true, TranslateAnimation.class));
		assertEquals(R.anim.svslide_out_bottom, picked(Gravity.BOTTOM, false, TranslateAnimation.class));
		assertEquals(R.anim.svfade_in_center, picked(Gravity.CENTER, true, AlphaAnimation.class));
		assertEquals(R.anim.svfade_out_center, picked(Gravity.CENTER, false, AlphaAnimation.class));
		assertEquals(-1, SVProgressHUDAnimateUtil.getAnimationResource(Gravity.TOP | Gravity.CENTER_HORIZONTAL, true));
	}
}
