/*
 * Shows a share screen whose button sends a promotional text through the system share chooser.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ShareActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_share);
	}

	// 分享给好友
	public void share(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, "餐消易购");
		intent.putExtra(Intent.EXTRA_TEXT, "买餐消耗材上餐消易购，全国首款餐消行业APP。http://www.emarket.example/share.html");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, getTitle()));
	}
}
