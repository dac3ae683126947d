/*
 * Shows a pull-to-refresh list of point-exchange items filtered by shop type, payment method and
 * sort order. The filters live in typetagString and in the tags of rlpay and rlstore. Each
 * selection handler changes one filter and calls refresh, which builds a query from all three and
 * starts a Refresh task. Refresh replaces the adapter with the first page and resets pageIndex.
 * The footer pull runs LoadMore, which asks for page pageIndex + 1 and appends the results to the
 * same adapter. ButterKnife.inject must run before SetType, because SetType walks clicktype.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lanrolor.customcontrol.PullToRefreshView;
import com.lanrolor.network.GetData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	@InjectView(R.id.rlstore)
	RelativeLayout rlstore;
	@InjectView(R.id.clicktype)
	LinearLayout clicktype;
	@InjectView(R.id.txtpay)
	TextView txtpay;
	@InjectView(R.id.rlpay)
	RelativeLayout rlpay;
	@InjectView(R.id.txtstore)
	TextView txtstore;
	private PullToRefreshView pullView;
	private ListView list;
	private View loading, failed, empty;
	private PointAdapter pa;
	/**
	 * This starts as "0" and is compared with the tags of the TextViews inside clicktype to choose
	 * the highlighted one.
	 */
	private String typetagString = "0";
	/**
	 * pageIndex counts pages appended after the first. pageCount is the expected page size: a
	 * response with exactly 10 items keeps the footer enabled.
	 */
	private int pageIndex = 0, pageCount = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_point);
		ButterKnife.inject(this);
		pullView = (PullToRefreshView) findViewById(R.id.pullView);
		// The footer stays off until a Refresh returns a full page.
		pullView.setEnableFooter(false);
		pullView.setOnHeaderRefreshListener(this);
		pullView.setOnFooterRefreshListener(this);

		list = (ListView) findViewById(R.id.list);
		loading = findViewById(R.id.loading);
		failed = findViewById(R.id.failed);
		empty = findViewById(R.id.empty);

		loading.setVisibility(View.VISIBLE);
		// SetType already calls refresh, so this start-up sequence issues the same query twice.
		SetType("0");
		refresh();
	}

	@OnClick({ R.id.type01, R.id.type02, R.id.type03, R.id.type04,
			R.id.type06, R.id.type07, R.id.type08, R.id.type09 })
	public void butType(View view) {
		// The tag is set in the layout and becomes the shop-type value in the query.
		SetType(view.getTag().toString());
	}

	/**
	 * 选择兑换方式
	 * 
	 * @param sender
	 */
	@OnClick(R.id.txtpay)
	public void openSort(View sender) {

		final String[] params = { "任意方式", "积分兑换", "金额＋积分", "以上2种" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(params, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				txtpay.setText(params[which]);
				// Choice 0 clears the method filter. Any other choice stores its index minus one,
				// so choice 2 stores "1".
				if (which == 0) {
					rlpay.setTag("");
				} else {
					rlpay.setTag((which - 1) + "");
				}

				// Refresh's onPostExecute hides the loading view again.
				loading.setVisibility(View.VISIBLE);
				refresh();
			}
		});
		builder.show();
	}
	
	/**
	 * 选择排序方式
	 * 
	 * @param sender
	 */
	@OnClick(R.id.rlstore)
	public void openrlstore(View sender) {		
		final String[] params = { "默认排序", "发布时间升序", "积分降序", "积分升序", "兑换金额积分降序", "兑换金额降序" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(params, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				txtstore.setText(params[which]);
				if (which == 0) {
					// Choice 0 stores the Integer 0 and the others store strings, but both print
					// the same in the query. For example, choice 3 gives sort=3.
					rlstore.setTag(0);
				} else {
					rlstore.setTag((which) + "");
				}

				loading.setVisibility(View.VISIBLE);
				refresh();
			}
		});
		builder.show();
	}
	

	public void SetType(String typetag) {
		typetagString = typetag;
		// Each child of clicktype must be a LinearLayout whose children are all tagged TextViews,
		// or the casts and getTag calls throw.
		int childCount = clicktype.getChildCount();
		if (childCount > 0) {

			for (int i = 0; i < clicktype.getChildCount(); i++) {
				LinearLayout outLayout = (LinearLayout) clicktype.getChildAt(i);
				if (outLayout.getChildCount() > 0) {
					for (int k = 0; k < outLayout.getChildCount(); k++) {
						TextView texttype = (TextView) outLayout.getChildAt(k);
						// The matching view gets white text and the pointtypeblueico background;
						// every other view gets black text and bghtype.
						if (texttype.getTag().toString()
								.equals(typetagString)) {

							texttype.setTextColor(Color.parseColor("#ffffff"));
							texttype.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.pointtypeblueico));
						} else {
							texttype.setTextColor(Color.parseColor("#000000"));
							texttype.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.bghtype));
						}
					}
				}
			}
		}
		// Every type tap therefore reloads the list from the first page.
		refresh();

	}

	private void refresh() {
		// Filter values are concatenated as they are, so a null tag becomes the text null in the
		// query.
		new Refresh()
				.execute(new String[] { "http://service.emarket.example/pt/getlist.ashx?version=2&shoptype="
						+ typetagString
						+ "&bymethod="
						+ rlpay.getTag()
						+ "&sort=" + rlstore.getTag() });
	}

	private void loadMore() {
		// After a Refresh, pageIndex is 0, so the first LoadMore asks for page 1 and the next one
		// asks for page 2 only if page 1 succeeded.
		new LoadMore()
				.execute(new String[] { "http://service.emarket.example/pt/getlist.ashx?page="
						+ (pageIndex + 1)
						+ "&version=2&shoptype="
						+ typetagString
						+ "&bymethod="
						+ rlpay.getTag()
						+ "&sort=" + rlstore.getTag() });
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
			// The footer spinner is ended before the result is examined, so it stops on every
			// outcome.
			pullView.onFooterRefreshComplete();
			if (!(result instanceof Exception)) {
				if (result instanceof byte[]) {
					try {
						JSONObject json = new JSONObject(new String(
								(byte[]) result));
						int flag = json.getInt("Result");
						if (flag == 1) {
							// pageIndex advances only when Result is 1, so a failed request asks
							// for the same page again on the next pull.
							pageIndex++;
							JSONArray newItems = json.getJSONArray("Value");
							// A full page of 10 items keeps the footer on; a page of 7 turns it
							// off.
							pullView.setEnableFooter(newItems.length() == pageCount ? true
									: false);
							// pa is not null here because the footer is only enabled after a
							// successful Refresh, which creates it.
							pa.add(newItems);
							pa.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private class Refresh extends GetData {
		@Override
		protected void onPreExecute() {
			// failed and empty are hidden before the request; loading is shown by the callers.
			failed.setVisibility(View.GONE);
			empty.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(Object result) {
			pullView.onHeaderRefreshComplete();
			loading.setVisibility(View.GONE);
			// failed is shown first and hidden only when Result is 1. An exception, a result that
			// is not bytes, a parse error or any other Result value leaves it visible with the old
			// list kept.
			failed.setVisibility(View.VISIBLE);
			if (!(result instanceof Exception)) {
				if (result instanceof byte[]) {
					try {
						JSONObject json = new JSONObject(new String(
								(byte[]) result));
						int flag = json.getInt("Result");
						if (flag == 1) {
							failed.setVisibility(View.GONE);
							// Resetting pageIndex makes the next LoadMore request page 1.
							pageIndex = 0;
							JSONArray array = json.getJSONArray("Value");
							pullView.setEnableFooter(array.length() == pageCount ? true
									: false);
							if (array.length() == 0) {
								// empty is shown only for a zero-length array; a short but
								// non-empty page just disables the footer.
								empty.setVisibility(View.VISIBLE);
							}
							// A new adapter is built on every successful refresh, so earlier
							// appended pages are dropped rather than merged.
							pa = new PointAdapter(PointActivity.this, array);
							list.setAdapter(pa);
							list.setOnItemClickListener(pa);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
