// Stand-in for the legacy WeChat open SDK (com.tencent.mm.sdk), which no package registry serves.
// Only the members the app calls.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(PayReq req);
}
