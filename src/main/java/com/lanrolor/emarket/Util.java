/*
 * Static screen helpers that read display metrics through the application context: screen width in
 * pixels, and dp converted to pixels with rounding.
 */
package com.lanrolor.emarket;

import android.util.DisplayMetrics;

public class Util {

	private static DisplayMetrics getMetrics() {
		return EmarketApplication.context.getResources().getDisplayMetrics();
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getWidthPixels() {
		return getMetrics().widthPixels;
	}

	/**
	 * dp 转 px
	 */
	public static int dp2px(float dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
		// which gives 28.
		return (int) (dp * getMetrics().density + 0.5f);
	}
}
