/*
 * Lists the user's addresses from a JSON array and returns the tapped one to the calling screen.
 * Rows reuse a ViewHolder stored on the row's tag. A tap sets RESULT_OK with the address object's
 * JSON text under "object" and finishes the picker, so the caller must have started it for a
 * result.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择收货地址：点击一行把该地址返回给调用的购买页面
 */
public class AddressPickerAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {
	private Activity activity;
	private JSONArray jsonArray;

	public AddressPickerAdapter(Activity activity, JSONArray array) {
		this.activity = activity;
		this.jsonArray = array;
	}

	@Override
	public int getCount() {
		return this.jsonArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// Null when the entry isn't a JSON object; the exception is dropped without logging.
		JSONObject object = null;
		try {
			object = this.jsonArray.getJSONObject(position);
		} catch (JSONException e) {

		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		public TextView name;
		public TextView tel;
		public TextView addr;
		public View check;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.activity).inflate(
					R.layout.cell_address_picker, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.tel = (TextView) convertView.findViewById(R.id.tel);
			holder.addr = (TextView) convertView.findViewById(R.id.addr);
			holder.check = convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject jsonObject = this.getItem(position);
		// getString turns numbers into text, so a default flag stored as 1 or as "1" both match.
		// INVISIBLE keeps the check's space so rows line up.
		try {
			holder.name.setText(jsonObject.getString("name"));
			holder.tel.setText(jsonObject.getString("tel"));
			holder.addr.setText(jsonObject.getString("addr"));
			// 默认地址打勾
			holder.check.setVisibility(jsonObject.getString("default").equals("1")
					? View.VISIBLE : View.INVISIBLE);
		} catch (JSONException e) {
			Log.e("err", "json format err.");
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// toString serializes the address object as compact JSON text.
		this.activity.setResult(Activity.RESULT_OK,
				new Intent().putExtra("object", this.getItem(position).toString()));
		this.activity.finish();
	}
}
