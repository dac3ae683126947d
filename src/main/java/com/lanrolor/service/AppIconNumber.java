/*
 * Re-sends the count held in EmarketApplication.count whenever this receiver gets a broadcast, so
 * the launcher badge shows the last stored value.
 */
package com.lanrolor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrolor.emarket.EmarketApplication;
import com.lanrolor.util.SetBadgeView;

/**
 * 应用安装/更新后重新设置桌面图标角标
 */
public class AppIconNumber extends BroadcastReceiver {

	public AppIconNumber() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SetBadgeView.setBadgeCount(context, EmarketApplication.count);
	}
}
