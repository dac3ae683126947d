/*
 * Shows one points-mall item, whose id comes from the launching intent. onCreate looks up the
 * views and starts a GetDetail request for that id. When the request finishes, GetDetail fills in
 * the image pager, name, market price, price line, stock state and detail images from the JSON
 * reply. buy sends the user to the login screen or to the purchase screen for the same id.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanrolor.customcontrol.NetworkImageView;
import com.lanrolor.network.GetData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointDetailActivity extends Activity {
	private ViewPager images;
	private LinearLayout dots;
	private TextView name;
	private TextView price;
	/**
	 * Filled by ButterKnife.inject in onCreate, not by findViewById like the other views.
	 */
	@InjectView(R.id.txtmarketplance)
	TextView marketplance;
	private TextView btnText;
	private View btn;
	private String id;
	private LinearLayout detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_detail);
		// Must follow setContentView, because injection looks up txtmarketplance in the layout
		// that was just set.
		ButterKnife.inject(this);
		images = (ViewPager) findViewById(R.id.images);
		dots = (LinearLayout) findViewById(R.id.dots);
		name = (TextView) findViewById(R.id.name);
		price = (TextView) findViewById(R.id.price);
		btnText = (TextView) findViewById(R.id.btnText);
		btn = findViewById(R.id.btn);
		detail = (LinearLayout) findViewById(R.id.detail);
		id = getIntent().getStringExtra("id");
		// Without an id no request is made, so every view keeps its layout defaults.
		if (id != null) {
			GetDetail gd = new GetDetail();
			gd.execute("http://service.pointmall.example/pt/getdetail.ashx?id=" + id);
		}

	}

	/**
	 * Takes a View so it can act as a click handler; the view is unused. It forwards the same id
	 * this screen loaded.
	 */
	public void buy(View view) {
		if (!EmarketApplication.isLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			Intent intent = new Intent(this, PointBuyActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		}
	}

	private class GetDetail extends GetData {
		@Override
		protected void onPostExecute(Object result) {
			// A failed request is ignored and the screen stays unfilled.
			if (!(result instanceof Exception)) {
				try {
					byte[] r = (byte[]) result;
					JSONObject jsonObject = new JSONObject(new String(r));
					if (jsonObject.getInt("Result") == 1) {
						// Enabled before the status check, so the sold-out branch below can
						// disable it again.
						btn.setClickable(true);
						jsonObject = jsonObject.getJSONObject("Value");
						JSONArray jsonArrayimg = jsonObject.getJSONArray("img");
						if (jsonArrayimg.length() > 0) {
							// Pager height is 25/32 of the screen width with integer division; a
							// width of 1080 gives 27000 / 32 = 843.
							images.setLayoutParams(new RelativeLayout.LayoutParams(
									Util.getWidthPixels(), Util.getWidthPixels() * 25 / 32));
							ImageAdapter adapter = new ImageAdapter(PointDetailActivity.this,
									jsonArrayimg, dots);
							images.setAdapter(adapter);
							images.setOnPageChangeListener(adapter);
							// Marks page 0 in the dots so the indicator matches the first image
							// shown.
							adapter.reloadDots(0);
						}
						name.setText(jsonObject.getString("name"));
						marketplance.setText(String.format(getResources().getString(R.string.pointmarketplance),
								jsonObject.getDouble("marketplace")));
						// bymethod 0 shows points only on one line. 2 shows two lines, one with
						// points and one with cash plus points. Any other value shows cash plus
						// bypoint on one line.
						if (jsonObject.getInt("bymethod") != 2) {
							if (jsonObject.getInt("bymethod") == 0) {
								price.setLines(1);
								price.setText(Html.fromHtml(String.format(getResources().getString(
										R.string.pointpaydefaut), jsonObject.getInt("point"), "积分")));
							} else {
								price.setLines(1);
								price.setText(Html.fromHtml(String.format(getResources().getString(
										R.string.pointpaydefautpointormonay),
										jsonObject.getDouble("byprice"), jsonObject.getInt("bypoint"))));
							}
						} else {
							price.setLines(2);
							String str = String.format(getResources().getString(R.string.pointpaytwo),
									jsonObject.getInt("point"))
									+ String.format(getResources().getString(R.string.pointpayone),
											jsonObject.getDouble("byprice"), jsonObject.getInt("bypoint"));
							price.setText(Html.fromHtml(str));
						}
						// Status 2 greys out the buy button, makes it unclickable and labels it
						// sold out.
						if (jsonObject.getInt("status") == 2) {
							btn.setBackgroundColor(Color.GRAY);
							btn.setClickable(false);
							btnText.setText("已售罄");
						}
						JSONArray jsonArraybonus = jsonObject.getJSONArray("detail");
						// Each detail URL becomes a full-width image, added to the detail
						// container in array order; adjustViewBounds lets the height follow the
						// image's aspect ratio.
						for (int i = 0; i < jsonArraybonus.length(); i++) {
							NetworkImageView iv = new NetworkImageView(PointDetailActivity.this);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							iv.setLayoutParams(lp);
							iv.setAdjustViewBounds(true);
							iv.loadNetworkImage(jsonArraybonus.getString(i));
							detail.addView(iv);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
