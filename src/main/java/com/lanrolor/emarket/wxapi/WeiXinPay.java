/*
 * Builds a WeChat PayReq from the app id, the merchant id and the order number used as prepay id.
 * It signs the request with MD5 over the name-sorted fields plus the API key, then sends it
 * through the given IWXAPI. The signature is set last because it covers every other field.
 */
package com.lanrolor.emarket.wxapi;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import net.sourceforge.gallarel.MD5;

import java.util.Random;

/**
 * 微信支付：组装 PayReq 并签名，交给微信客户端
 */
public class WeiXinPay {
	// 与 registerApp 用的 AppID 相同；商户号和 API 密钥与 Rsing 一致
	private static final String APP_ID = "YOUR_WX_APP_ID";
	private static final String MCH_ID = "YOUR_PARTNER_ID";
	private static final String API_KEY = "YOUR_APP_KEY";

	private Activity activity;
	private String orderNumber;
	private IWXAPI api;

	/**
	 * @param price 订单金额(元)；金额已在服务端的预支付单里，PayReq 不需要
	 */
	public WeiXinPay(Activity activity, String price, String orderNumber, IWXAPI api) {
		this.activity = activity;
		this.orderNumber = orderNumber;
		this.api = api;
	}

	public void SendPayWeixin() {
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = MCH_ID;
		// 预支付单由服务端按订单号生成，这里直接用订单号
		req.prepayId = orderNumber;
		req.packageValue = "Sign=WXPay";
		// The nonce is the MD5 digest string of a random number below 10000, and the timestamp is
		// in whole seconds.
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.sign = genAppSign(req);

		// The app is registered under the same id placed in the request before sending; if sendReq
		// returns false, a toast is shown.
		api.registerApp(APP_ID);
		if (!api.sendReq(req)) {
			Toast.makeText(activity, "微信支付未完成", Toast.LENGTH_SHORT).show();
		}
	}

	private String genNonceStr() {
		return MD5.getMessageDigest(String.valueOf(new Random().nextInt(10000)).getBytes());
	}

	/**
	 * 按参数名字典序拼接 k=v&...&key=API_KEY 后取 MD5 大写
	 */
	private String genAppSign(PayReq req) {
		StringBuilder sb = new StringBuilder();
		// Field names go in ascending order as the signing rule requires, so reordering these
		// appends changes the signature.
		sb.append("appid=").append(req.appId).append('&');
		sb.append("noncestr=").append(req.nonceStr).append('&');
		sb.append("package=").append(req.packageValue).append('&');
		sb.append("partnerid=").append(req.partnerId).append('&');
		sb.append("prepayid=").append(req.prepayId).append('&');
		sb.append("timestamp=").append(req.timeStamp).append('&');
		sb.append("key=").append(API_KEY);
		return MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
	}
}
