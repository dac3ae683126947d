// Stand-in for the legacy WeChat open SDK's payment request (com.tencent.mm.sdk; not served by any registry).
// Only the fields the app sets.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
