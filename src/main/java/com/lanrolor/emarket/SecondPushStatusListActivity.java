/*
 * Lists the logged-in user's own second-hand posts in a pull-to-refresh list. onCreate and header
 * pulls call refresh, whose Refresh task reloads the first page and installs a new adapter. Footer
 * pulls call loadMore, whose LoadMore task requests page pageIndex + 1 and appends the rows to
 * that adapter, so a successful refresh must come first. The footer is enabled only when the last
 * page came back full.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.lanrolor.adapter.SecondHandpushstatuslistAdpter;
import com.lanrolor.customcontrol.PullToRefreshView;
import com.lanrolor.customcontrol.PullToRefreshView.OnFooterRefreshListener;
import com.lanrolor.customcontrol.PullToRefreshView.OnHeaderRefreshListener;
import com.lanrolor.network.GetData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondPushStatusListActivity extends Activity implements
		OnHeaderRefreshListener, OnFooterRefreshListener {

	private PullToRefreshView pullView;
	private View loading;
	private View failed;
	private ListView list;
	private SecondHandpushstatuslistAdpter pa;
	private JSONArray jsonArray;
	/**
	 * pageIndex is the last page loaded. The refresh request sends no page parameter and resets it
	 * to 0, so the next loadMore asks for page 1.
	 */
	private int pageIndex = 0;
	/**
	 * A page with exactly 10 items enables the footer; 7 items means no more pages are expected.
	 */
	private int pageCount = 10;
	private View empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activtity_secondhand_statuslist);
		ButterKnife.inject(this);
		pullView = (PullToRefreshView) findViewById(R.id.pullView);
		// The footer stays off until the first page proves to be full.
		pullView.setEnableFooter(false);
		pullView.setOnHeaderRefreshListener(this);
		pullView.setOnFooterRefreshListener(this);
		list = (ListView) findViewById(R.id.list);
		loading = findViewById(R.id.loading);
		failed = findViewById(R.id.failed);
		empty = findViewById(R.id.empty);
		// The loading view stays up until Refresh finishes, whether or not it succeeds.
		loading.setVisibility(View.VISIBLE);
		refresh();
	}

	public void refresh() {
		try {
			new Refresh()
					.execute("https://service.emarket.example/"
							+ "SecondhandInfo/getUserSecondlist.ashx?usertoken="
							+ EmarketApplication.getUserToken());
		} catch (Exception e) {
			// An exception while starting the task is only printed, and the view state does not
			// change.
			e.printStackTrace();
		}
	}

	private void loadMore() {
		try {
			new LoadMore()
					.execute("https://service.emarket.example/"
							+ "SecondhandInfo/getUserSecondlist.ashx?page="
							+ (pageIndex + 1)
							+ "&usertoken="
							+ EmarketApplication.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		loadMore();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refresh();
	}

	private class LoadMore extends GetData {
		@Override
		protected void onPostExecute(Object result) {
			// The footer spinner is stopped first so it ends even when the load fails.
			pullView.onFooterRefreshComplete();
			if (result instanceof Exception) {

			} else if (result instanceof byte[]) {
				try {
					String json = new String((byte[]) result);
					JSONObject jsonObject = new JSONObject(json);
					int rev = jsonObject.getInt("Result");
					if (rev == 1) {
						// pageIndex advances only on success, so a failed load retries the same
						// page next time.
						pageIndex++;
						JSONArray array = jsonObject.getJSONArray("Value");
						pullView.setEnableFooter(array.length() == pageCount);
						pa.add(array);
						pa.notifyDataSetChanged();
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
			// Stale failure and empty views are hidden before each reload.
			failed.setVisibility(View.GONE);
			empty.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(Object result) {
			pullView.onHeaderRefreshComplete();
			loading.setVisibility(View.GONE);
			// The failure view is shown up front and hidden only when Result is 1. Exceptions,
			// JSON errors and any other Result leave it visible.
			failed.setVisibility(View.VISIBLE);
			if (result instanceof Exception) {

			} else if (result instanceof byte[]) {
				try {
					String json = new String((byte[]) result);
					JSONObject jsonObject = new JSONObject(json);
					int rev = jsonObject.getInt("Result");
					if (rev == 1) {
						failed.setVisibility(View.GONE);
						pageIndex = 0;
						JSONArray jsonArray = jsonObject.getJSONArray("Value");
						pullView.setEnableFooter(jsonArray.length() == pageCount);
						// For zero items the empty view shows, but an adapter is still set, which
						// clears earlier rows.
						if (jsonArray.length() == 0) {
							empty.setVisibility(View.VISIBLE);

						}
                         
						// The new adapter replaces the old one, discarding any pages appended by
						// loadMore.
						pa = new SecondHandpushstatuslistAdpter(
								SecondPushStatusListActivity.this,
								jsonArray);
						list.setAdapter(pa);

						list.setFocusable(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
