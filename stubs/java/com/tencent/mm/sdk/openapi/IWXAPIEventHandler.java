/* Stand-in for the WeChat SDK (sign-in, share, pay): only the members the app calls. There is no WeChat app on this device. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Receives what WeChat delivers to the app. */
public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
