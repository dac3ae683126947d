// Stand-in for the Alipay client SDK's PayTask (com.alipay.sdk; not served by any registry).
// Billing stand-in: no payment is made; pay always answers as if the user cancelled (unpaid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
