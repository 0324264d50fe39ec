/*
 * Maps a Gravity constant to an in or out animation resource: top and bottom slide, center fades.
 */
package com.lanlador.easytools.dialog.bigkoo;

import android.view.Gravity;

import com.bramelor.limai.R;

public class SVProgressHUDAnimateUtil {

	private static final int INVALID = -1;
	
	static int getAnimationResource(int gravity, boolean isInAnimation) {
		switch (gravity) {
		case Gravity.TOP:
			return isInAnimation ? R.anim.svslide_in_top : R.anim.svslide_out_top;
		case Gravity.BOTTOM:
			return isInAnimation ? R.anim.svslide_in_bottom : R.anim.svslide_out_bottom;
		case Gravity.CENTER:
			return isInAnimation ? R.anim.svfade_in_center : R.anim.svfade_out_center;
		}

		// Combined flags miss every case, e.g. TOP|CENTER_HORIZONTAL is 49, not 48.
		return INVALID;
	}
}
