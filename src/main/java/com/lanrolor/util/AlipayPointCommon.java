/*
 * Passes all four constructor arguments straight to AlipayCommon and overrides only getNotifyUrl,
 * which returns a fixed address.
 */
package com.lanrolor.util;

import android.app.Activity;
import android.os.Handler;

import com.lanrolor.emarket.AlipayCommon;

/**
 * 积分商城订单的支付宝支付，与 AlipayCommon 相同，只是通知地址不同
 */
public class AlipayPointCommon extends AlipayCommon {

	public AlipayPointCommon(Activity activity, String orderNumber, String tel, Handler handler) {
		super(activity, orderNumber, tel, handler);
	}

	@Override
	protected String getNotifyUrl() {
		return "http://service.shop.example/pay/alipaypointnotify.ashx";
	}
}
