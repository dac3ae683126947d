/*
 * Shows the user's messages as a paged list that reloads when pulled down and loads the next page
 * when pulled up. Each request runs through a LoadList task, whose onPostExecute merges the
 * returned "Value" array into items. Page 0 replaces the list and later pages append to it.
 * pageIndex only moves forward after a successful response. The footer is enabled only while the
 * last page came back full.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lanrolor.adapter.InfosAdapter;
import com.lanrolor.customcontrol.PullToRefreshView;
import com.lanrolor.network.PostData;
import com.lanrolor.util.SetBadgeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	
	private PullToRefreshView pullView;
	private ListView list;
	private View loading,failed,empty;
	private int mode;
	
	/**
	 * pageIndex is the last page merged into items. pageCount is the full-page size: 10 rows
	 * enable the footer, 7 disable it.
	 */
	private int pageIndex = 0;
	private int pageCount = 10;	
	private JSONArray items = new JSONArray();//已显示的消息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		pullView = (PullToRefreshView)findViewById(R.id.pullView);
		// The footer stays off until a response proves that a full page exists.
		pullView.setEnableFooter(false);
		
		pullView.onFooterRefreshComplete();
		pullView.setOnHeaderRefreshListener(this);
		pullView.setOnFooterRefreshListener(this);
		
		list = (ListView)findViewById(R.id.list);
		loading = findViewById(R.id.loading);
		failed = findViewById(R.id.failed);
		empty = findViewById(R.id.empty);
		
		// When the screen is opened with the "receiver" flag, it clears the app's counter and
		// launcher badge and cancels the notification posted with id 9999.
		Boolean receiver=this.getIntent().getBooleanExtra("receiver", false); 
		if(receiver){
			NotificationManager mNotificationManager = (NotificationManager)   
			        getSystemService(Context.NOTIFICATION_SERVICE);  
					EmarketApplication.count = 0;
					SetBadgeView.setBadgeCount(this.getApplicationContext(), 0);
			mNotificationManager.cancel(9999); 
		}
		
	    new LoadList().execute("http://service.shop.example/pt/getinfolist.ashx");
	}
	
	public void reload(View sender){
		new LoadList().execute("http://service.shop.example/pt/getinfolist.ashx?id="+getSharedPreferences("User",MODE_PRIVATE).getString("id", ""));
	}
	
	/**
	 * Requests the page after pageIndex. Because pageIndex is only updated on success, a failed
	 * request asks for the same page again next time.
	 */
	private void loadMore(){
	    try {
			LoadList more = new LoadList();
			more.page = pageIndex + 1;
			more.execute("http://service.shop.example/pt/getinfolist.ashx?page="+more.page); 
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
		reload(null);
	}
	
	private class LoadList extends PostData{
		/**
		 * Defaults to 0, which makes onPostExecute discard the items already shown.
		 */
		private int page;
		
		@Override
		protected void onPreExecute() {
			failed.setVisibility(View.GONE);
			empty.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(Object result) {
			loading.setVisibility(View.GONE);
			// failed is shown first and hidden only when Result is 1, so an exception, a non-1
			// Result or bad JSON all leave it visible.
			failed.setVisibility(View.VISIBLE);
			pullView.onFooterRefreshComplete();
			pullView.onHeaderRefreshComplete();
			if(!(result instanceof Exception)){
				try{
					JSONObject object = new JSONObject((String)result);
					if(object.getInt("Result") == 1){
						failed.setVisibility(View.GONE);
						loading.setVisibility(View.GONE);
						empty.setVisibility(View.GONE);
						JSONArray array = object.getJSONArray("Value");
						pullView.setEnableFooter(array.length() == pageCount);
						// For example, page 0 with 10 rows followed by page 1 with 4 rows gives 14
						// items, and the footer is switched off.
						if(page == 0) items = new JSONArray();
						pageIndex = page;
						for(int i = 0; i < array.length(); i++) items.put(array.get(i));
						if(items.length() == 0){
							empty.setVisibility(View.VISIBLE);
						}else{
							// A new adapter is built over the whole accumulated array on every
							// successful load.
							InfosAdapter aa = new InfosAdapter(InfoActivity.this,items);
							list.setAdapter(aa);
							aa.notifyDataSetChanged();
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}
	}
	
}
