/*
 * Starts an Alipay payment for one order and reports the outcome through a Handler. pay builds the
 * order string from the fixed partner and seller ids, the order number, the given subject, body
 * and price, and a notify address carrying the phone number. It then runs PayTask on a new thread
 * because PayTask's pay call blocks until the user finishes.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：在后台线程调用 PayTask，把原始结果字符串(msg.obj)发给 handler，
 * handler 用 PayResult 解析
 */
public class AlipayCommon {
	public static final int SDK_PAY_FLAG = 1;

	// 商户 PID / 收款账号
	private static final String PARTNER = "YOUR_PARTNER_ID";
	private static final String SELLER = "YOUR_SELLER_ID";

	private Activity activity;
	private String orderNumber;
	private String tel;
	private Handler handler;

	public AlipayCommon(Activity activity, String orderNumber, String tel, Handler handler) {
		this.activity = activity;
		this.orderNumber = orderNumber;
		this.tel = tel;
		this.handler = handler;
	}

	/**
	 * @param subject 商品名称
	 * @param body    商品详情
	 * @param price   金额(元)
	 */
	public void pay(String subject, String body, String price) {
		final String orderInfo = getOrderInfo(subject, body, price);
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(orderInfo, true);
				// The raw result string travels as msg.obj, with what set to SDK_PAY_FLAG; the
				// handler runs it on its own looper's thread.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 支付宝服务器异步通知的地址
	 */
	protected String getNotifyUrl() {
		return "http://service.shop.example/pay/alipaynotify.ashx";
	}

	/**
	 * 订单信息(mobile.securitypay.pay 格式)
	 */
	private String getOrderInfo(String subject, String body, String price) {
		StringBuilder sb = new StringBuilder();
		// Each field is written as key="value" and joined by &, e.g. price 0.01 becomes
		// total_fee="0.01".
		sb.append("partner=\"").append(PARTNER).append("\"");
		sb.append("&seller_id=\"").append(SELLER).append("\"");
		sb.append("&out_trade_no=\"").append(orderNumber).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(price).append("\"");
		sb.append("&notify_url=\"").append(getNotifyUrl()).append("?tel=").append(tel).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		sb.append("&it_b_pay=\"30m\"");
		return sb.toString();
	}
}
