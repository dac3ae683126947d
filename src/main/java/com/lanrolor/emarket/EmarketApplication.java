/*
 * Starts app-wide services at launch and gives static access to the stored login and push
 * identity. onCreate saves the application context in a static field that every static getter
 * reads, so those getters work only after it has run. It starts the user info service, sets up
 * screen resolution handling and the push SDK, tags this device for push, and registers a receiver
 * for package changes.
 */
package com.lanrolor.emarket;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.lanrolor.service.AppIconNumber;
import com.lanrolor.service.UserinfoService;
import com.lanrolor.sing.ResolutionUtil;

import java.util.HashSet;

public class EmarketApplication extends Application {
	public static int count = 0;
	public static Context context;
	/**
	 * Base address that screens append service paths to.
	 */
	public static final String serverRoot = "http://service.emarket.example/";

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		Intent userservice = new Intent(context, UserinfoService.class);
		userservice.setAction("com.lanrolor.service.UserinfoService");
		userservice.setPackage("com.lanrolor.service");
		startService(userservice);

		ResolutionUtil.getInstance().init(this);

		// init jpush
		JPushInterface.init(context);

		HashSet<String> s = new HashSet<String>();
		s.add("android");
		// Tags the device with "android" and its push registration id, plus the user id once one
		// is stored.
		s.add(getJpushId());

		if (!getUserID().equals("")) {
			s.add(getUserID());
		}
		if (!getUserToken().equals("")) {

		}

		setJpTagname(s);

    	IntentFilter fi = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        fi.addAction(Intent.ACTION_PACKAGE_REMOVED);
        fi.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: data URI, so the filter needs this scheme to match
        // them.
        fi.addDataScheme("package");
        registerReceiver(new AppIconNumber(), fi);
	}

	/**
	 * Reads the "User" preferences; returns an empty string when nobody has logged in.
	 */
	public static String getUserID() {
		SharedPreferences userinfo = context.getSharedPreferences("User", MODE_PRIVATE);

		return userinfo.getString("id", "");
	}

	public static String getUserToken() {
		SharedPreferences userinfo = context.getSharedPreferences("User", MODE_PRIVATE);

		return userinfo.getString("token", "");
	}

	public static boolean isLogin() {
		// Logged in means both id and token are stored and non-empty.
		return getUserID().length() > 0 && getUserToken().length() > 0;
	}

	public static String getJpushId() {
		return JPushInterface.getRegistrationID(context);
	}

	public void setJpTagname(HashSet<String> h) {
		// Replaces the device's push tags with this set; no callback is passed, so the result is
		// not reported.
		JPushInterface.setTags(context, h, null);
	}
}
