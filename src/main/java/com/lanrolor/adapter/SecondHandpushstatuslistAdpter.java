/*
 * Lists second-hand postings with their review state and offers a close action on published ones.
 * getView inflates cell_secondhandstatuslist, keeps a ViewHolder in the row tag, and fills the
 * badge, the status tags, the texts and the image strip from the object at that position. Tapping
 * the close tag posts the listing id with the inner Post task. When the reply carries Result 1,
 * Post calls refresh on the context, so this path needs the adapter's context to be a
 * SecondPushStatusListActivity. Title taps open SecondHandInfodetailActivity through setdetail.
 */
package com.lanrolor.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanrolor.emarket.R;
import com.lanrolor.emarket.SecondHandInfodetailActivity;
import com.lanrolor.emarket.SecondPushStatusListActivity;
import com.lanrolor.network.PostData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondHandpushstatuslistAdpter extends BaseAdapter {
		/**
		 * Caches one row's views; the constructor fills them through ButterKnife from the
		 * annotated ids.
		 */
		static class ViewHolder {
			@InjectView(R.id.s_content)
			TextView s_content;
			@InjectView(R.id.t2)
			TextView t2;
			@InjectView(R.id.t4)
			TextView t4;
			@InjectView(R.id.t0)
			TextView t0;
			@InjectView(R.id.t5)
			TextView t5;
			@InjectView(R.id.gridView)
			GridView gridView;
			@InjectView(R.id.t3)
			TextView t3;
			@InjectView(R.id.s_title)
			TextView s_title;
			@InjectView(R.id.icon)
			ImageView icon;
			@InjectView(R.id.t1)
			TextView t1;
		 
		    public ViewHolder(View view) { 
		        ButterKnife.inject(this, view);
		    }		
		} 

	private Context context;
	private JSONArray jsonArray;

	public SecondHandpushstatuslistAdpter(Context context,JSONArray jsonArray){
		this.context=context;
		this.jsonArray=jsonArray;
	}
	
	/**
	 * Appends each object of moreArray to jsonArray; a non-object element is logged and skipped.
	 */
	public void add(JSONArray moreArray){
		for (int i = 0; i < moreArray.length(); i++) {
			try {
				jsonArray.put(moreArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		JSONObject jsonObject = null;
		try {
			jsonObject = jsonArray.getJSONObject(position);
		} catch (JSONException e) {
			Log.e("err", "json format err.");
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflation and view lookup happen once per row; recycled rows reuse the holder from the
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cell_secondhandstatuslist, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
				final JSONObject obj=getItem(position);
				// infoType 1 selects the qiugou badge; every other value selects chushou.
				if(obj.getInt("infoType")==1){
					holder.icon.setBackgroundResource(R.drawable.qiugou);
				}else{
					holder.icon.setBackgroundResource(R.drawable.chushou);
				}
				// The three verifyStatus checks are independent. A value outside 0, 1 and 2
				// matches none of them, so t4 and t5 keep the state of the recycled row. Status 0
				// shows the pending-review tag 待审核 and hides t5.
				if(obj.getInt("verifyStatus")==0){
					holder.t4.setVisibility(View.VISIBLE);
					holder.t5.setVisibility(View.GONE);
					holder.t4.setBackgroundResource(R.drawable.huitagbg);
					holder.t4.setText("待审核");
				}
				// Status 1 shows the published tag 已发布 and makes t5 a close button labelled 关闭.
				if(obj.getInt("verifyStatus")==1){
					holder.t4.setVisibility(View.VISIBLE);
					holder.t5.setVisibility(View.VISIBLE);
					holder.t4.setBackgroundResource(R.drawable.greetagbg);
					holder.t4.setText("已发布");
					holder.t5.setBackgroundResource(R.drawable.redtogbg);
					holder.t5.setText("关闭");
				    // t5 gets its listener only here. For statuses 0 and 2, t5 is hidden, so a
				    // listener left on a recycled row is out of reach.
				    holder.t5.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
							try {								
								list.add(new BasicNameValuePair("id",obj.getString("id")));
								// Sends the id as a URL-encoded form body; the reply is handled in
								// Post.onPostExecute.
								new Post()
								.setEntity(new UrlEncodedFormEntity(list))
								.execute(
										"http://service.example/SecondhandInfo/ClenceInfo.ashx");
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
			     	});
					
				}
				// Status 2 shows the closed tag 已关闭 and hides the close button.
				if(obj.getInt("verifyStatus")==2){
					holder.t4.setVisibility(View.VISIBLE);
					holder.t5.setVisibility(View.GONE);
					holder.t4.setBackgroundResource(R.drawable.huitagbg);
					holder.t4.setText("已关闭");
				}
     		    holder.s_title.setText(obj.getString("infoTitle"));
     		    holder.s_title.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							setdetail(obj.getString("id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		     	});
     		    holder.s_content.setText(obj.getString("infoContent"));
     		    // getDouble renders a price of 12 as ¥12.0.
     		    holder.t0.setText("¥"+obj.getDouble("infoPrice"));
     		    holder.t1.setText(obj.getString("shopTypevalue"));
     		    holder.t2.setText(obj.getString("Commoditycolor"));
     		    holder.t3.setText(obj.getString("infoCity"));
 				// One column per image, each image_viewsize pixels wide. For example, two images
 				// at 100 px give a grid 200 px wide with two columns.
 				if(obj.getJSONArray("imagelist").length()>0)
				{
					holder.gridView.setVisibility(View.VISIBLE);
					SecondImageAdapter gridAdpter=new SecondImageAdapter(context,obj.getJSONArray("imagelist"));
					holder.gridView.setAdapter(gridAdpter);
					holder.gridView.setOnItemClickListener(gridAdpter);
					ViewGroup.LayoutParams par = holder.gridView.getLayoutParams();
					int dishtypes = obj.getJSONArray("imagelist").length();
				    par.width = dishtypes * context.getResources().getDimensionPixelSize(R.dimen.image_viewsize);
					holder.gridView.setLayoutParams(par);
					holder.gridView.setNumColumns(obj.getJSONArray("imagelist").length());
					holder.gridView.setFocusable(true);
				}
				else
				{
					// Clearing the grid's adapter keeps a recycled row from showing the images of
					// its previous posting.
					holder.gridView.setAdapter(null);
					holder.gridView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				Log.e("err", "json format err.");
			}
		return convertView;
	}
	/**
	 * Starts the detail activity with the posting id in the id extra; a failure to start is only
	 * printed.
	 */
	public void setdetail(String id){
		Intent intent = new Intent(context, SecondHandInfodetailActivity.class);
		try {
			intent.putExtra("id", id);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Network task for the close action; onPreExecute does nothing, and onPostExecute reads the
	 * reply.
	 */
	private class Post extends com.lanrolor.network.PostData {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			// An Exception result ends here with nothing shown. Any other result is parsed as the
			// JSON reply text.
			if ((result instanceof Exception)) {
			} else {
				try {
					JSONObject jsonObject = new JSONObject((String) result);
					// Only Result 1 calls refresh; any other value leaves the list unchanged.
					if(jsonObject.getInt("Result")==1){
						((SecondPushStatusListActivity)context).refresh();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}	
}
