/*
 * Shows the user's orders in three tabs with pull-to-refresh paging. goTo recolours the old and
 * new tab, stores the new tab in currentID and calls refresh. refresh builds the order-list URL
 * with a status filter for tabs 2 and 3, clears the list and runs Refresh, which installs an
 * adapter matching the tab and resets pageIndex. Pulling the footer runs loadMore, which asks for
 * page pageIndex + 1 and has LoadMore append it to the same adapter. currentID, pageIndex and ba
 * are shared across these paths, so appending relies on Refresh having set ba for the current tab.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrolor.customcontrol.PullToRefreshView;
import com.lanrolor.network.GetData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	
	/**
	 * Number of the last page loaded. Refresh resets it to 0, and each successful LoadMore adds
	 * one.
	 */
	private int pageIndex = 0;
	/**
	 * Expected page size. A page of exactly this many rows enables the footer, and a shorter one
	 * disables it: for example, 10 rows keep paging on, while 7 turn it off.
	 */
	private int pageCount = 10;
	
	/**
	 * -1 means no tab is selected yet, so the first goTo skips recolouring a previous tab.
	 */
	private int currentID = -1;
	
	private ListView list;
	private BaseAdapter ba;

	private View loading;
	private View failed;
	private View empty;
	
	private PullToRefreshView pullView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		
		pullView = (PullToRefreshView)findViewById(R.id.pullView);
		// Footer paging stays off until a reply returns a full page.
		pullView.setEnableFooter(false);
		pullView.setOnHeaderRefreshListener(this);
		pullView.setOnFooterRefreshListener(this);
		
		list = (ListView)findViewById(R.id.list);
		loading = findViewById(R.id.loading);
		failed = findViewById(R.id.failed);
		empty = findViewById(R.id.empty);
		
		loading.setVisibility(View.VISIBLE);
		
		// A nonzero "currentID" extra opens on the second tab, which uses status=0; zero or a
		// missing extra opens the first tab.
		int cid = getIntent().getIntExtra("currentID", 0);		
		if (cid != 0)
			goTo(R.id.tabItem2);
		else 
			goTo(R.id.tabItem1);
		
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		loadMore();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refresh(null);
	}	
	
	public void onTabItemClicked(View v)
	{
		goTo(v.getId());
	}
	
	/**
	 * Draws bitmap onto a new bitmap of the same size and config through a 4x5 ColorMatrix. Each
	 * output channel is its row's dot product with (R,G,B,A) plus the fifth column. With the grey
	 * matrix, red, green and blue all become 128 and alpha is copied from the source.
	 */
	public Bitmap switchBitmapColor(Bitmap bitmap, float []colors) {
	    Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
	    Canvas canvas = new Canvas(bmp);
	    
	    Paint paint = new Paint();
	    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colors);
	    paint.setColorFilter(filter);
	    canvas.drawBitmap(bitmap, new Matrix(), paint);    
	    return bmp;
	}
	
	private void goTo(int id)
	{
		// Clicking the current tab again does nothing: it neither recolours nor reloads.
		if (id != currentID)
		{
			if (currentID != -1)
			{
				LinearLayout ll = (LinearLayout)findViewById(currentID);
				ImageView iv = (ImageView)ll.findViewById(R.id.image);
				// The cast assumes the tab icon is a BitmapDrawable. After the first recolour it
				// holds the bitmap set by setImageBitmap.
				Bitmap bitmap = ((BitmapDrawable)iv.getDrawable()).getBitmap();
				
				// repaint the previous tab's icon grey, keeping its alpha
				Bitmap b = switchBitmapColor(bitmap,
					new float[]{0,0,0,0,128,
								0,0,0,0,128,
								0,0,0,0,128,
								0,0,0,1,0});
				
				iv.setImageBitmap(b);
				
				TextView tv = (TextView)ll.findViewById(R.id.text);
				tv.setTextColor(Color.rgb(128, 128, 128));
			}
			
			LinearLayout ll = (LinearLayout)findViewById(id);
			ImageView iv = (ImageView)ll.findViewById(R.id.image);
			Bitmap bitmap = ((BitmapDrawable)iv.getDrawable()).getBitmap();
			
			// repaint the selected tab's icon orange, keeping its alpha
			Bitmap b = switchBitmapColor(bitmap,
				new float[]{0,0,0,0,255,
							0,0,0,0,128,
							0,0,0,0,0,
							0,0,0,1,0});
			
			iv.setImageBitmap(b);

			TextView tv = (TextView)ll.findViewById(R.id.text);
			tv.setTextColor(Color.rgb(255, 128, 0));
						
			// currentID must be set before refresh, because refresh and both tasks choose the URL
			// filter and the adapter type from it.
			currentID = id;
			
			switch (id)
			{
			case R.id.tabItem1:
				refresh(null);
				break;
			case R.id.tabItem2:
				refresh(null);
				break;
			case R.id.tabItem3:
				refresh(null);
				break;
			}			
		}		
	}
	
	public void refresh(View v)
	{		
		// The first tab sends no status filter, and no page parameter is sent here.
		String url = "https://api.store.example/commodity/getorderlist.ashx?c_id=" + EmarketApplication.getUserID();
		switch (currentID)
		{
		case R.id.tabItem2:
			url += "&status=0";
			break;
		case R.id.tabItem3:
			url += "&status=4";
			break;
		}
		
		// Clearing the adapter hides the old rows while the loading view shows; ba still refers to
		// the old adapter until Refresh replaces it.
		list.setAdapter(null);
		loading.setVisibility(View.VISIBLE);
		new Refresh().execute(url);
	}
	
	private void loadMore()
	{
		// Asks for the page after pageIndex. pageIndex advances only on a successful reply, so a
		// failed load requests the same page next time.
		String url = "https://api.store.example/commodity/getorderlist.ashx?page=" + (pageIndex + 1)
				+ "&c_id=" + EmarketApplication.getUserID();
		switch (currentID)
		{
		case R.id.tabItem2:
			url += "&status=0";
			break;
		case R.id.tabItem3:
			url += "&status=4";
			break;
		}
		new LoadMore().execute(url);
	}
	
	public void Copy(View v)
	{
		android.content.ClipboardManager cmb = (android.content.ClipboardManager) 
				getSystemService(Context.CLIPBOARD_SERVICE);
		// Copies a fixed string chosen by the tapped view's id. The toast shows for every id, even
		// one that matches no case.
		switch (v.getId())
		{
		case R.id.card1:
			cmb.setText("13800000000");
			break;
		case R.id.card2:
			cmb.setText("6200000000000000001");
			break;
		case R.id.card3:
			cmb.setText("6200000000000002");
			break;
		case R.id.card4:
			cmb.setText("6200000000000000003");
			break;
		case R.id.card5:
			cmb.setText("6200000000000000004");
			break;
		}
		
		Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
	}
	
	private class LoadMore extends GetData
	{
		// the tab this page was asked for: a reply after a tab switch is dropped
		private final int tab = currentID;
		@Override
		protected void onPostExecute(Object result) {
			pullView.onFooterRefreshComplete();
			if (tab != currentID) return;
			
			// Errors and any Result other than 1 leave the list and pageIndex unchanged.
			if (!(result instanceof Exception))
			{
				try {
					JSONObject jo = null;

					jo = new JSONObject(new String((byte [])result));
					int Result = jo.getInt("Result");
					if (Result == 1)
					{
						pageIndex++;
						JSONArray jf = jo.getJSONArray("Value");

						// The footer stays enabled only while full pages keep arriving.
						pullView.setEnableFooter(jf.length() == pageCount);						
						
						// Each cast relies on ba being the adapter type that Refresh created for
						// the current tab.
						switch (currentID)
						{
						case R.id.tabItem1:
							((OrderAllAdapter)ba).add(jf);
							break;
						case R.id.tabItem2:
							((OrderPayAdapter)ba).add(jf);
							break;
						case R.id.tabItem3:
							((OrderReceiveAdapter)ba).add(jf);
							break;
						}
						ba.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}		
	}
	
	private class Refresh extends GetData
	{
		@Override
		protected void onPreExecute() {
			failed.setVisibility(View.GONE);
			empty.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(Object result) {
			pullView.onHeaderRefreshComplete();
			
			loading.setVisibility(View.GONE);
			// The failure view is shown by default and hidden only on Result 1, so exceptions,
			// other Results and JSON errors all leave it visible.
			failed.setVisibility(View.VISIBLE);
			
			if (!(result instanceof Exception))
			{
				try {
					JSONObject jo = null;

					jo = new JSONObject(new String((byte [])result));
					int Result = jo.getInt("Result");
					if (Result == 1)
					{
						failed.setVisibility(View.GONE);
						
						pageIndex = 0;						
						JSONArray jf = jo.getJSONArray("Value");

						pullView.setEnableFooter(jf.length() == pageCount);
						
						// An empty first page shows the empty view and still installs an empty
						// adapter.
						if (jf.length() == 0) empty.setVisibility(View.VISIBLE);
						
						switch (currentID)
						{
						case R.id.tabItem1:
							ba = new OrderAllAdapter(OrderActivity.this, jf);
							list.setAdapter(ba);
							break;
						case R.id.tabItem2:
							ba = new OrderPayAdapter(OrderActivity.this, jf);
							list.setAdapter(ba);
							break;
						case R.id.tabItem3:
							ba = new OrderReceiveAdapter(OrderActivity.this, jf);
							list.setAdapter(ba);
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}		
	}
}
