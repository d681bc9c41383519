/*
 * Receives WeChat SDK callbacks after the app asks WeChat to authorize a login. onCreate and
 * onNewIntent pass the incoming intent to the SDK, which calls onReq or onResp on this activity. A
 * successful auth response's code is posted to the server's user/weixinLogin endpoint by the inner
 * background task. On the reply, the task either stores the user and a new session token, or sends
 * the WeChat profile fields to BindPhoneActivity. The activity closes itself on denial, cancel,
 * non-auth messages and after the login reply.
 */
package com.selmero.tshirtdiy.wxapi;

import android.app.Activity;
import com.selmero.data.MData;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.selmero.app.EhuaApplication;
import com.selmero.model.UserDO;
import com.selmero.model.UserToken;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.session.SessionUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.activity.BindPhoneActivity;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.JsonObjectConvertUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	/**
	 * Kept so the inner task can use the activity as its Context for toasts and the new Intent.
	 */
	public WXEntryActivity thisActivity;
	/**
	 * An empty TextView is the whole layout, so the activity shows nothing while it handles the
	 * callback.
	 */
	private TextView mTvCode;
	public static BaseResp mResp;
	public static boolean hasNewAuth = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		thisActivity = this;
		mTvCode = new TextView(this);
		mTvCode.setText("");
		setContentView(mTvCode);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false); // APP_ID是在微信开放平台上申请的APPID
		// The SDK reads the intent and calls onReq or onResp synchronously on this handler.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// The SDK dispatches the redelivered intent before the activity finishes.
		api.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq baseReq) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only authorization responses go on to login; any other response type just closes the
		// activity.
		if (resp instanceof SendAuth.Resp) {
			SendAuth.Resp sendResp = (SendAuth.Resp) resp;
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:// 拒绝授权
				finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:// 取消登录
				finish();
				break;
			case BaseResp.ErrCode.ERR_OK:// 登录成功
				// 是登陆请求的回调
				String code = sendResp.code;
				Map<String, String> params = new HashMap<String, String>();
				params.put("code", code);
				// The params map becomes args[0] in doInBackground; the loading message is shown
				// while the request runs.
				new LoginByWXTask(this, "登录中...").execute(params);
				break;
			}
		} else {
			finish();
		}
	}

	class LoginByWXTask extends
			TaskWithLoading<Object, JSONObject, Object> {

		protected LoginByWXTask(Activity activity, String loadingMsg) {
			super(activity, loadingMsg);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Object... args) {
			Map<String, String> params = (Map<String, String>) args[0];
			JSONObject result = null;
			try {
				// Any exception leaves result null, which onPostExecute reports as a network
				// error.
				result = OkHttpClientUtil.doPostJSON(MData.url + "user/weixinLogin", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The activity finishes before the result is read; the toasts and the
			// BindPhoneActivity launch below still use it as their context.
			finish();
			super.onPostExecute(result);
			JSONObject json = (JSONObject) result;
			if (json == null) {
				ActivityUtil.showToast(thisActivity, "网络错误");
			} else {
				try {
					// Success needs a "code" field equal to 200; any other reply shows the
					// server's "msg" text.
					if (json.has("code") && json.getInt("code") == 200) {
						JSONObject data = json.getJSONObject("data");
						// A flag of 1 means the account is already linked; any other value is
						// treated as needing a phone binding.
						int loginFlag = data.getInt("loginFlag");
						if (loginFlag == 1) { //登录成功
							UserDO user = JsonObjectConvertUtil.parserUserJson(data);
							SessionUtil.getSession().setUser(user);
							UserToken userToken = new UserToken(user.getUserId(), data.getString("sessionid"));
							// The old stored token is deleted before the new one is inserted, and
							// the application also keeps the new token in memory.
							EhuaApplication.getInstance().getDatabaseHelper().delUserToken();
							EhuaApplication.getInstance().getDatabaseHelper().insertOathToken(userToken);
							EhuaApplication.getInstance().setUserToken(userToken);
						} else { //未绑定手机
							// All four profile fields must be present, or a JSONException ends
							// here and its message is shown as a toast.
							String openId = data.getString("openid");
							String nickName = data.getString("nickname");
							String headimgurl = data.getString("headimgurl");
							String sex = data.getString("sex");
							Bundle bundle = new Bundle();
							bundle.putString("openId", openId);
							bundle.putString("nickname", nickName);
							bundle.putString("headimgurl", headimgurl);
							bundle.putString("sex", sex);
							Intent intent = new Intent(thisActivity, BindPhoneActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					} else {
						ActivityUtil.showToast(thisActivity, json.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ActivityUtil.showToast(thisActivity, e.getMessage());
				}
			}
		}
	}

}
