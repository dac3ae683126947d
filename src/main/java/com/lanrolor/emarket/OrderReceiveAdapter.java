/*
 * Binds orders with shipping details to rows of the cell_order_receive layout, shows the logistics
 * company, tracking number, contact phone, ship time and address, and lets the user confirm
 * receipt. The confirm button posts the row's order id to the confirm endpoint through the inner
 * Post task. A reply with Result 1 makes the hosting OrderActivity refresh, so the context passed
 * in must be an OrderActivity. Rows are recycled through a ViewHolder kept in the view's tag, and
 * the backing JSON array can be extended with add.
 */
package com.lanrolor.emarket;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrolor.customcontrol.NetworkImageView;
import com.lanrolor.network.PostData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderReceiveAdapter extends BaseAdapter {
	// 定义Context
	private Context context;
	// 填充数据的list
	private JSONArray jsonArray;

	public OrderReceiveAdapter(Context context, JSONArray jsonArray) {
		this.context = context;
		this.jsonArray = jsonArray;
	}
	
	/**
	 * Appends each JSON object to the caller's array and skips other elements with a stack trace.
	 * Rows appear only after notifyDataSetChanged.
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
		JSONObject result = null;
		try {
			result = jsonArray.getJSONObject(position);
		} catch (JSONException e) {
		}
		return result;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row inflates the layout and caches its nine child views in the tag, and recycled
		// rows read them back from there.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.cell_order_receive, null);
			holder.icon = (NetworkImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.company = (TextView) convertView.findViewById(R.id.company);
			holder.s_number = (TextView) convertView.findViewById(R.id.s_number);
			holder.tel = (TextView) convertView.findViewById(R.id.tel);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.addr = (TextView) convertView.findViewById(R.id.addr);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so that the confirm listener can capture this position's order.
		final JSONObject jsonObject = getItem(position);
		// The listener is replaced on every bind, so a recycled row confirms the order it now
		// shows, not the one it showed before.
		try {
			//确认收货.
			convertView.findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

					try {

						// Only the order id is sent. If reading it or encoding the form throws,
						// nothing is posted and the error only prints.
						nameValuePairs.add(new BasicNameValuePair("id", jsonObject.getString("id")));
						Post post = new Post();
						post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						post.execute("https://service.shop.example/commodity/confirm.ashx");
						
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				
			});
			
			holder.icon.loadNetworkImage(jsonObject.getString("icon"));
			holder.name.setText(jsonObject.getString("name"));
			holder.number.setText("订单编号：" + jsonObject.getString("number"));

			// Codes -1 through 5 each set a label; any other value leaves the status text
			// unchanged.
			switch (jsonObject.getInt("status")) {
			case -1:
				holder.status.setText("已取消");
				break;
			case 0:
				holder.status.setText("待付款");
				break;
			case 1:
				holder.status.setText("已付款");
				break;
			case 2:
				holder.status.setText("待核实");
				break;
			case 3:
				holder.status.setText("待发货");
				break;
			case 4:
				holder.status.setText("待收货");
				break;
			case 5:
				holder.status.setText("已收货");
				break;
			}
			// Each remaining field gets a fixed label in front. The first missing key stops
			// binding there and only logs.
			holder.company.setText("物流公司：" + jsonObject.getString("company"));
			holder.addr.setText("收货地址：" + jsonObject.getString("addr"));
			holder.s_number.setText("物流单号：" + jsonObject.getString("s_number"));
			holder.tel.setText("联系电话：" + jsonObject.getString("tel"));
			// The ship time has no label in front and is followed by a shipped suffix.
			holder.time.setText(jsonObject.getString("time") + "发货");

		} catch (JSONException e) {
			Log.e("err", "json format err.");
		}

		return convertView;
	}

	/**
	 * Holds fewer fields than the payment rows, with no price, pay or count views, so it fits only
	 * the cell_order_receive layout.
	 */
	private class ViewHolder {
		public NetworkImageView icon;
		public TextView name;
		public TextView number;
		public TextView status;
		public TextView company;
		public TextView s_number;
		public TextView tel;
		public TextView time;
		public TextView addr;
	}
	
	/**
	 * Posts the form through PostData and refreshes the OrderActivity when the JSON reply has
	 * Result 1. Any other Result and any Exception result are ignored, and a reply that fails to
	 * parse only prints a stack trace.
	 */
	@SuppressWarnings("all")
	private class Post extends PostData {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Object result) {
			// Any result that is not an Exception is cast to String, so the response body must
			// arrive as a String.
			if (!(result instanceof Exception)) {
				try {
					JSONObject jj = new JSONObject((String)result);
					int s = jj.getInt("Result");
					if (s == 1) {
						//提交成功
						((OrderActivity)context).refresh(null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
		}
	}
}
