/*
 * Lists the user's coupons under three tabs, loading them page by page from the server with
 * pull-to-refresh. The selected tab, kept in currentID, decides the status filter for every
 * request. A header pull or tab change runs Refresh, which replaces the adapter and resets
 * pageIndex; a footer pull runs LoadMore, which appends the next page to that same adapter. The
 * footer is only enabled after a page comes back full, so LoadMore always follows a successful
 * Refresh that created the adapter.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolor.adapter.CouponAdapter;
import com.lanrolor.customcontrol.PullToRefreshView;
import com.lanrolor.network.GetData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private ListView list;
	private BaseAdapter ba;
	private View loading;
	private View failed;
	private View empty;
	/**
	 * Index of the last page loaded; reset to 0 by each successful refresh.
	 */
	private int pageIndex = 0;
	/**
	 * Page size: a page with exactly this many items means more may exist.
	 */
	private int pageCount = 10;
	private PullToRefreshView pullView;
	/**
	 * -1 means no tab has been selected yet.
	 */
	private int currentID = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycoupon);

		pullView = (PullToRefreshView) findViewById(R.id.pullView);
		// Disabled until a full first page arrives, so load-more cannot run with no adapter.
		pullView.setEnableFooter(false);
		pullView.setOnHeaderRefreshListener(this);
		pullView.setOnFooterRefreshListener(this);

		list = (ListView) findViewById(R.id.list);
		loading = findViewById(R.id.loading);
		failed = findViewById(R.id.failed);
		empty = findViewById(R.id.empty);

		loading.setVisibility(View.VISIBLE);
		goTo(R.id.tabItem1);
	}

	public void onTabItemClicked(View v) {
		goTo(v.getId());
	}

	/**
	 * Draws the bitmap through a 4x5 color matrix into a new bitmap of the same size and config,
	 * leaving the source unchanged.
	 */
	public Bitmap switchBitmapColor(Bitmap bitmap, float[] ColorMatrix) {
		Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		p.setColorFilter(new ColorMatrixColorFilter(ColorMatrix));
		c.drawBitmap(bitmap, new Matrix(), p);

		return b;
	}

	private void goTo(int ID) {
		// Selecting the already active tab does nothing, so it does not reload.
		if (ID != currentID) {
			if (currentID != -1) {
				LinearLayout v = (LinearLayout) findViewById(currentID);
				TextView tv = (TextView) v.findViewById(R.id.text);

				tv.setTextColor(Color.rgb(128, 128, 128));
			}

			LinearLayout v = (LinearLayout) findViewById(ID);
			TextView tv = (TextView) v.findViewById(R.id.text);
			// The new tab turns orange after the old one is greyed; an id outside the three tabs
			// is highlighted but loads nothing.
			tv.setTextColor(Color.rgb(255, 128, 0));

			currentID = ID;
			switch (ID) {
				case R.id.tabItem1:
					refresh(null);
					break;
				case R.id.tabItem2:
					refresh(null);
					break;
				case R.id.tabItem3:
					refresh(null);
					break;
				default:
					break;
			}

		}
	}

	public void refresh(View v) {
		// Tab 1, 2 and 3 map to status 0, 1 and 2; no page parameter is sent here.
		String url = EmarketApplication.serverRoot + "commodity/getcouponlist.ashx?c_id=" + EmarketApplication.getUserID();
		switch (currentID) {
			case R.id.tabItem1:
				url += "&status=0";
				break;
			case R.id.tabItem2:
				url += "&status=1";
				break;
			case R.id.tabItem3:
				url += "&status=2";
				break;
			default:
				break;
		}

		// Empties the list while loading so stale coupons from another tab are not shown.
		list.setAdapter(null);
		loading.setVisibility(View.VISIBLE);
		Refresh refresh = new Refresh();
		refresh.execute(url);
	}

	private void loadMore() {
		// Requests the page after pageIndex: after a refresh pageIndex is 0, so this asks for
		// page=1, and success moves it to 1 so the next call asks for page=2.
		String url = EmarketApplication.serverRoot + "commodity/getcouponlist.ashx?page=" + (pageIndex + 1) + "&c_id=" + EmarketApplication.getUserID();

		switch (currentID) {
			case R.id.tabItem1:
				url += "&status=0";
				break;
			case R.id.tabItem2:
				url += "&status=1";
				break;
			case R.id.tabItem3:
				url += "&status=2";
				break;
			default:
				break;
		}

		new LoadMore().execute(url);
	}

	private class Refresh extends GetData {

		@Override
		protected void onPreExecute() {
			failed.setVisibility(View.GONE);
			empty.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(Object result) {
			pullView.onHeaderRefreshComplete();
			loading.setVisibility(View.GONE);
			// Failure is shown by default and only hidden when the server answers Result 1, so
			// exceptions, bad JSON and other codes all leave it visible.
			failed.setVisibility(View.VISIBLE);

			if (!(result instanceof Exception)) {
				try {
					// GetData hands back either an Exception or the raw response bytes, decoded
					// here with the platform charset.
					JSONObject jsonObject = new JSONObject(new String((byte[]) result));

					if (jsonObject.getInt("Result") == 1) {
						failed.setVisibility(View.GONE);
						pageIndex = 0;
						JSONArray coupon = jsonObject.getJSONArray("Value");
						// Example: 10 items enable the footer, 7 disable it.
						pullView.setEnableFooter(coupon.length() == pageCount);

						if (coupon.length() == 0) {
							empty.setVisibility(View.VISIBLE);
						}

						CouponAdapter tempba = new CouponAdapter(CouponActivity.this, coupon);
						tempba.itemid = currentID;
						ba = tempba;
						list.setAdapter(ba);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class LoadMore extends GetData {

		@Override
		protected void onPostExecute(Object result) {
			// Always ends the footer animation, even when the request failed.
			pullView.onFooterRefreshComplete();

			if (!(result instanceof Exception)) {
				try {
					JSONObject jsonObject = new JSONObject(new String((byte[]) result));

					if (jsonObject.getInt("Result") == 1) {
						// Advanced only on success, so a failed load-more retries the same page
						// next time.
						pageIndex++;
						JSONArray coupon = jsonObject.getJSONArray("Value");
						pullView.setEnableFooter(coupon.length() == pageCount);

						// Casts the adapter created by Refresh and appends to it, keeping the rows
						// already shown.
						CouponAdapter tempba = (CouponAdapter) ba;
						tempba.itemid = currentID;
						tempba.add(coupon);
						ba = tempba;
						ba.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		loadMore();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refresh(null);
	}
}
