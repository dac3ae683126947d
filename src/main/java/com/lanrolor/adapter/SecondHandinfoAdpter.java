/*
 * Binds a JSON array of second-hand listings to list rows and opens the detail screen for a tapped
 * row. getView inflates a row once, caches its views in a ViewHolder on the row's tag, and refills
 * them from the item at each position. onItemClick reads the same item's id and starts the detail
 * activity. The adapter keeps the caller's array reference, so changes to that array show once the
 * list is notified.
 */
package com.lanrolor.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrolor.emarket.R;
import com.lanrolor.emarket.SecondHandInfodetailActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页二手信息列表，点击一行打开详情
 */
public class SecondHandinfoAdpter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Context context;
	private JSONArray jsonArray;

	public SecondHandinfoAdpter(Context context, JSONArray jsonArray) {
		this.context = context;
		this.jsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		// The row count follows the array's current length.
		return jsonArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// Yields null when the entry at this position is not a JSON object; the error is only
		// logged.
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

	private class ViewHolder {
		public ImageView icon;
		public TextView s_title;
		public TextView s_content;
		public TextView t0;
		public TextView t5;
		public TextView t4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a fresh row: inflate it and store the found views in the tag,
		// so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.cell_secondhandinfo, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.s_title = (TextView) convertView.findViewById(R.id.s_title);
			holder.s_content = (TextView) convertView.findViewById(R.id.s_content);
			holder.t0 = (TextView) convertView.findViewById(R.id.t0);
			holder.t5 = (TextView) convertView.findViewById(R.id.t5);
			holder.t4 = (TextView) convertView.findViewById(R.id.t4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			JSONObject obj = getItem(position);
			// 1 求购，其他 出售
			if (obj.getInt("infoType") == 1) {
				holder.icon.setBackgroundResource(R.drawable.qiugou);
				holder.t4.setText("求购");
			} else {
				holder.icon.setBackgroundResource(R.drawable.chushou);
				holder.t4.setText("出售");
			}
			holder.s_title.setText(obj.getString("infoTitle"));
			holder.s_content.setText(obj.getString("infoContent"));
			// getDouble prints through Java's double formatting, so a price of 12 shows as ¥12.0.
			holder.t0.setText("¥" + obj.getDouble("infoPrice"));
			holder.t5.setText(obj.getString("shopTypevalue") + " " + obj.getString("Commoditycolor") + " " + obj.getString("infoCity"));
		} catch (JSONException e) {
			Log.e("err", "json format err.");
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, SecondHandInfodetailActivity.class);
		try {
			// getString also turns a numeric id into text, so a numeric id still reaches the
			// detail screen as a string extra.
			intent.putExtra("id", getItem(position).getString("id"));
			context.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
