/*
 * Refuses binding by returning null, and START_NOT_STICKY tells the system not to recreate the
 * service after killing it.
 */
package com.lanrolor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 应用启动时拉起的后台服务(目前没有要做的事)
 */
public class UserinfoService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}
}
