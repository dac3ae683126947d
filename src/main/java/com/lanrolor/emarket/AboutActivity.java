/*
 * Shows the about screen and offers two click handlers taking a View: one opens the dialer with a
 * fixed number, the other opens a fixed web address in a browser.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_about);
	}

	// 拨打电话
	public void call(View v) {
		// ACTION_DIAL only fills in the number in the dialer; the user still places the call.
		Intent iDial = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel://4001234567"));
		iDial.setFlags(iDial.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(iDial);
	}

	// 访问网站
	public void openWeb(View v) {
		Intent iWeb = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.shop.example/"));
		startActivity(iWeb);
	}
}
