/*
 * Binds a JSON array of orders to a list, one display-only row per order, using the cell_order_all
 * layout and no click listeners. The caller hands over the array and can extend it with add, while
 * getCount and getItem read from it directly. getView reuses recycled rows through a ViewHolder
 * stored as the row's tag, then fills each field from the order object at that position.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAllAdapter extends BaseAdapter {
	// 定义Context
	private Context context;
	// 填充数据的list
	private JSONArray jsonArray;

	public OrderAllAdapter(Context context, JSONArray jsonArray) {
		this.context = context;
		this.jsonArray = jsonArray;
	}
	
	/**
	 * Appends each object of the given array to the array held since construction, which is the
	 * caller's own instance. An element that is not a JSON object is skipped with a stack trace.
	 * The list redraws only after notifyDataSetChanged is called.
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
		// The id is just the position, so it follows array order rather than naming an order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// With no row to recycle, the layout is inflated once and each child is looked up once and
		// kept in the tag, so later binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.cell_order_all, null);
			holder.icon = (NetworkImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.pay = (TextView) convertView.findViewById(R.id.pay);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.addr = (TextView) convertView.findViewById(R.id.addr);
			holder.txttotal=(TextView)convertView.findViewById(R.id.txttotal);
			holder.userName=(TextView)convertView.findViewById(R.id.txtuserName);
			holder.userTel=(TextView)convertView.findViewById(R.id.txtuserTel);
			holder.txtmodelattrib=(TextView)convertView.findViewById(R.id.txtmodelattrib);
			holder.txtpoint=(TextView)convertView.findViewById(R.id.txtpoint);
			holder.txtcoupon=(TextView)convertView.findViewById(R.id.txtcoupon);
			convertView.setTag(holder);
			
		} else {
			// Recycled rows can only come from the branch above, so the tag is a ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}
		
		JSONObject jsonObject = getItem(position);
		// A missing or mistyped key throws JSONException, which ends binding at that field and
		// only logs, so fields after it keep their earlier text.
		try {
			holder.icon.loadNetworkImage(jsonObject.getString("icon"));
			holder.name.setText(jsonObject.getString("name"));
			holder.price.setText("￥" + jsonObject.getString("price"));
			holder.number.setText("订单编号：" + jsonObject.getString("number"));
			
			// Codes -1 through 5 each map to a label; any other value matches no case and leaves
			// the status text unchanged.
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
			holder.pay.setText("实付：￥" + jsonObject.getString("pay"));
			holder.addr.setText("收货地址：" + jsonObject.getString("addr"));
			// count is read as an int, so 3 is shown as x3, and a non-numeric value throws here.
			holder.count.setText("x" + jsonObject.getInt("count"));
			holder.txttotal.setText("应付:"+jsonObject.getString("total"));
			holder.userName.setText("姓名:"+jsonObject.getString("username"));
			// An empty tel shows a fixed fallback number with no label; otherwise the number gets
			// the phone label in front.
			holder.userTel.setText(jsonObject.getString("tel").equals("")?"400-000-0000":"电话:"+jsonObject.getString("tel"));
			holder.txtmodelattrib.setText(jsonObject.getString("shopremarkstring"));
			holder.txtpoint.setText(jsonObject.getString("pt"));
			holder.txtcoupon.setText(jsonObject.getString("couponprice"));

		} catch (JSONException e) {
			Log.e("err", "json format err.");
		}

		return convertView;
	}

	private class ViewHolder {
		public NetworkImageView icon;
		public TextView name;
		public TextView price;
		public TextView status;
		public TextView number;
		public TextView pay;
		public TextView count;
		public TextView addr;
		public TextView txttotal;
		public TextView userName;
		public TextView userTel;
		public TextView txtmodelattrib;
		public TextView txtpoint;
		public TextView txtcoupon;
	}
}
