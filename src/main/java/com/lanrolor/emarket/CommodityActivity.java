/*
 * Shows a product list filtered by category, attribute, shipping origin and sort order, and loads
 * it page by page from the server. Each filter lives in a view's tag (`type`, `model`, `sort`) or
 * in `tagString`, and `refresh` and `loadMore` read those tags to build the query string. The
 * filter pop-ups, the sort dialog and the category buttons write new tag values and then call
 * `refresh`. The async tasks' `onPostExecute` callbacks write the JSON results into the list
 * adapter, the pop-up data and the address lists on the UI thread.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolor.Bean.Area;
import com.lanrolor.customcontrol.PullToRefreshView;
import com.lanrolor.network.GetData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommodityActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Header pull triggers a full reload and footer pull loads the next page. The footer stays
	 * disabled until a load returns a full page.
	 */
	private PullToRefreshView pullView;
	/**
	 * Containers whose tags hold the current attribute string, area code and sort index; `refresh`
	 * and `loadMore` read these tags when building the request.
	 */
	private RelativeLayout type, model, sort;

	private ListView list;

	private CommodityAdapter ca;

	private View loading, failed, empty;

	/**
	 * `pageIndex` is the last page successfully loaded. `pageCount` is the expected page size: a
	 * result shorter than it means there are no further pages.
	 */
	private int pageIndex = 0, pageCount = 10;
	
	/**
	 * Holds rows of category `TextView`s, each tagged with its category number; `SetType`
	 * highlights them by matching that tag.
	 */
	private LinearLayout clicktype;
	private TextView type01,type02,type03,type04,type05,type06,type07,type08;
	private int typeInt = 0;

	private AttrMenuPopWindow attrMenuPopWindow = null;

	private CascadingMenuPopWindow cascadingMenuPopWindow = null;

	/**
	 * Filled by `loadAddress`: `allAddressList` gets every area, `provinceList` only top-level
	 * ones (fid 0). Both start with a "不限" entry.
	 */
	ArrayList<Area> provinceList = new ArrayList<Area>();
	ArrayList<Area> allAddressList = new ArrayList<Area>();
	
	private JSONArray skuarray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity);

		pullView = (PullToRefreshView) findViewById(R.id.pullView);
		// The footer stays off until a `Refresh` result shows a full page, so `loadMore` cannot
		// run before `ca` exists.
		pullView.setEnableFooter(false);
		pullView.setOnHeaderRefreshListener(this);
		pullView.setOnFooterRefreshListener(this);

		type = (RelativeLayout) findViewById(R.id.type);
		clicktype = (LinearLayout) findViewById(R.id.clicktype);
		model = (RelativeLayout) findViewById(R.id.model);
		sort = (RelativeLayout) findViewById(R.id.sort);

		list = (ListView) findViewById(R.id.list);

		loading = findViewById(R.id.loading);
		failed = findViewById(R.id.failed);
		empty = findViewById(R.id.empty);

		// Initial category comes from the launching intent; 0 when absent.
		typeInt = getIntent().getIntExtra("type", 0);
		
		type01 = (TextView) findViewById(R.id.type01);
		type02 = (TextView) findViewById(R.id.type02);
		type03 = (TextView) findViewById(R.id.type03);
		type04 = (TextView) findViewById(R.id.type04);
		type05 = (TextView) findViewById(R.id.type05);
		type06 = (TextView) findViewById(R.id.type06);
		type07 = (TextView) findViewById(R.id.type07);
		type08 = (TextView) findViewById(R.id.type08);

		type01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				clickrefresh(v);
			}
		});
		
		type01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				clickrefresh(v);
			}
		});
		
		type02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				clickrefresh(v);
			}
		});
		
		type03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				clickrefresh(v);
			}
		});
		
		type04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				clickrefresh(v);
			}
		});
		
		type05.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				clickrefresh(v);
			}
		});
		
		type06.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				clickrefresh(v);
			}
		});
		
		type07.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				clickrefresh(v);
			}
		});
		
		type08.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				clickrefresh(v);
			}
		});
		// Addresses load in the background, so the origin pop-up sees only what has arrived when
		// it is first opened.
		loadAddress();
		SetType(String.valueOf(typeInt));
		
		tagString = String.valueOf(typeInt);
		// The `type` and `model` views must already carry tags here, since `refresh` calls
		// `toString` on them.
		refresh(null);
	}

	/**
	 * Maps a category number 1 to 8 to its label and sets it as the `type` tag. Any other value
	 * leaves the view unchanged.
	 */
	public void SetlistType(int typeInt){
		
		switch(typeInt){
			case 1:
				((TextView) type.findViewById(R.id.text)).setText("膜/筒套");
				type.setTag("1");
				break;
			case 2:
				((TextView) type.findViewById(R.id.text)).setText("筒子");
				type.setTag("2");
				break;
			case 3:
				((TextView) type.findViewById(R.id.text)).setText("勺子");
				type.setTag("3");
				break;
			case 4:
				((TextView) type.findViewById(R.id.text)).setText("浸泡粉");
				type.setTag("4");
				break;
			case 5:
				((TextView) type.findViewById(R.id.text)).setText("钢化玻璃杯");
				type.setTag("5");
				break;
			case 6:
				((TextView) type.findViewById(R.id.text)).setText("消毒餐具");
				type.setTag("6");
				break;
			case 7:
				((TextView) type.findViewById(R.id.text)).setText("周转箱");
				type.setTag("7");
				break;
			case 8:
				((TextView) type.findViewById(R.id.text)).setText("餐消设备");
				type.setTag("8");
				break;
			default:
				break;
			
		}
	}

	public void search(View v) {
		startActivity(new Intent(this, SearchActivity.class));
	}

	public void openType(View v) {
		try {
			// The server returns the attribute list and sku data for the current category;
			// `loadAttr` then opens or toggles the pop-up.
			new loadAttr().execute("http://service.shop.example/commodity/GetAttrList.ashx?&type="+tagString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openModel(View v) {
		showPopMenu();
	}

	public void openSort(View v) {
		// The index of each label is the sort code sent to the server, e.g. "单价降序" at index 2
		// gives sort=2. Index 0 sends an empty value.
		final String[] params = new String[] { "默认排序", "单价升序", "单价降序", "销量升序", "销量降序" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(params, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// id is the index position of the selected item
				((TextView) sort.findViewById(R.id.text)).setText(params[id]);

				if (id == 0) {
					sort.setTag("");
				} else {
					sort.setTag(String.valueOf(id));
				}

				loading.setVisibility(View.VISIBLE);
				refresh(null);
			}
		}).show();

	}
	
	private String tagString;
	
	/**
	 * Reloads from the first page using all current filters. The request carries no page number;
	 * `Refresh` resets `pageIndex` to 0 on success.
	 */
	public void refresh(View v) {
		try {
			new Refresh().execute("http://service.shop.example/commodity/getlist.ashx?type="+tagString+"&atts="
					+ type.getTag().toString() + "&model=" + URLEncoder.encode(model.getTag().toString(), "utf-8") + "&sort=" + sort.getTag());
			Log.e("url", "http://service.shop.example/commodity/getlist.ashx?type="+tagString+"&atts="
					+ type.getTag().toString() + "&model=" + URLEncoder.encode(model.getTag().toString(), "utf-8") + "&sort=" + sort.getTag());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Choosing a category clears any selected attributes, since they belong to the previous
	 * category. The new category is read from the clicked view's tag.
	 */
	public void clickrefresh(View v) {
		type.setTag("");
		((TextView) type.findViewById(R.id.text)).setText("不限属性");
		tagString = v.getTag().toString();
		SetType(tagString);
		refresh(null);
	}
	
	
	/**
	 * Walks two levels of `clicktype` children; every grandchild must be a tagged `TextView`. The
	 * one whose tag equals the category gets the selected background, the rest get the normal one.
	 * An open attribute pop-up is closed because its attributes belong to the old category.
	 */
	public void SetType(String type){
		tagString = type;
		
		int i = clicktype.getChildCount();
		if(i>0){
			for(int j=0;j<clicktype.getChildCount();j++){
				LinearLayout outLayout = (LinearLayout) clicktype.getChildAt(j);
				if (outLayout.getChildCount() > 0) {
					for (int k = 0; k < outLayout.getChildCount(); k++) {
						TextView texttype = (TextView) outLayout.getChildAt(k);
						if(texttype.getTag().toString() .equals(tagString)){
							texttype.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgctype));
						}else{
							texttype.setBackgroundDrawable(getResources().getDrawable(R.drawable.bghtype));
						}
					}
				}
			}
		}
		
		if(attrMenuPopWindow!=null && attrMenuPopWindow.isShowing()){
			attrMenuPopWindow.dismiss();
		}
	}
	
	
	private void loadMore() {
		try {
			// Requests page `pageIndex + 1` with the same filters. `pageIndex` only advances when
			// the response succeeds, so a failed load retries the same page.
			new LoadMore().execute("http://service.shop.example/commodity/getlist.ashx?page=" + (pageIndex + 1)+"&type="+tagString + "&atts="
					+ type.getTag().toString() + "&model=" + URLEncoder.encode(model.getTag().toString(), "utf-8") + "&sort=" + sort.getTag());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void loadAddress() {
		try {
			new loadAddress().execute("http://service.shop.example/commodity/GetBaseCountryAddress.ashx");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private JSONArray listarray;

	/**
	 * Parses the attribute response. When Result is not 1, `listarray` and `skuarray` keep their
	 * earlier values and the pop-up is still shown with them.
	 */
	private class loadAttr extends GetData {

		@Override
		protected void onPostExecute(Object result) {
			if (!(result instanceof Exception)) {
				try {
					JSONObject object = new JSONObject(new String((byte[]) result));
					if (object.getInt("Result") == 1) {
						listarray = object.getJSONArray("Value");
						skuarray = object.getJSONArray("skuJson");
					}

					showPopAttr(listarray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
	

	/**
	 * Turns the pop-up's selection map into the `type` tag and reloads. Values are joined in the
	 * map's iteration order, e.g. values 12 and 15 give "12v15". An empty map gives "" and the
	 * label "不限属性".
	 */
	class NMAttribViewOnSelectListener implements AttribOnSelectListener {

		@Override
		public void getValue(HashMap<Object, Object> att) {
			Map<Object, Object> tmap = att;
			
			// selected attribute values joined with "v"
			String attrStringMap = "";
			int tempI = 0;
			for (Iterator<?> iter = tmap.entrySet().iterator(); iter.hasNext();) {
				Map.Entry ent = (Map.Entry) iter.next();
				Object value = ent.getValue();
				if(tempI == 0){
					attrStringMap +=value;
				}else{
					attrStringMap += "v"+value;
				}
				
				tempI++;
			}
				
			if (!attrStringMap .equals("")) {
				((TextView) type.findViewById(R.id.text)).setText("已选属性");
			 } else {
				((TextView) type.findViewById(R.id.text)).setText("不限属性");
			 }
				
			 type.setTag(attrStringMap);
			 
			 refresh(null);
				
		}

	}

	/**
	 * The pop-up has three states. On first use it is created and shown. If it is already showing,
	 * the call dismisses it, clears the attribute filter and reloads. If it is hidden, it gets the
	 * fresh data, is rebuilt with `init`, and is shown again.
	 */
	private void showPopAttr(JSONArray listarray) {
		if (attrMenuPopWindow == null) {
			attrMenuPopWindow = new AttrMenuPopWindow(this, listarray,skuarray );
			// 添加选择监听
			attrMenuPopWindow.setMenuViewOnSelectListener(new NMAttribViewOnSelectListener());
			attrMenuPopWindow.showAsDropDown(type, 5, 5);
		} else if (attrMenuPopWindow != null && attrMenuPopWindow.isShowing()) {
			attrMenuPopWindow.dismiss();

			((TextView) type.findViewById(R.id.text)).setText("不限属性");
			((TextView) type.findViewById(R.id.text)).setTag("");

			type.setTag("");
			refresh(null);
		} else {
			attrMenuPopWindow.attr = listarray;
			attrMenuPopWindow.skuattr = skuarray;
			attrMenuPopWindow.context = this;
			
			attrMenuPopWindow.init();
			// 显示窗口
			attrMenuPopWindow.showAsDropDown(type, 5, 5); // 设置弹出效果
		}
	}

	/**
	 * Picking "不限" clears the origin filter. Any other area puts its code in the `model` tag,
	 * which `refresh` URL-encodes into the query.
	 */
	class NMCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener {

		@Override
		public void getValue(Area area) {
			if (area.getName().equals("不限")) {
				((TextView) model.findViewById(R.id.text)).setText("不限");
				((TextView) model.findViewById(R.id.text)).setTag("");
				model.setTag("");
			} else {
				((TextView) model.findViewById(R.id.text)).setText(area.getName());
				((TextView) model.findViewById(R.id.text)).setTag(area.getCode());
				model.setTag(area.getCode());
			}

			refresh(null);

		}

	}

	/**
	 * The same toggle as `showPopAttr`: create and show, or dismiss and reset to "发货地" with no
	 * filter, or reshow the existing window. The window is built once, with the lists as they are
	 * at that moment.
	 */
	private void showPopMenu() {
		if (cascadingMenuPopWindow == null) {

			cascadingMenuPopWindow = new CascadingMenuPopWindow(this, provinceList, allAddressList);
			// 添加选择监听
			cascadingMenuPopWindow.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
			// 显示窗口
			cascadingMenuPopWindow.showAsDropDown(model, 5, 5); // 设置弹出效果
		} else if (cascadingMenuPopWindow != null && cascadingMenuPopWindow.isShowing()) {

			cascadingMenuPopWindow.dismiss();

			((TextView) model.findViewById(R.id.text)).setText("发货地");
			model.setTag("");

			refresh(null);

		} else {
			// 显示窗口
			cascadingMenuPopWindow.showAsDropDown(model, 5, 5); // 设置弹出效果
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

	private class loadAddress extends GetData {

		@Override
		protected void onPostExecute(Object result) {
			if (!(result instanceof Exception)) {
				try {
					JSONArray array = new JSONArray(new String((byte[]) result));

					// A synthetic "不限" entry is put first in both lists so the menu offers a
					// no-filter choice. Its child JSON holds one matching "不限" sub-entry.
					Area modelArea = new Area();
					modelArea.setName("不限");
					modelArea.setCode("-01");
					modelArea.setPcode("0");
					modelArea.setChild("[{\"id\":-2,\"fid\":-1,\"dispatchingaddress\":\"不限\",\"child\":[]}]");
					provinceList.add(modelArea);
					allAddressList.add(modelArea);

					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);

						modelArea = new Area();
						modelArea.setName(object.getString("dispatchingaddress"));
						modelArea.setCode(String.valueOf(object.getInt("id")));
						modelArea.setPcode(String.valueOf(object.getInt("fid")));
						modelArea.setChild(object.getString("child"));

						allAddressList.add(modelArea);

						// fid 0 marks a top-level area, which also goes into the first menu level.
						// Every area goes into `allAddressList`.
						if (object.getInt("fid") == 0) {

							provinceList.add(modelArea);

						}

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
			failed.setVisibility(View.GONE);
			empty.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(Object result) {

			// "failed" is shown by default and hidden only when the server reports Result 1. A
			// parse error or an exception result therefore leaves the failure view visible.
			loading.setVisibility(View.GONE);
			failed.setVisibility(View.VISIBLE);

			pullView.onHeaderRefreshComplete();

			if (!(result instanceof Exception)) {
				if (result instanceof byte[]) {
					try {
						JSONObject object = new JSONObject(new String((byte[]) result));
						if (object.getInt("Result") == 1) {
							failed.setVisibility(View.GONE);
							pageIndex = 0;

							JSONArray array = object.getJSONArray("Value");
							if (array.length() == 0) {
								empty.setVisibility(View.VISIBLE);
							}

							// A full page, e.g. 10 of 10 items, enables the footer for another
							// page. Fewer items, e.g. 7, means this was the last page.
							pullView.setEnableFooter(array.length() == pageCount);
							// A new adapter replaces the old list, so earlier pages are dropped on
							// every refresh.
							ca = new CommodityAdapter(CommodityActivity.this, array);

							list.setAdapter(ca);

							list.setOnItemClickListener(ca);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	private class LoadMore extends GetData {

		@Override
		protected void onPostExecute(Object result) {

			pullView.onFooterRefreshComplete();

			if (!(result instanceof Exception)) {
				if (result instanceof byte[]) {
					try {
						JSONObject object = new JSONObject(new String((byte[]) result));
						if (object.getInt("Result") == 1) {
							pageIndex += 1;

							JSONArray array = object.getJSONArray("Value");
							// The footer is switched off once a page returns fewer than
							// `pageCount` items. The new items are appended to the existing
							// adapter.
							pullView.setEnableFooter(array.length() == pageCount);
							ca.add(array);
							ca.notifyDataSetChanged();

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * Builds a model choice dialog from the server list, with "任意型号" at index 0. That entry clears
	 * the `model` tag; any other choice puts the model name in the tag and reloads.
	 */
	private class GetModel extends GetData {
		@Override
		protected void onPostExecute(Object result) {
			if (!(result instanceof Exception)) {
				try {
					JSONObject object = new JSONObject(new String((byte[]) result));
					if (object.getInt("Result") == 1) {
						JSONArray array = object.getJSONArray("Value");
						final String[] params = new String[array.length() + 1];

						params[0] = "任意型号";
						for (int i = 0; i < array.length(); i++) {
							params[i + 1] = array.getString(i);
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(CommodityActivity.this);
						builder.setItems(params, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// id is the index position of the selected item
								((TextView) model.findViewById(R.id.text)).setText(params[id]);

								if (id == 0) {
									model.setTag("");
								} else {
									model.setTag(params[id]);
								}

								loading.setVisibility(View.VISIBLE);
								refresh(null);
							}
						}).show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}
}
