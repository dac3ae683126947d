/*
 * Backs the points list with a JSONArray of item objects. getCount and getItem read the array
 * directly, add appends to it, and getView fills a row from one object's fields. A ViewHolder
 * stored in the row's tag lets a recycled row skip the view lookups. Tapping a row opens
 * PointDetailActivity with that item's id. The caller must call notifyDataSetChanged after add so
 * the list redraws.
 */
package com.lanrolor.emarket;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanrolor.customcontrol.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {
	private Context context;
	private JSONArray jsonArray;

	public PointAdapter(Context context, JSONArray jsonArray) {
		super();
		this.context = context;
		this.jsonArray = jsonArray;
	}

	/**
	 * Items are appended in place to the array given to the constructor. An entry that is not a
	 * JSON object is skipped after its stack trace is printed.
	 */
	public void add(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			try {
				jsonArray.put(array.getJSONObject(i));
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
		// An out-of-range position or a non-object entry gives null instead of throwing.
		JSONObject object = null;
		try {
			object = jsonArray.getJSONObject(position);
		} catch (JSONException e) {

		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the array changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cell_point, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row still shows the previous item's values until the fields below
			// overwrite them.
			viewHolder = (ViewHolder) convertView.getTag();

		}
		JSONObject object = getItem(position);
		try {			
			viewHolder.icon.loadNetworkImage(object.getString("icon"));
			viewHolder.name.setText(object.getString("name"));
			viewHolder.marketplance.setText(String.format(
					context.getResources().getString(R.string.pointmarketplance), object.getDouble("marketplace")));
			
			// bymethod 2 shows two formatted strings joined together. bymethod 0 shows only point
			// with a fixed unit text, and any other value shows byprice and bypoint.
			if(object.getInt("bymethod")!=2) {
				if(object.getInt("bymethod")==0) {									
					viewHolder.point.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.pointpaydefaut),object.getInt("point"),"积分")));
				}else { 
					viewHolder.point.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.pointpaydefautpointormonay),object.getDouble("byprice"),object.getInt("bypoint"))));
				}

	    	} else {
	    		String info= String.format(context.getResources().getString(R.string.pointpaytwo),object.getInt("point"));
		    	String info1= String.format(context.getResources().getString(R.string.pointpayone),object.getDouble("byprice"),object.getInt("bypoint"));				
					viewHolder.point.setText(Html.fromHtml(info+info1));
	    	}
			// status 2 shows the sold-out marker and every other value hides it. The marker is set
			// on every bind, so a recycled row never keeps the old state.
			viewHolder.soldout.setVisibility(object.getInt("status") == 2 ? View.VISIBLE
					: View.GONE);
		} catch (JSONException e) {
			// A missing or mistyped key stops filling at that field, and the rest of a recycled
			// row keeps its old values.
			Log.e("err", "json format err.");
		}
		return convertView;
	}

	static class ViewHolder {
		@InjectView(R.id.icon)
		NetworkImageView icon;
		@InjectView(R.id.name)
		TextView name;
		@InjectView(R.id.soldout)
		View soldout;
		@InjectView(R.id.point)
		TextView point;
		@InjectView(R.id.marketplance)
		TextView marketplance;

		public ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context, PointDetailActivity.class);
		try {
			// The id is read as a string and passed under the "id" extra; an item without it opens
			// nothing.
			intent.putExtra("id", getItem(position).getString("id"));
			context.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
