/*
 * Shows a filterable list of second-hand listings fetched page by page from a remote service.
 * `onCreate` binds the views, then starts a list load and a category load. Four filter dialogs
 * store the choice in the tag of their row and reload, and `refresh` and `loadMore` build the
 * query from those four tags. `Refresh` replaces the adapter and resets paging, while `LoadMore`
 * appends rows and advances `pageIndex`. The footer stays enabled only while a full page arrives,
 * and publishing goes through login first when needed.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lanrolor.adapter.SecondHandlistAdpter;
import com.lanrolor.customcontrol.PullToRefreshView;
import com.lanrolor.network.GetData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//二手市场列表页面
public class SecondHandInfoActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	private ListView list;//ListView实例
	private SecondHandlistAdpter pa;//列表适配器实例
	private View loading, failed, empty;//loading-正在加载，failed-加载失败，empty-无数据
	/**
	 * Last page loaded: 0 after a refresh, raised by one on each successful load-more.
	 */
	private int pageIndex = 0;//页码
	/**
	 * Used only to compare with the returned count. A full page of 10 means more may follow.
	 */
	private int pageCount = 10;//每页条数
	@InjectView(R.id.textsort) TextView textsort;//排序
	@InjectView(R.id.sort) RelativeLayout sort;//排序
	@InjectView(R.id.commoditycolor) RelativeLayout commoditycolor;//成色
	@InjectView(R.id.shoptype) RelativeLayout shoptype;//二级分类
	@InjectView(R.id.textcommoditycolor) TextView textcommoditycolor;//成色
	@InjectView(R.id.type) RelativeLayout type;//类型（出售、求购）
	@InjectView(R.id.texttype) TextView texttype;//类型（出售、求购）
	@InjectView(R.id.textshoptype) TextView textshoptype;//二级分类
	/**
	 * Index 0 holds "全部类别", and index i+1 holds the value of `jsonArray` entry i.
	 */
	private String[] typeString;//类型二级数组
	private JSONArray jsonArray;//二级列表数据
	private PullToRefreshView pullView;//下拉刷新容器
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activtity_secondhand_list);
		// Must come after `setContentView` so the IDs resolve. `refresh` on the next lines reads
		// the tags of the injected rows.
		ButterKnife.inject(this);
		pullView = (PullToRefreshView) findViewById(R.id.pullView);//下拉刷新容器
		// Load-more stays off until a refresh returns a full page.
		pullView.setEnableFooter(false);//上拉加载不显示
		pullView.setOnHeaderRefreshListener(this);//添加下拉刷新监听器
		pullView.setOnFooterRefreshListener(this);//添加上拉加载监听器
		list = (ListView) findViewById(R.id.list); //列表
		loading = findViewById(R.id.loading);//正在加载
		failed = findViewById(R.id.failed);//加载失败
		empty = findViewById(R.id.empty);//无数据
		loading.setVisibility(View.VISIBLE);//显示加载中
		refresh();//刷新
		loadType();//加载分类
	}
	
	//远程获取二手信息
	private void refresh(){
		//排序方式：0-默认，1-发布时间升序，2-降序，3-求购或出售的金额升序，4-求购或出售的金额降序
		//异步调用
		try {
			// Each tag's text goes into the query. Only the condition label is UTF-8 encoded,
			// because it holds Chinese text; the other tags are digits or category remarks.
			// Example: type tag "1" and sort tag 4 give InfoType=1 and sort=4.
			new Refresh().execute("http://service.market.example/SecondhandInfo/getlist.ashx?InfoType="+ type.getTag() +"&shopType=" + shoptype.getTag() + "&Commoditycolor=" + URLEncoder.encode(commoditycolor.getTag().toString(),"utf-8") + "&sort=" + sort.getTag());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	//加载二手信息中的二级分类
	private void loadType(){
		//异步调用
		new LoadType().execute("http://service.market.example/SecondhandInfo/gettype.ashx");
	}

	//加载更多数据
	private void loadMore(){
		//排序方式：0-默认，1-发布时间升序，2-降序，3-求购或出售的金额升序，4-求购或出售的金额降序
		//异步调用
		try {
			// Same filters plus the next page. Right after a refresh `pageIndex` is 0, so this
			// asks for page=1.
			new LoadMore().execute("http://service.market.example/SecondhandInfo/getlist.ashx?page="+(pageIndex+1) + "&InfoType="+ type.getTag() +"&shopType=" + shoptype.getTag() + "&Commoditycolor=" + URLEncoder.encode(commoditycolor.getTag().toString(),"utf-8") + "&sort=" + sort.getTag());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	//显示成色列表
	@OnClick(R.id.commoditycolor)
	public void commoditycolor(View sender) {
		// Index 0 means no filter and clears the tag. Any other choice sends its Chinese label
		// itself as the filter.
		final String[] params = {"不限成色","全新","九成新","八成新","七成新","六成新","六成以下"};
		new AlertDialog.Builder(this).setItems(params, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					textcommoditycolor.setText(params[which]);
					if(which==0)commoditycolor.setTag("");
					else commoditycolor.setTag(""+params[which]);
					loading.setVisibility(View.VISIBLE);
					refresh();
				}
		}).show();
	}

	//显示排序列表
	@OnClick(R.id.sort)
	public void openSort(View sender) {
		final String[] params = {"默认排序","时间升序","时间降序","金额升序","金额降序"};
		new AlertDialog.Builder(this).setItems(params, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					textsort.setText(params[which]);
					// The index is the sort code itself, matching codes 1 to 4 listed above; for
					// example, "金额降序" at index 4 sends sort=4.
					if(which==0)sort.setTag("");
					else sort.setTag(which);
					loading.setVisibility(View.VISIBLE);
					refresh();
				}
		}).show();
	}

	//显示类型（出售、求购）列表
	@OnClick(R.id.type)
	public void openType(View sender) {
		final String[] params = {"全部类别","出售","求购"};
		new AlertDialog.Builder(this).setItems(params, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					texttype.setText(params[which]);
					if(which==0)type.setTag("");
					else type.setTag((which-1)+"");
					loading.setVisibility(View.VISIBLE);
					refresh();
				}
		}).show();
	}
	
	//显示二级分类列表
	@OnClick(R.id.shoptype)
	public void openshopType(View sender) {
		final String[] params = typeString;
		new AlertDialog.Builder(this).setItems(params, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						textshoptype.setText(params[which]);
						if(which==0)shoptype.setTag("");
						else{
							// Looks up the chosen label among the categories and sends that
							// entry's remark. The loop does not stop at a match, so if two entries
							// share a label the later one wins.
							for (int i = 0; i < jsonArray.length(); i++) {
								try {
									if(params[which].equals(jsonArray.getJSONObject(i).getString("value")))shoptype.setTag(jsonArray.getJSONObject(i).getString("remark"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						loading.setVisibility(View.VISIBLE);
						refresh();
					}
		}).show();
	}

	//发布按钮单击事件处理
	@OnClick(R.id.secondpush)
	public void sendPush(){
		// Login is started with request code 1, and `onActivityResult` then opens the publish page
		// once login succeeds.
		if(!EmarketApplication.isLogin()){
			startActivityForResult(new Intent(this,LoginActivity.class), 1);
		}else{
			Intent intent = new Intent(this, SecondhandpushinfoActivity.class);
			startActivity(intent);
		}		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as a cancelled login, leaves the user on this list.
		if(requestCode == 1 && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, SecondhandpushinfoActivity.class);
			startActivity(intent);
		}
	}
	
	//刷新任务类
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
			// The failure view is shown first and hidden only when Result is 1. An exception, a
			// non-byte result, bad JSON or any other Result code leaves it visible.
			failed.setVisibility(View.VISIBLE);
			if (!(result instanceof Exception)) {
				if (result instanceof byte[]) {
					try {
						String s = new String((byte[]) result);
						JSONObject json = new JSONObject(s);
						int apiresult = json.getInt("Result");
						if (apiresult == 1) {
							failed.setVisibility(View.GONE);
							// A refresh restarts paging, so the next load-more asks for page 1.
							pageIndex = 0;
							JSONArray array = json.getJSONArray("Value");
							pullView.setEnableFooter(array.length() == pageCount);//如果返回的数据数等于页大小，表示有下一页
							if(array.length()==0) empty.setVisibility(View.VISIBLE);
							// A new adapter replaces the old rows instead of adding to them.
							pa = new SecondHandlistAdpter(SecondHandInfoActivity.this, array);
							list.setAdapter(pa);
							list.setFocusable(false);
							pullView.setFocusable(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	//加载更多数据任务类
	private class LoadMore extends GetData {
		@Override
		protected void onPostExecute(Object result) {
			pullView.onFooterRefreshComplete();
			if (!(result instanceof Exception)) {
				if (result instanceof byte[]) {
					try {
						String s = new String((byte[]) result);
						JSONObject json = new JSONObject(s);
						int apiresult = json.getInt("Result");
						if (apiresult == 1) {
							// Raised only on success, so a failed load-more asks for the same page
							// again.
							pageIndex++;
							JSONArray array = json.getJSONArray("Value");
							pullView.setEnableFooter(array.length() == pageCount);//如果返回的数据数等于页大小，表示有下一页
							// `pa` exists here because only a successful `Refresh` or `LoadMore`
							// enables the footer, and `Refresh` creates `pa` first.
							pa.add(array);
							pa.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	//加载分类数据任务类
	private class LoadType extends GetData {
		@Override
		protected void onPostExecute(Object result) {
			pullView.onFooterRefreshComplete();
			if (!(result instanceof Exception)) {
				if (result instanceof byte[]) {
					try {
						String s = new String((byte[]) result);
						JSONObject json = new JSONObject(s);
						int apiresult = json.getInt("Result");
						if (apiresult == 1) {
							 jsonArray = json.getJSONArray("Value");
							// An empty category list leaves `typeString` as it was.
							if (jsonArray.length()>0) {
								typeString = new String[jsonArray.length()+1];
								typeString[0]="全部类别";
								for (int i=0;i<jsonArray.length();i++) {
									JSONObject jo=jsonArray.getJSONObject(i);
									typeString[i+1] = jo.getString("value");
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	//下拉刷新事件处理
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-down reloads with the current filters, and `Refresh` ends the header animation when
		// it finishes.
		refresh();
	}

	//上拉加载更多事件处理
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		loadMore();
	}
}
