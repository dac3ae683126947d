/*
 * Shows a product list from a JSONArray and also serves as the list's item-click listener, opening
 * CommodityDetailActivity for the clicked product. getView inflates cell_shoplist and finds its
 * views into a private ViewHolder kept in the row tag. It then fills the image, the name, the
 * current price, the struck-through original price, an attribute summary and the package text. add
 * appends objects to the same array, so later getCount and getItem calls see them.
 */
package com.lanrolor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrolor.customcontrol.NetworkImageView;
import com.lanrolor.emarket.CommodityDetailActivity;
import com.lanrolor.emarket.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoplistAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Context context;
	private JSONArray jsonArray;

	/**
	 * Appends each object of moreArray to jsonArray; a non-object element is skipped after its
	 * stack trace is printed.
	 */
	public void add(JSONArray moreArray) {
		for (int i = 0; i < moreArray.length(); i++) {
			try {
				jsonArray.put(moreArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public ShoplistAdapter(Context context, JSONArray jsonArray) {
		this.context = context;
		this.jsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		JSONObject object = null;
		try {
			object = jsonArray.getJSONObject(position);
		} catch (JSONException e) {
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views found once; recycled rows take the holder from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cell_shoplist, null);
			holder.icon = (NetworkImageView) convertView
					.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.nows_price = (TextView) convertView
					.findViewById(R.id.nows_price);
			holder.model = (TextView) convertView.findViewById(R.id.model);
			holder.shoppackage = (TextView) convertView
					.findViewById(R.id.shoppackage);
			holder.shops_price = (TextView) convertView
					.findViewById(R.id.shops_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject = getItem(position);
		try {
			String imgPath = jsonObject.getString("icon");
			// With an empty path no load is started, so the cleared icon stays empty.
			holder.icon.setImageDrawable(null);
			if (imgPath.length() != 0)
				holder.icon.loadNetworkImage(imgPath);
			// The name is the product name joined directly to the shop name, with no separator.
			holder.name.setText(jsonObject.getString("name")
					+ jsonObject.getString("shopName"));
			// Prices are read as strings with the unit appended. For example, price 5, s_price 8
			// and unit kg give ￥5/kg and ￥8/kg.
			holder.nows_price.setText("￥" + jsonObject.getString("price") + "/"
					+ jsonObject.getString("unit"));
			holder.shops_price.setText("￥" + jsonObject.getString("s_price")
					+ "/" + jsonObject.getString("unit"));
			// OR-ing keeps the other paint flags, and setting the flag again on a recycled row
			// changes nothing.
			holder.shops_price.setPaintFlags(holder.shops_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 加中划线

			// Joins every attribute as name:value with no separator. Size L and colour red give
			// 属性:size:Lcolor:red, and an empty shopattr gives just the label.
			JSONArray attArray = jsonObject.getJSONArray("shopattr");
			String tempattr = "";
			for (int i = 0; i < attArray.length(); i++) {
				JSONObject tempobject = attArray.getJSONObject(i);
				tempattr += tempobject.getString("attrSizeName") + ":"
						+ tempobject.getString("attrvalueName");
			}
			holder.model.setText("属性:" + tempattr);
			holder.shoppackage.setText(jsonObject.getString("package"));
		} catch (JSONException e) {
			Log.e("err", "json format err.");
		}
		return convertView;
	}

	/**
	 * View cache for one row, filled in getView and reused through the row's tag.
	 */
	private class ViewHolder {
		public NetworkImageView icon;
		public TextView name;
		public TextView nows_price;
		public TextView model;
		public TextView shoppackage;
		public TextView shops_price;
	}

	/**
	 * The click position is used directly as the index into jsonArray. The id extra gets Shopid,
	 * and SaleAttr gets shopattr read through getString.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context, CommodityDetailActivity.class);
		try {
			intent.putExtra("id", getItem(position).getString("Shopid"));
			intent.putExtra("SaleAttr", getItem(position).getString("shopattr"));
			context.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
