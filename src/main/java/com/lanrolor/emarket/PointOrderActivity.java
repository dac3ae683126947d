/*
 * Lists the signed-in user's point orders with pull-to-refresh paging. Refresh loads the first
 * page, resets pageIndex and installs a new PointOrderAdapter. LoadMore asks for page pageIndex +
 * 1 and appends the rows to that adapter. The footer (load more) is enabled only when a reply
 * holds exactly pageCount rows. The loading, failed and empty views are toggled around the first
 * load.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lanrolor.customcontrol.PullToRefreshView;
import com.lanrolor.network.GetData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointOrderActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener{
	private PullToRefreshView pullView;
	private ListView list;
	private View loading;
	private View failed;
	private View empty;
	/**
	 * Number of extra pages appended since the last refresh. Refresh sets it to 0, and each
	 * successful LoadMore adds 1.
	 */
	private int pageIndex = 0;
	/**
	 * Page size, used only to judge whether more pages may follow.
	 */
	private int pageCount = 10;
	private PointOrderAdapter poa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_order);
		pullView = (PullToRefreshView) findViewById(R.id.pullView);
		// The footer stays off until a first page arrives. It is only switched on in the success
		// branches, after Refresh has created poa.
		pullView.setEnableFooter(false);
		pullView.setOnHeaderRefreshListener(this);
		pullView.setOnFooterRefreshListener(this);
		list = (ListView) findViewById(R.id.list);
		loading = findViewById(R.id.loading);
		failed = findViewById(R.id.failed);
		empty = findViewById(R.id.empty);
		// Shown only here; Refresh hides it when any reply or failure comes back.
		loading.setVisibility(View.VISIBLE);
		refresh(null);
	}

	/**
	 * Takes a View so it can act as a click handler; the view is unused.
	 */
	public void refresh(View view) {
		Refresh r = new Refresh();
		r.execute("http://service.pointmall.example/pt/getorderlist.ashx?c_id=" + EmarketApplication.getUserID());
	}

	private void loadMore() {
		LoadMore lm = new LoadMore();
		lm.execute("http://service.pointmall.example/pt/getorderlist.ashx?c_id=" + EmarketApplication.getUserID()
				+ "&page=" + (pageIndex + 1));
	}


	private class LoadMore extends GetData {
		@Override
		protected void onPostExecute(Object result) {
			// The footer spinner is closed first, whatever the outcome.
			pullView.onFooterRefreshComplete();
			if (!(result instanceof Exception)) {

				try {
					byte[] r = (byte[]) result;
					JSONObject jsonObject = new JSONObject(new String(r));
					if (jsonObject.getInt("Result") == 1) {
						// Incremented only on success, so a failed load asks for the same page
						// next time.
						pageIndex++;
						JSONArray jsonArray = jsonObject.getJSONArray("Value");
						// A full page, for example 10 rows, keeps the footer on. A short one, for
						// example 7 rows, turns it off as the last page.
						pullView.setEnableFooter(jsonArray.length() == pageCount);
						poa.add(jsonArray);
						poa.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class Refresh extends GetData {
		@Override
		protected void onPreExecute() {
			// Clears leftover states from an earlier attempt before the new request runs.
			failed.setVisibility(View.GONE);
			empty.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(Object result) {
			pullView.onHeaderRefreshComplete();
			loading.setVisibility(View.GONE);
			// Shown by default and hidden only when Result is 1. A network error, bad JSON or any
			// other Result leaves it visible.
			failed.setVisibility(View.VISIBLE);
			if (!(result instanceof Exception)) {
				try {
					byte[] r = (byte[]) result;
					JSONObject jsonObject = new JSONObject(new String(r));
					if (jsonObject.getInt("Result") == 1) {
						failed.setVisibility(View.GONE);
						pageIndex = 0;
						JSONArray jsonArray = jsonObject.getJSONArray("Value");
						pullView.setEnableFooter(jsonArray.length() == pageCount);
						if (jsonArray.length() == 0) {
							empty.setVisibility(View.VISIBLE);
						}
						// A fresh adapter replaces the old one, so pages appended by LoadMore are
						// dropped.
						poa = new PointOrderAdapter(PointOrderActivity.this, jsonArray);
						list.setAdapter(poa);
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
