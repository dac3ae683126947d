/*
 * Shows an ad's web page from the web_url extra, with JavaScript on and links kept inside the
 * WebView. A reserve button opens ReserveActivity with the ad id and the current page title.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ADDetailActivity extends Activity {
	private WebView web;
	private String id;//广告ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addetail);

		this.id = getIntent().getStringExtra("id");
		this.web = (WebView) findViewById(R.id.web);
		this.web.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开
		this.web.setWebViewClient(new WebViewClient());
		this.web.loadUrl(getIntent().getStringExtra("web_url"));

		// 预约
		findViewById(R.id.webpay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADDetailActivity.this, ReserveActivity.class);
				intent.putExtra("id", id);
				// Read at click time, so this is the title of the page shown then.
				intent.putExtra("title", web.getTitle());
				startActivity(intent);
			}
		});
	}
}
