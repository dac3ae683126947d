// Stand-in for the legacy WeChat open SDK's factory (com.tencent.mm.sdk; not served by any registry).
// Billing stand-in: WeChat is treated as not installed, so sendReq reports that nothing was sent (unpaid).
// createWXAPI does not touch the context (callers create it in field initialisers, before attach).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				return false;
			}
		};
	}
}
