/*
 * Adapts a JSON array of point orders to ListView rows. getView binds each order's fields, shows
 * the action buttons that fit its status and payment method, and wires them to the current row.
 * Cancel, confirm and pay-offline each post the order id through Post. Alipay goes through
 * AaliPay. On success, either path writes a new status into the row's JSONObject and calls
 * notifyDataSetChanged, so the row is redrawn from the changed data.
 */
package com.lanrolor.emarket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrolor.customcontrol.NetworkImageView;
import com.lanrolor.network.PostData;
import com.lanrolor.util.AlipayPointCommon;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointOrderAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Rows are read from this array by position, and add appends to it in place.
	 */
	private JSONArray jsonArray;

	public PointOrderAdapter(Context context, JSONArray jsonArray) {
		this.context = context;
		this.jsonArray = jsonArray;
	}

	/**
	 * Elements that are not JSON objects are skipped, with a printed stack trace.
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
	public JSONObject getItem(int arg0) {
		JSONObject jsonObject = null;
		try {
			jsonObject = jsonArray.getJSONObject(arg0);
		} catch (JSONException e) {
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int arg0) {
		// The id is simply the position.
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		// A new row is inflated only when there is no recycled view. Its child views are cached in
		// a ViewHolder stored as the tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.cell_point_order, null);
			viewHolder.icon = (NetworkImageView) view.findViewById(R.id.icon);
			viewHolder.name = (TextView) view.findViewById(R.id.name);
			viewHolder.txtuserName = (TextView) view.findViewById(R.id.txtuserName);
			viewHolder.txtuserTel = (TextView) view.findViewById(R.id.txtuserTel);
			viewHolder.point = (TextView) view.findViewById(R.id.point);
			viewHolder.number = (TextView) view.findViewById(R.id.number);
			viewHolder.status = (TextView) view.findViewById(R.id.status);
			viewHolder.addr = (TextView) view.findViewById(R.id.addr);
			viewHolder.count = (TextView) view.findViewById(R.id.count);
			viewHolder.pt = (TextView) view.findViewById(R.id.pt);
			viewHolder.cancelButton = (TextView) view.findViewById(R.id.cancelButton);
			viewHolder.confirmButton = (TextView) view.findViewById(R.id.confirmButton);
			viewHolder.ailipayButton = (TextView) view.findViewById(R.id.ailipayButton);
			viewHolder.txtprice = (TextView) view.findViewById(R.id.txtprice);
			viewHolder.payinfo = (TextView) view.findViewById(R.id.payinfo);
			viewHolder.payofflineButton = (TextView) view.findViewById(R.id.payofflineButton);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Kept final so the click listeners below act on this row's order.
		final JSONObject jsonObject = getItem(position);
		try {
			viewHolder.icon.loadNetworkImage(jsonObject.getString("icon"));
			viewHolder.name.setText(jsonObject.getString("name"));
			viewHolder.number.setText("订单编号：" + jsonObject.getString("number"));
			// The cash label uses pbyprice, while the total and Alipay use byprice.
			viewHolder.txtprice.setText("¥" + jsonObject.getString("pbyprice"));
			viewHolder.addr.setText("收货地址：" + jsonObject.getString("addr"));
			viewHolder.count.setText("x" + jsonObject.getInt("count"));
			viewHolder.txtuserName.setText(jsonObject.getString("username"));
			viewHolder.txtuserTel.setText(jsonObject.getString("tel"));
			// All four buttons are hidden first, because a recycled row may still show another
			// order's buttons. The status switch then shows the ones that apply.
			viewHolder.cancelButton.setVisibility(View.GONE);
			viewHolder.confirmButton.setVisibility(View.GONE);
			viewHolder.ailipayButton.setVisibility(View.GONE);
			viewHolder.payofflineButton.setVisibility(View.GONE);
			// Listeners are set on every bind so they capture the current position and order, not
			// those of the view's earlier row.
			viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					try {
						nvps.add(new BasicNameValuePair("id", jsonObject.getString("id")));
						// On Result 1, Post sets this row's status to -1, which shows it as
						// cancelled.
						Post p = new Post(position, -1);
						p.setEntity(new UrlEncodedFormEntity(nvps));
						p.execute("http://service.pointmall.example/pt/cancel.ashx");
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			});
			viewHolder.confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					try {
						nvps.add(new BasicNameValuePair("id", jsonObject.getString("id")));
						// On Result 1, the row's status becomes 3, the signed-for state.
						Post p = new Post(position, 3);
						p.setEntity(new UrlEncodedFormEntity(nvps));
						p.execute("http://service.pointmall.example/pt/confirm.ashx");
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			});
			viewHolder.payofflineButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					try {
						nvps.add(new BasicNameValuePair("id", jsonObject.getString("id")));
						// On Result 1, the row's status becomes 4, the awaiting-confirmation
						// state.
						Post p = new Post(position, 4);
						p.setEntity(new UrlEncodedFormEntity(nvps));
						p.execute("http://service.pointmall.example/pt/payoffline.ashx");
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			});
			viewHolder.ailipayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						AaliPay(jsonObject.getString("number"), jsonObject.getString("name"),
								jsonObject.getDouble("byprice"), position);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			final int status = jsonObject.getInt("status");
			final int bymethod = jsonObject.getInt("bymethod");
			// bymethod 0 is points only, so the cash price is hidden and the total shows only pt.
			// Any other method shows byprice plus pt.
			if (bymethod == 0) {
				viewHolder.point.setText(jsonObject.getInt("point") + "积分");
				viewHolder.txtprice.setVisibility(View.GONE);
				viewHolder.pt.setText("总计:" + jsonObject.getInt("pt") + "积分");
			} else {
				viewHolder.point.setText(jsonObject.getInt("bypoint") + "积分");
				viewHolder.txtprice.setVisibility(View.VISIBLE);
				viewHolder.pt.setText("总计:¥" + jsonObject.getDouble("byprice") + "+"
						+ jsonObject.getInt("pt") + "积分");
			}
			// Only status 0 and 2 show buttons: 0 shows cancel and, for cash orders, both pay
			// buttons, and 2 shows confirm. Status -1 also sets payinfo here, because the block
			// below skips negative statuses.
			switch (status) {
			case -1:
				viewHolder.status.setText("已取消");
				viewHolder.payinfo.setText("已取消");
				break;
			case 0:
				viewHolder.status.setText("未支付");
				if (bymethod == 0) {
					viewHolder.ailipayButton.setVisibility(View.GONE);
					viewHolder.payofflineButton.setVisibility(View.GONE);
				} else {
					viewHolder.ailipayButton.setVisibility(View.VISIBLE);
					viewHolder.payofflineButton.setVisibility(View.VISIBLE);
				}
				viewHolder.cancelButton.setVisibility(View.VISIBLE);
				break;
			case 1:
				viewHolder.status.setText("待发货");
				break;
			case 2:
				viewHolder.status.setText("已发货");
				viewHolder.confirmButton.setVisibility(View.VISIBLE);
				break;
			case 3:
				viewHolder.status.setText("已签收");
				break;
			case 4:
				viewHolder.status.setText("待确认");
				break;
			}
			if (status >=0) {
				if (bymethod == 0) {
					viewHolder.payinfo.setText(Html.fromHtml(String.format(context
							.getResources().getString(R.string.paypointnotmonayinfo), jsonObject
							.getInt("pt"))));
				} else {
					// An unpaid order (status 0) labels byprice as the unpaid amount; every later
					// status labels it as paid.
					if (status == 0) {
						viewHolder.payinfo.setText(Html.fromHtml(String.format(context
								.getResources().getString(R.string.pointpayinfo),
								jsonObject.getInt("pt"), "未付金额", jsonObject.getDouble("byprice"))));
					} else {
						viewHolder.payinfo.setText(Html.fromHtml(String.format(context
								.getResources().getString(R.string.pointpayinfo),
								jsonObject.getInt("pt"), "已付金额", jsonObject.getDouble("byprice"))));
					}
				}
			}
		} catch (JSONException e1) {
			// A missing field stops binding at that point, so the rest of the row keeps whatever
			// was already set.
			Log.e("err", "json format err.");
		}
		return view;
	}

	/**
	 * The context cast requires that the adapter was built with a PointOrderActivity. The phone
	 * number comes from the User preferences, or an empty string if none is saved.
	 */
	private void AaliPay(String number, String orderTitle, double sumCountPrice, final int position) {
		AlipayPointCommon cPay = new AlipayPointCommon((PointOrderActivity) context, number,
				context.getSharedPreferences("User", Context.MODE_PRIVATE)
						.getString("tel", ""), new Handler() {
					@Override
					public void handleMessage(Message msg) {
						PayResult payResult = new PayResult((String) msg.obj);
						payResult.getResult();
						String resultStatus = payResult.getResultStatus();
						// "9000" means the payment succeeded, "8000" that the result is still being confirmed
						if (TextUtils.equals(resultStatus, "9000")) {
							Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
							try {
								getItem(position).put("status", 1);
								notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
		// The amount is passed as a string built by concatenation, so 12.5 becomes "12.5". The
		// order name is used for both title fields.
		cPay.pay(orderTitle, orderTitle, sumCountPrice + "");
	}

	/**
	 * Posts one order action and, if the reply's Result is 1, writes the stored status into the
	 * row at index.
	 */
	private class Post extends PostData {
		private int index;
		private int status;

		public Post(int index, int status) {
			this.index = index;
			this.status = status;
		}

		/**
		 * Left empty, so nothing runs before the post starts.
		 */
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			if (!(result instanceof Exception)) {
				try {
					// Here the result is read as a String, unlike the byte arrays handled by the
					// GetData subclasses.
					String r = (String) result;
					JSONObject jsonObject = new JSONObject(r);
					if (jsonObject.getInt("Result") == 1) {
						getItem(index).put("status", status);
						notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Holds the child views of one inflated row so rebinding needs no findViewById calls.
	 */
	private class ViewHolder {
		public NetworkImageView icon;
		public TextView name;
		public TextView number;
		public TextView status;
		public TextView point;
		public TextView count;
		public TextView addr;
		public TextView pt;
		public TextView cancelButton;
		public TextView confirmButton;
		public TextView ailipayButton;
		public TextView txtuserName;
		public TextView txtuserTel;
		public TextView txtprice;
		public TextView payinfo;
		public TextView payofflineButton;
	}
}
