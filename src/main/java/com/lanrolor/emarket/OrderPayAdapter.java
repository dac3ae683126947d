/*
 * Binds unpaid orders to rows of the cell_order_pay layout and turns each row's buttons into order
 * actions. Cancel and confirm-offline post the order id to a server endpoint through the inner
 * Post task, and a success reply makes the hosting OrderActivity refresh. The pay button opens a
 * PayPopWindow and stores it in pw. That popup calls back into itemsOnClick, which reads the
 * chosen pay type from pw and starts Alipay or WeChat payment, using the WeChat API object created
 * once in the constructor. The context must be an OrderActivity with a tabItem2 view, because the
 * popups anchor there and results refresh it.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrolor.customcontrol.NetworkImageView;
import com.lanrolor.emarket.wxapi.WeiXinPay;
import com.lanrolor.network.PostData;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayAdapter extends BaseAdapter {
	// 定义Context
	private Activity context;
	// 填充数据的list
	private JSONArray jsonArray;// 订单数据
	/**
	 * Holds the popup from the most recent pay-button click. itemsOnClick reads it, so it is set
	 * only after a pay button has been tapped, and each new click replaces it.
	 */
	private PayPopWindow pw;

	private IWXAPI msgApi;// 微信支付Api

	public OrderPayAdapter(Activity context, JSONArray jsonArray) {
		this.context = context;
		this.jsonArray = jsonArray;

		// The WeChat API object is created once per adapter and shared with every WeiXinPay that
		// itemsOnClick starts.
		msgApi = WXAPIFactory.createWXAPI(context, null);

		msgApi.registerApp("YOUR_WX_APP_ID");
	}

	/**
	 * Appends each JSON object to the caller's array and skips other elements with a stack trace.
	 * The list needs notifyDataSetChanged to show the new rows.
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
		// A fresh row inflates the layout and caches its child views in the tag. Recycled rows
		// reuse that cache.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cell_order_pay, null);
			holder.icon = (NetworkImageView) convertView
					.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.pay = (TextView) convertView.findViewById(R.id.pay);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.addr = (TextView) convertView.findViewById(R.id.addr);
			holder.txttotal = (TextView) convertView
					.findViewById(R.id.txttotal);
			holder.userName = (TextView) convertView
					.findViewById(R.id.txtuserName);
			holder.userTel = (TextView) convertView
					.findViewById(R.id.txtuserTel);
			holder.txtmodelattrib = (TextView) convertView
					.findViewById(R.id.txtmodelattrib);
			holder.txtpoint = (TextView) convertView.findViewById(R.id.txtpoint);
			holder.txtcoupon = (TextView) convertView.findViewById(R.id.txtcoupon);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so that the click listeners below can capture this position's order.
		final JSONObject jsonObject = getItem(position);
		// Every bind sets the listeners again and replaces those left from the row's previous
		// position, so each button acts on the order now shown.
		try {
			// 取消订单.
			convertView.findViewById(R.id.cancelButton).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

							try {

								nameValuePairs.add(new BasicNameValuePair("id",
										jsonObject.getString("id")));
								// Only the order id is sent. Post.onPostExecute reads the reply
								// and refreshes the activity when Result is 1.
								Post post = new Post();
								// If reading the id throws JSONException or building the entity
								// throws UnsupportedEncodingException, nothing is posted and the
								// error only prints.
								post.setEntity(new UrlEncodedFormEntity(
										nameValuePairs));
								post.execute("https://service.shop.example/commodity/cancel.ashx");

							} catch (JSONException e) {
								e.printStackTrace();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}

					});
			// 弹出支付窗口.
			final ViewHolder viewHolder = holder;
			convertView.findViewById(R.id.payButton).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							try {
								// The popup takes the order number and paid amount from the JSON,
								// but takes the name from this row's TextView, which shows this
								// order's name at click time. itemsOnClick is passed in as the
								// popup's click handler.
								pw = new PayPopWindow(context, itemsOnClick,
										jsonObject.getString("number"),
										viewHolder.name.getText().toString(),
										jsonObject.getString("pay"));
								// The popup is centred over the activity's tabItem2 view, so that
								// view must exist in the activity's layout.
								pw.showAtLocation(
										(View) context.findViewById(R.id.tabItem2),
										Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
			// 弹出卡片窗口
			convertView.findViewById(R.id.paygoCard).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							// Opens a PopMonyCard at the bottom over the same tabItem2 view. It
							// gets no order data.
							PopMonyCard pop = new PopMonyCard(context);
							int popupWindow_height = pop.getHeight();
							WindowManager wm = context
									.getWindowManager();
							int window_height = wm.getDefaultDisplay()
									.getHeight();
							pop.showAtLocation((View) context
									.findViewById(R.id.tabItem2),
									Gravity.BOTTOM, 0, 0);

						}
					});
			// 确认线下付款.
			convertView.findViewById(R.id.confirmButton).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

							try {

								nameValuePairs.add(new BasicNameValuePair("id",
										jsonObject.getString("id")));
								// Same request flow as cancel, sent to the offline-payment
								// endpoint, with the same refresh on success.
								Post post = new Post();
								post.setEntity(new UrlEncodedFormEntity(
										nameValuePairs));
								post.execute("https://service.shop.example/commodity/payoffline.ashx");

							} catch (JSONException e) {
								e.printStackTrace();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}

					});
			// Field binding matches the all-orders list. A JSONException stops it at the failing
			// key and only logs.
			holder.icon.loadNetworkImage(jsonObject.getString("icon"));
			holder.name.setText(jsonObject.getString("name"));
			holder.price.setText("￥" + jsonObject.getString("price"));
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
			holder.pay.setText("实付：￥" + jsonObject.getString("pay"));
			holder.addr.setText("收货地址：" + jsonObject.getString("addr"));
			holder.count.setText("x" + jsonObject.getInt("count"));
			holder.txttotal.setText("应付:" + jsonObject.getString("total"));
			holder.userName.setText("姓名:" + jsonObject.getString("username"));
			// An empty tel shows a fixed fallback number without the phone label.
			holder.userTel.setText(jsonObject.getString("tel").equals("") ? "400-000-0000"
					: "电话:" + jsonObject.getString("tel"));
			holder.txtmodelattrib.setText(jsonObject.getString("shopremarkstring"));
			holder.txtpoint.setText(jsonObject.getString("pt"));
			holder.txtcoupon.setText(jsonObject.getString("couponprice"));
		} catch (JSONException e) {
			Log.e("err", "json format err.");
		}

		return convertView;
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		// Runs for clicks inside the PayPopWindow. Only the GoPay view is handled, and it branches
		// on the pay type read from pw, which an earlier pay-button click must have set.
		public void onClick(View v) {

			switch (v.getId()) {
			// 确认支付
			case R.id.GoPay:
				// Type 1 starts Alipay, type 2 only shows a toast pointing to the offline confirm
				// button, and type 3 starts WeChat; any other type does nothing.
				switch (pw.GetPayType()) {
				case 1:// 支付宝支付

					// Alipay gets the order number, the tel saved in the User preferences (an
					// empty string if absent), and a Handler that receives the result as a String
					// in msg.obj.
					AlipayCommon alipay = new AlipayCommon(context, pw
							.getNumberString(), context.getSharedPreferences(
							"User", Context.MODE_PRIVATE).getString("tel", ""),
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									// The Handler is created during a click on the UI thread, so
									// results arrive on that thread, where toasts and the activity
									// refresh can run directly.
									PayResult payResult = new PayResult(
											(String) msg.obj); // 对支付结果进行封装

									String resultInfo = payResult.getResult();// 获取支付宝同步返回的参数
									String resultStatus = payResult
											.getResultStatus();
									// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
									if (TextUtils.equals(resultStatus, "9000")) {
										// Only status 9000 refreshes the activity; 8000 and every
										// other status only show a toast.
										Toast.makeText(context, "支付成功",
												Toast.LENGTH_SHORT).show();

										((OrderActivity) context)
												.refresh(null);
									} else {
										// 判断resultStatus 为非“9000”则代表可能支付失败
										// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
										if (TextUtils.equals(resultStatus,
												"8000")) {
											Toast.makeText(context, "支付结果确认中",
													Toast.LENGTH_SHORT).show();

										} else {
											// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
											Toast.makeText(context, "支付失败",
													Toast.LENGTH_SHORT).show();

										}
									}
								}
							});
					// The popup's name string is passed as both of the first two arguments,
					// followed by its price.
					alipay.pay(pw.getNameString(), pw.getNameString(),
							pw.getPrice());
					break;
				case 2:
					Toast.makeText(context, "请点击我已付款", Toast.LENGTH_SHORT)
							.show();
					break;
				case 3:// 微信支付

					// WeChat payment gets the popup's price and order number plus the shared
					// msgApi. No result callback is set up here.
					WeiXinPay weixin = new WeiXinPay(context, pw.getPrice(),
							pw.getNumberString(), msgApi);
					weixin.SendPayWeixin();

					break;
				}

				break;
			}
		}

	};

	/**
	 * Caches the row's child views. The layout must contain every id looked up above.
	 */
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

	/**
	 * Posts a form to a URL through PostData and treats a JSON reply whose Result is 1 as success,
	 * refreshing the OrderActivity. An Exception result or any other Result is ignored, and a
	 * reply that fails to parse only prints a stack trace.
	 */
	@SuppressWarnings("all")
	private class Post extends PostData {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Object result) {
			// Any result that is not an Exception is cast to String, so PostData must deliver the
			// response body as a String.
			if (!(result instanceof Exception)) {
				try {
					JSONObject jj = new JSONObject((String) result);
					int s = jj.getInt("Result");
					if (s == 1) {
						// 提交成功
						((OrderActivity) context).refresh(null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}
}
