/*
 * Shows a full-screen loading overlay with a status text over an Activity's content view and
 * removes it again. One static reference tracks the overlay, so only one exists at a time, and
 * showWithStatus always removes the previous one through dismiss before adding the new one.
 */
package com.lanlador.easytools.dialog.bigkoo;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bramelor.limai.R;

/**
 * 加载提示：在Activity内容之上显示带文字的加载框
 */
public class SVProgressHUD {

	/**
	 * Single overlay shared by all callers; holding it statically also keeps its Activity
	 * reachable until dismiss runs.
	 */
	private static View hud;

	/**
	 * 显示加载框；已有加载框时先移除
	 */
	public static void showWithStatus(Context context, String status) {
		dismiss(context);
		// The context must be an Activity, otherwise the cast throws ClassCastException.
		ViewGroup decor = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
		// Inflated against the content view for correct layout params but not attached yet;
		// addView attaches it.
		hud = LayoutInflater.from(context).inflate(R.layout.layout_svprogresshud, decor, false);
		((TextView) hud.findViewById(R.id.tvMsg)).setText(status);
		decor.addView(hud, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// Entrance animation chosen for a centred overlay.
		hud.startAnimation(AnimationUtils.loadAnimation(context,
				SVProgressHUDAnimateUtil.getAnimationResource(Gravity.CENTER, true)));
	}

	/**
	 * 移除加载框；没有显示时不做任何事
	 */
	public static void dismiss(Context context) {
		// Detaches only when still attached, for example not after the Activity's views were torn
		// down.
		if (hud != null && hud.getParent() != null) {
			((ViewGroup) hud.getParent()).removeView(hud);
		}
		// Cleared in every case so the next call starts fresh.
		hud = null;
	}
}
