/*
 * Binds address JSON objects to list rows and handles three actions on them. A tap opens
 * AddressEditActivity for that address, a long press deletes it after confirmation, and tapping
 * the row's tag icon makes it the default. Delete and set-default post form data through Post.
 * When the reply has Result 1, Post casts the context to AddressActivity and calls reload, so this
 * adapter relies on being created with an AddressActivity. Rows are never changed locally; the
 * list always reflects a fresh load.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrolor.network.PostData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private Context context;
	private JSONArray jsonArray;

	public AddressAdapter(Context c, JSONArray array) {
		this.context = c;
		this.jsonArray = array;
	}

	@Override
	public int getCount() {
		return this.jsonArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// Returns null when the index is out of range or the entry is not an object.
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

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public TextView name;
		public TextView tel;
		public TextView addr;
		public ImageView defaultTag;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.cell_address, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.tel = (TextView) convertView.findViewById(R.id.tel);
			holder.addr = (TextView) convertView.findViewById(R.id.addr);
			holder.defaultTag = (ImageView) convertView.findViewById(R.id.defaultTag);

			// The listener is created once per inflated row. It reads the position from the icon's
			// tag at click time, so it stays correct after the row is recycled.
			holder.defaultTag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject object = AddressAdapter.this.getItem((Integer) v.getTag());
					try {
						// set default
						if (object.getString("default").equals("0")) {
							ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
							nvps.add(new BasicNameValuePair("id", object
									.getString("id")));
							nvps.add(new BasicNameValuePair("c_id",
									AddressAdapter.this.context
											.getSharedPreferences("User", Context.MODE_PRIVATE)
											.getString("id", "")));

							new Post()
									.setEntity(new UrlEncodedFormEntity(nvps))
									.execute("http://service.shop.example/customer/setdefaultaddress.ashx");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// the row may be recycled, so the tag carries its current position
		holder.defaultTag.setTag(position);

		JSONObject jsonObject = this.getItem(position);
		try {
			holder.name.setText(jsonObject.getString("name"));
			holder.tel.setText(jsonObject.getString("tel"));
			holder.addr.setText(jsonObject.getString("addr"));
			// Only "1" shows the selected tag image; any other value shows the normal one.
			holder.defaultTag.setImageResource(jsonObject.getString("default").equals("1")
					? R.drawable.default_tag_selected : R.drawable.default_tag_normal);
		} catch (JSONException e) {
			// A missing key is only logged, and the row is returned as far as it got bound.
			Log.e("err", "json format err.");
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this.context, AddressEditActivity.class);
		// The address travels as JSON text. AddressEditActivity parses it back, which puts that
		// screen into modify mode.
		intent.putExtra("object", this.getItem(position).toString());
		((Activity) this.context).startActivityForResult(intent, 1);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// The captured final position picks which address is deleted once the user confirms.
		new AlertDialog.Builder(this.context).setTitle("警告").setMessage("确认删除？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
						JSONObject object = AddressAdapter.this
								.getItem(position);
						try {
							nvps.add(new BasicNameValuePair("id", object
									.getString("id")));

							new Post()
									.setEntity(new UrlEncodedFormEntity(nvps))
									.execute("http://service.shop.example/customer/deladdress.ashx");
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("取消", null).show();

		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	private class Post extends PostData {
		@Override
		protected void onPostExecute(Object result) {
			if (!(result instanceof Exception)) {
				try {
					JSONObject object = new JSONObject((String) result);
					// On success the whole list is reloaded from the server through the hosting
					// activity.
					if (object.getInt("Result") == 1) {
						((AddressActivity) AddressAdapter.this.context)
								.reload(null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
