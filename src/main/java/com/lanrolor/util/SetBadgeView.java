/*
 * Broadcasts a badge-count update naming this package and its launcher activity, for launchers
 * that listen for this action.
 */
package com.lanrolor.util;

import android.content.Context;
import android.content.Intent;

import com.lanrolor.emarket.EmarketApplication;

/**
 * 桌面图标角标数字
 */
public class SetBadgeView {
	// 桌面图标对应的启动页
	private static final String LAUNCHER_CLASS_NAME = "com.lanrolor.emarket.WelcomeActivity";

	public static void setBadgeCount(Context context, int count) {
		// Saved before broadcasting so AppIconNumber can resend the last count set here.
		EmarketApplication.count = count;
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", LAUNCHER_CLASS_NAME);
		context.sendBroadcast(intent);
	}
}
