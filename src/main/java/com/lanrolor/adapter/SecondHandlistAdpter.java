/*
 * Shows second-hand listings held in a JSONArray, one row per JSON object, and opens a detail
 * screen on tap. getView inflates cell_secondhandlist for each new row and keeps a ViewHolder in
 * the row's tag. It then fills the badge icon, the text fields and an optional image strip from
 * the object at that position. add appends more objects to the same array the adapter reads, and
 * the list redraws once notifyDataSetChanged is called. Taps on the title or content pass the
 * object's id to setdetail, which starts SecondHandInfodetailActivity.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondHandlistAdpter extends BaseAdapter{
	/**
	 * Caches the row's views so a recycled row skips the lookups; the constructor fills the fields
	 * through ButterKnife from the annotated ids.
	 */
	static class ViewHolder {
		@InjectView(R.id.s_title)
		TextView s_title;
		@InjectView(R.id.t1)
		TextView t1;
		@InjectView(R.id.s_content)
		TextView s_content;
		@InjectView(R.id.s_price)
		TextView s_price;
		@InjectView(R.id.t3)
		TextView t3;
		@InjectView(R.id.icon)
		ImageView icon;
		@InjectView(R.id.t0)
		TextView t0;
		@InjectView(R.id.gridView)
		GridView gridView;
		@InjectView(R.id.t2)
		TextView t2;
	    public ViewHolder(View view) { 
	        ButterKnife.inject(this, view);
	    }		
	} 
	private Context context;
	private JSONArray jsonArray;
	public SecondHandlistAdpter(Context context,JSONArray jsonArray){
		this.context=context;
		this.jsonArray=jsonArray;
	}
	/**
	 * Copies each object from moreArray onto the end of jsonArray. An element that is not a JSON
	 * object is logged and skipped, and the remaining elements are still added.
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

		// A new row is inflated and given its holder once; later calls reuse the holder stored in
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cell_secondhandlist, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
				// Declared final so the click listeners below can read it. Each listener keeps the
				// object for this position, and rebinding a recycled row replaces them.
				final JSONObject obj=getItem(position);
				// infoType 1 selects the qiugou drawable; any other value, such as 0 or 2, selects
				// chushou.
				if(obj.getInt("infoType")==1){
					holder.icon.setBackgroundResource(R.drawable.qiugou);
				}else{
					holder.icon.setBackgroundResource(R.drawable.chushou);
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
     		    holder.s_content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							setdetail(obj.getString("id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		     	});
     		    // getDouble turns the price into a double, so a price of 12 shows as ¥12.0.
     		    holder.s_price.setText("¥"+obj.getDouble("infoPrice"));
     		    holder.t0.setText("¥"+obj.getDouble("infoPrice"));
     		    holder.t1.setText(obj.getString("shopTypevalue"));
     		    holder.t2.setText(obj.getString("Commoditycolor"));
     		    holder.t3.setText(obj.getString("infoCity"));
 				// Each image gets one column that is image_viewsize pixels wide. For example,
 				// three images at 100 px give a grid 300 px wide with three columns. The same
 				// SecondImageAdapter also handles clicks on the images.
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
					holder.gridView.setFocusable(false);
				}
				else
				{
					// Without images the grid's adapter is cleared and the grid hidden, so a
					// recycled row drops the images of its previous item.
					holder.gridView.setAdapter(null);
					holder.gridView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				Log.e("err", "json format err.");
			}
		return convertView;
	}
	/**
	 * Starts the detail activity with the listing id in the id extra; if starting it fails, the
	 * exception is only printed.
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
}
