/*
 * Shows commodity rows from a JSON array in a list and handles taps on them. The adapter owns one
 * JSONArray: the constructor stores it, add appends later pages to it, and getCount, getItem and
 * getView all read it by position. getView reuses inflated rows through a ViewHolder kept in the
 * view tag and rebuilds the attribute labels on each bind. A tap opens the detail screen with the
 * item's ids, and a long press opens a share chooser.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolor.customcontrol.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the list's data source and its click and long-click listener, so the same instance
 * must be registered for all three on the AdapterView.
 */
public class CommodityAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	private Context context;
	private JSONArray jsonArray;

	public CommodityAdapter(Context context, JSONArray jsonArray) {
		this.context = context;
		this.jsonArray = jsonArray;
	}

	/**
	 * Appends each object of the given page to the stored array in order; an element that is not
	 * an object throws, is logged and skipped, and the rest are still added.
	 */
	public void add(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				this.jsonArray.put(jsonArray.getJSONObject(i));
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

		if (convertView == null) {
			holder = new ViewHolder();

			// Inflates without a parent, so the root's layout params from the XML are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.cell_commodity, null);
			holder.icon = (NetworkImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.s_price = (TextView) convertView.findViewById(R.id.s_price);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.attr);
			holder.model = (TextView) convertView.findViewById(R.id.model);
			holder.titlename = (TextView) convertView.findViewById(R.id.titlename);
			holder.city = (TextView) convertView.findViewById(R.id.city);
			holder.soldout = convertView.findViewById(R.id.soldout);
			// Caching the looked-up children in the tag lets recycled rows skip findViewById on
			// later binds.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject jsonObject = getItem(position);

		try {
			String imgPath = jsonObject.getString("icon");
			// Clears the previous image first so a recycled row never shows another item's
			// picture; an empty path leaves the icon blank.
			holder.icon.setImageDrawable(null);
			if (imgPath.length() != 0) {
			  holder.icon.loadNetworkImage(imgPath);
			}
			// Name and shop name are joined with no separator.
			holder.name.setText(jsonObject.getString("name") + jsonObject.getString("shopName"));
			 //价格+单位
			holder.price.setText(jsonObject.getString("price") + "/" + jsonObject.getString("unit"));
			
			// OR-ing the strike-through flag is harmless when a recycled row already has it.
			holder.s_price.setPaintFlags(holder.s_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.s_price.setText("￥" + jsonObject.getString("s_price")+"/"+jsonObject.getString("unit"));
			holder.titlename.setText(jsonObject.getString("title"));
			// Only status 2 shows the sold-out overlay; any other value hides it, which also
			// resets recycled rows.
			holder.soldout.setVisibility(jsonObject.getInt("status") == 2 ? View.VISIBLE : View.GONE);
			JSONArray saleattr = jsonObject.getJSONArray("shopattr");
			// clear attributes left over from a recycled row
			holder.layout.removeAllViews();
			if (saleattr.length() > 0) {
				// Adds one grey 12sp label per attribute, e.g. {attrSizeName:"Size",
				// attrvalueName:"L"} becomes "Size:L".
				for (int i = 0; i < saleattr.length(); i++) {
					JSONObject obj = saleattr.getJSONObject(i);
					TextView tv = new TextView(context);
					tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					tv.setTextColor(Color.parseColor("#ff777777"));
					tv.setTextSize(12);
					tv.setText(obj.getString("attrSizeName") + ":"+ obj.getString("attrvalueName"));
					holder.layout.addView(tv);
				}
			}
		} catch (JSONException e) {
			// A missing key stops binding here, so fields after it keep whatever the recycled row
			// last showed.
			Log.e("err", "json format err.");
		}

		return convertView;
	}

	private class ViewHolder {
		public NetworkImageView icon;
		public TextView name;
		public TextView price;
		public TextView s_price;
		public LinearLayout layout;
		public TextView model;
		public TextView titlename;
		public TextView city;
		public View soldout;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
		Intent intent = new Intent(context, CommodityDetailActivity.class
								   );
		try{
			intent.putExtra("id", getItem(position).getString("Shopid"));
			// The attribute array is passed as its JSON text, which the detail screen must parse
			// back.
			intent.putExtra("SaleAttr", getItem(position).getString("shopattr"));
			context.startActivity(intent);
		}catch (JSONException e){
			e.printStackTrace();
		}
		
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {

		// Casting requires the adapter to be built with an Activity context.
		Activity activity = (Activity) context;
		Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "餐消易购");
        intent.putExtra(Intent.EXTRA_TEXT, "买餐消耗材上餐消易购，全国首款餐消行业APP。http://www.emarket.example/share.html");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Shares the same fixed text whatever row was pressed; returning true consumes the long
        // press so no tap is also delivered.
        context.startActivity(Intent.createChooser(intent, activity.getTitle()));
		return true;
	}
}
