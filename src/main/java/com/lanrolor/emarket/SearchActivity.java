/*
 * Searches commodities by keyword and shows them in a pull-to-refresh list, ten per page. A header
 * pull, the search button or a key passed as an intent extra fetch the first page through Refresh,
 * which replaces the adapter and resets pageIndex; a footer pull fetches the next page through
 * LoadMore, which appends to the same adapter. The footer is enabled only when the last page
 * returned exactly pageCount items, so a short page ends paging.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolor.adapter.ShoplistAdapter;
import com.lanrolor.customcontrol.PullToRefreshView;
import com.lanrolor.network.GetData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private EditText key;
	private PullToRefreshView pullView;
	private ListView list;
	private TextView failed, empty;
	private ShoplistAdapter sa;
	/**
	 * pageIndex is the last loaded page, 0 for the first; pageCount is compared with each returned
	 * page's size to decide whether the footer stays enabled.
	 */
	private int pageIndex = 0,
		pageCount = 10;//每页显示数量
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		this.key = (EditText) this.findViewById(R.id.key);
		this.pullView = (PullToRefreshView) this.findViewById(R.id.pullView);
		// Footer stays off until a first page arrives, so paging starts only after Refresh has
		// built sa.
		this.pullView.setEnableFooter(false);
		this.pullView.setOnHeaderRefreshListener(this);
		this.pullView.setOnFooterRefreshListener(this);

		this.list = (ListView) this.findViewById(R.id.list);
		this.failed = (TextView) this.findViewById(R.id.failed);
		this.empty = (TextView) this.findViewById(R.id.empty);

		// A non-empty key extra fills the field and starts a search immediately.
		if(this.getIntent().getStringExtra("key") != null && !this.getIntent().getStringExtra("key").equals(""))
		{
			this.key.setText(this.getIntent().getStringExtra("key").toString());
			this.refresh(null);
		}
	}
	
	public void search(View v)
	{
		// An empty keyword does nothing; otherwise the soft keyboard is hidden before searching.
		if(this.key.getText().toString().length() == 0)
			return;
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(this.key.getWindowToken(), 0); 
		this.refresh(null);
	}
	
	/*刷新数据*/
	public void refresh(View v)
	{
		try {
			// The keyword is URL-encoded as UTF-8 and no page parameter is sent; an encoding
			// failure silently skips the request.
			new Refresh().execute(EmarketApplication.serverRoot + "commodity/search.ashx?key=" + URLEncoder.encode(this.key.getText().toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	/*加载更多*/
	private void loadMore()
	{
		try {
			// Requests page pageIndex + 1, for example page 1 after the first page and page 2
			// after one load more; pageIndex only advances when that page succeeds.
			new LoadMore().execute(EmarketApplication.serverRoot + "commodity/search.ashx?key=" + URLEncoder.encode(this.key.getText().toString(), "UTF-8") + "&page=" + (this.pageIndex + 1));
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	/*下拉刷新回调*/
	public void onHeaderRefresh(PullToRefreshView view) {
		this.refresh(null);
	}

	/*上拉刷新回调*/
	public void onFooterRefresh(PullToRefreshView view) {
		this.loadMore();
	}
	
	/*获取数据*/
	private class Refresh extends GetData
	{
		public Refresh()
		{
			super();
		}
		
		protected void onPreExecute()
		{
			// Both messages are hidden while loading so a previous state does not linger.
			SearchActivity.this.failed.setVisibility(View.GONE);
			SearchActivity.this.empty.setVisibility(View.GONE);
		}
		
		protected void onPostExecute(Object result)
		{
			SearchActivity.this.pullView.onHeaderRefreshComplete();
			// failed is shown by default and cleared only on Result 1, so exceptions and other
			// Result values leave it visible.
			SearchActivity.this.failed.setVisibility(View.VISIBLE);
			if(result instanceof Exception)
			{
				return;
			}
			try {
				JSONObject jo = new JSONObject( new String( (byte[])result ));
				if(jo.getInt("Result") == 1)
				{
					SearchActivity.this.failed.setVisibility(View.GONE);
					SearchActivity.this.pageIndex = 0;
					
					JSONArray data = jo.getJSONArray("Value");
					if(data.length() == 0)
						SearchActivity.this.empty.setVisibility(View.VISIBLE);
					// For example, 10 items with pageCount 10 enables the footer, while 7 items
					// disables it.
					SearchActivity.this.pullView.setEnableFooter(data.length() == SearchActivity.this.pageCount);
					// A new adapter replaces any earlier results and also serves as the item click
					// listener.
					SearchActivity.this.sa = new ShoplistAdapter(SearchActivity.this, data);
					SearchActivity.this.list.setAdapter(SearchActivity.this.sa);
					SearchActivity.this.list.setOnItemClickListener(sa);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private class LoadMore extends GetData
	{
		public LoadMore()
		{
			super();
		}
		protected void onPostExecute(Object result)
		{
			SearchActivity.this.pullView.onFooterRefreshComplete();
			if(result instanceof Exception)
			{
				return;
			}
			// Results that are not byte arrays are ignored.
			if(result instanceof byte[])
			{
				try {
					JSONObject jo = new JSONObject( new String( (byte[])result ));
					if(jo.getInt("Result") == 1)
					{
						SearchActivity.this.pageIndex ++;
						JSONArray data = jo.getJSONArray("Value");
						// Same rule as Refresh: only an exactly full page keeps the footer
						// enabled.
						SearchActivity.this.pullView.setEnableFooter(data.length() == SearchActivity.this.pageCount );
						SearchActivity.this.sa.add(data);
						// Appended items appear once the adapter is notified.
						SearchActivity.this.sa.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
