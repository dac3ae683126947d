/*
 * Singleton that scales vertical sizes from a 1920-pixel-high design; until init runs, the ratio
 * stays 1 and sizes pass unchanged.
 */
package com.lanrolor.sing;

import android.content.Context;

/**
 * 按设计稿(高 1920px)换算成当前屏幕的像素
 */
public class ResolutionUtil {
	private static final float DESIGN_HEIGHT = 1920f;
	private static ResolutionUtil instance;
	private float verticalRatio = 1f;

	private ResolutionUtil() {
	}

	public static synchronized ResolutionUtil getInstance() {
		if (instance == null) {
			instance = new ResolutionUtil();
		}
		return instance;
	}

	public void init(Context context) {
		verticalRatio = context.getResources().getDisplayMetrics().heightPixels / DESIGN_HEIGHT;
	}

	/**
	 * 设计稿上的竖向像素 -> 屏幕像素
	 */
	public int formatVertical(int designPx) {
		// With a 1280-pixel-high screen the ratio is 2/3, so 96 becomes 64.
		return Math.round(designPx * verticalRatio);
	}
}
