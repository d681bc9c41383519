/* Stand-in for the WeChat SDK (sign-in, share, pay): only the members the app calls. There is no WeChat app on this device. */
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request (a pay result is a plain BaseResp). */
public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
