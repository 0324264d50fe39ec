package com.lanlador.easytools.dialog.bigkoo;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;

import com.bramelor.limai.R;

import org.junit.Test;

public class SVProgressHUDAnimateUtilTest {

	@Test
	public void gravityPicksItsAnimation() {
		assertEquals(R.anim.svslide_in_top, SVProgressHUDAnimateUtil.getAnimationResource(Gravity.TOP, true));
		assertEquals(R.anim.svslide_out_top, SVProgressHUDAnimateUtil.getAnimationResource(Gravity.TOP, false));
		assertEquals(R.anim.svslide_in_bottom, SVProgressHUDAnimateUtil.getAnimationResource(Gravity.BOTTOM, true));
		assertEquals(R.anim.svslide_out_bottom, SVProgressHUDAnimateUtil.getAnimationResource(Gravity.BOTTOM, false));
		assertEquals(R.anim.svfade_in_center, SVProgressHUDAnimateUtil.getAnimationResource(Gravity.CENTER, true));
		assertEquals(R.anim.svfade_out_center, SVProgressHUDAnimateUtil.getAnimationResource(Gravity.CENTER, false));
		assertEquals(-1, SVProgressHUDAnimateUtil.getAnimationResource(Gravity.TOP | Gravity.CENTER_HORIZONTAL, true));
	}
}
