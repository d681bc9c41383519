package com.selmero.tshirtdiy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.selmero.tshirtdiy.MainActivity;
import com.selmero.tshirtdiy.MainActivity_old;
import com.selmero.utils.ActivityUtil;

/**
 * Receives WeChat's pay result (errCode 0 paid, -1 error, -2 cancelled), marks the WeChat payment as
 * finished for the web shells, tells the user and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// 微信支付完成: the shells load the order page on their next resume
		MainActivity.wx_payfinish = true;
		MainActivity_old.wx_payfinish = true;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			ActivityUtil.showToast(this, "支付成功");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			ActivityUtil.showToast(this, "取消支付");
			break;
		default:
			ActivityUtil.showToast(this, "支付失败");
			break;
		}
		finish();
	}
}
