/* Stand-in for the WeChat SDK (sign-in, share, pay): only the members the app calls. There is no WeChat app on this device. */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Sign-in with WeChat: the request and the answer carrying the authorization code. */
public class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		public String code;
	}
}
