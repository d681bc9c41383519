/*
 * Runs a two-step bind against the server. The send-code button posts only the phone to
 * user/getPhoneCode. The confirm button posts the phone, the code and the openId, nickname,
 * headimgurl and sex extras from the starting intent to user/bindPhone. One task class serves both
 * requests; its path picks the endpoint and what success does. A successful bind stores the user
 * in the session and the new UserToken in the database and the application, where OkHttpClientUtil
 * reads it for later requests, then finishes with RESULT_OK.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmero.app.EhuaApplication;
import com.selmero.data.MData;
import com.selmero.model.UserDO;
import com.selmero.model.UserToken;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.session.SessionUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.JsonObjectConvertUtil;
import com.selmero.utils.PhoneCodeCountDownTimer;
import com.selmero.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信新用户绑定手机号：输入手机号和验证码，绑定后按登录处理
 */
public class BindPhoneActivity extends Activity implements View.OnClickListener {

	private EditText phoneView, verifyCodeView;

	private TextView sendCodeTextView;

	BindPhoneActivity thisActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		thisActivity = this;
		EhuaApplication.getInstance().getActivityList().add(this);
		setContentView(R.layout.activity_bind_phone_layout);
		initView();
	}

	private void initView() {
		phoneView = (EditText) findViewById(R.id.bind_phone_EditText_phone);
		verifyCodeView = (EditText) findViewById(R.id.a_regist_by_phone_add_info_EditText_captcha);
		Button saveButton = (Button) findViewById(R.id.a_regist_by_phone_add_info_Button_confirm);
		saveButton.setOnClickListener(this);
		RelativeLayout backView = (RelativeLayout) findViewById(R.id.search_top_back_btn);
		backView.setOnClickListener(this);
		sendCodeTextView = (TextView) findViewById(R.id.send_phone_code_button);
		sendCodeTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String phone = phoneView.getText().toString().trim();
		// The phone is trimmed, but the code is sent exactly as typed.
		String code = verifyCodeView.getText().toString();
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		// Checks run in order: back first, then the phone for both buttons, then the code for
		// confirm only. So a confirm with a phone but no code is rejected before any request is
		// made.
		if (v.getId() == R.id.search_top_back_btn) {
			finish();
		} else if (StringUtils.isEmpty(phone)) {
			ActivityUtil.show(thisActivity, "请输入手机号码");
		} else if (v.getId() == R.id.send_phone_code_button) {
			new BindPhoneTask("user/getPhoneCode", "正在获取验证码...").execute(map);
		} else if (StringUtils.isEmpty(code)) {
			ActivityUtil.show(thisActivity, "请输入手机验证码");
		} else {
			map.put("code", code);
			// An extra missing from the starting intent puts a null value into the map.
			map.put("openId", getIntent().getStringExtra("openId"));
			map.put("nickname", getIntent().getStringExtra("nickname"));
			map.put("headimgurl", getIntent().getStringExtra("headimgurl"));
			map.put("sex", getIntent().getStringExtra("sex"));
			new BindPhoneTask("user/bindPhone", "正在处理...").execute(map);
		}
	}

	/**
	 * 获取验证码（user/getPhoneCode）或绑定手机号（user/bindPhone）；绑定成功后与登录一样保存用户和登录令牌
	 */
	class BindPhoneTask extends TaskWithLoading<Object, JSONObject, Object> {
		private final String path;

		protected BindPhoneTask(String path, String message) {
			super(thisActivity, message);
			this.path = path;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Object... params) {
			JSONObject response = null;
			try {
				response = OkHttpClientUtil.doPostJSON(MData.url + path, (Map<String, String>) params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This is null on any failure, and onPostExecute treats it like a reply that has no
			// code.
			return response;
		}

		@Override
		protected void onPostExecute(Object object) {
			super.onPostExecute(object);
			JSONObject response = (JSONObject) object;
			try {
				if (response == null || !response.has("code")) {
					ActivityUtil.show(thisActivity, "网络错误");
				} else if (response.getInt("code") != 200) {
					ActivityUtil.show(thisActivity, response.getString("msg"));
				} else if (path.endsWith("getPhoneCode")) {
					new PhoneCodeCountDownTimer(sendCodeTextView, 60000L, 1000L).start();
				} else {
					JSONObject data = response.getJSONObject("data");
					UserDO user = JsonObjectConvertUtil.parserUserJson(data);
					SessionUtil.getSession().setUser(user);
					// data must contain sessionid. Otherwise the JSONException is caught and 绑定失败
					// is shown, with the session user already set on the line above.
					UserToken userToken = new UserToken(user.getUserId(), data.getString("sessionid"));
					// The stored token is deleted before the new one is inserted.
					EhuaApplication.getInstance().getDatabaseHelper().delUserToken();
					EhuaApplication.getInstance().getDatabaseHelper().insertOathToken(userToken);
					// From here on, OkHttpClientUtil.tokenHeaders sends this token's userid and
					// sessionid with every request.
					EhuaApplication.getInstance().setUserToken(userToken);
					ActivityUtil.show(thisActivity, "绑定成功");
					setResult(RESULT_OK);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// This message is also reached from getPhoneCode when a non-200 reply has no msg.
				ActivityUtil.show(thisActivity, "绑定失败");
			}
		}
	}
}
