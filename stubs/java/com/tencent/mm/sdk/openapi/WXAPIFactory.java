/* Stand-in for the WeChat SDK (sign-in, share, pay): only the members the app calls. There is no WeChat app on this device. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Makes the IWXAPI. No WeChat app is installed here: isWXAppInstalled/isWXAppSupportAPI answer false and sendReq
 * sends nothing (false). handleIntent reads a result intent as WeChat would deliver it, with the extras named below
 * (EXTRA_TYPE "auth" gives a SendAuth.Resp, any other type a BaseResp), and hands it to onResp.
 */
public class WXAPIFactory {

	/** "auth" (sign-in) or "pay". */
	public static final String EXTRA_TYPE = "wx_stand_in_type";
	/** int, BaseResp.ErrCode.*. */
	public static final String EXTRA_ERR_CODE = "wx_stand_in_err_code";
	/** The authorization code of a sign-in. */
	public static final String EXTRA_AUTH_CODE = "wx_stand_in_auth_code";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return id != null && id.length() > 0;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_TYPE))
					return false;
				BaseResp resp;
				if ("auth".equals(intent.getStringExtra(EXTRA_TYPE))) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
					resp = auth;
				} else {
					resp = new BaseResp();
				}
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
