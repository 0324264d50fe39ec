package com.evlador.android.customview.bannerview;

/**
 * Defines an indicator definition for a ViewFlow. This can be used as feedback
 * for user interactions with the ViewFlow such as showing a scroll progress
 * through the available views.
 * 
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Set the current ViewFlow.
	 * 
	 * @param view
	 *            the parent ViewFlow
	 */
	public void setViewFlow(ViewFlow view);

	/**
	 * Triggers the indicator to react on a scroll progress of the ViewFlow.
	 * 
	 * @param h
	 *            the current horizontal scroll position
	 * @param v
	 *            the current vertical scroll position
	 * @param oldh
	 *            the old horizontal scroll position
	 * @param oldv
	 *            the old vertical scroll position
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);

}
