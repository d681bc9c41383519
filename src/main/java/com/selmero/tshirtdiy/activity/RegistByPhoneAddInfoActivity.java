/*
 * Second step of phone registration, using the phone number passed in the "regPhone" extra. The
 * user can request an SMS verification code and then enters the code, a password, its confirmation
 * and a nickname. GetPhoneCodeTask posts the phone to user/getPhoneCode and, on success, starts a
 * countdown on the send button. RegistByPhoneTask posts the validated fields, with the password
 * MD5-hashed, to user/register; on code 200 it closes this screen and opens LoginActivity. Both
 * tasks make the request in doInBackground and show an error on the UI thread when the response is
 * null or has no usable code.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import com.selmero.data.MData;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.MD5Util;
import com.selmero.utils.PhoneCodeCountDownTimer;
import com.selmero.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户使用手机号注册，输入密码确认，昵称输入
 */
public class RegistByPhoneAddInfoActivity extends Activity implements View.OnClickListener {

	private static final String TAG = RegistByPhoneAddInfoActivity.class
			.getSimpleName();
	// 验证码,密码,确认密码和昵称输入view
	private EditText verifyCodeView, passwordView, confirmPasswordView,
			nickView;

	private TextView sendCodeTextView;

	RelativeLayout backView;

	RegistByPhoneAddInfoActivity thisActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		thisActivity = this;
		setContentView(R.layout.login_regist_by_phone_add_info);
		initView();
	}

	/**
	 * init view 根据下列四个EditText的值和上一个界面输入的手机号码生成新用户
	 */
	private void initView() {
		verifyCodeView = (EditText) findViewById(R.id.a_regist_by_phone_add_info_EditText_captcha);
		passwordView = (EditText) findViewById(R.id.a_regist_by_phone_add_info_EditText_pw);
		confirmPasswordView = (EditText) findViewById(R.id.a_regist_by_phone_add_info_EditText_confirm_pw);
		nickView = (EditText) findViewById(R.id.a_regist_by_phone_add_info_EditText_nick);
		
		// 确定按钮
		Button saveButton = (Button) findViewById(R.id.a_regist_by_phone_add_info_Button_confirm);
		saveButton.setOnClickListener(this);
		backView = (RelativeLayout) findViewById(R.id.search_top_back_btn);
		backView.setOnClickListener(this);
		sendCodeTextView = (TextView) findViewById(R.id.send_phone_code_button);
		sendCodeTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// back button, do not register
		case R.id.search_top_back_btn:
			finish();
			break;
		case R.id.send_phone_code_button:
			// The phone is read from the launching intent each time rather than stored. A missing
			// or empty extra blocks both code sending and registration.
			String phone = getIntent().getStringExtra("regPhone");
			if (StringUtils.isEmpty(phone)) {
				ActivityUtil.show(thisActivity, "手机号码为空");
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", phone);
				new GetPhoneCodeTask(thisActivity, "正在获取验证码...").execute(map);
			}
			break;
		case R.id.a_regist_by_phone_add_info_Button_confirm:
			doSaveUserRegistInfo();
			break;
		}
	}

	/**
	 * 
	 * 保存用户输入的注册信息
	 */
	private void doSaveUserRegistInfo() {
		// Checks run in field order and stop at the first failure, so the user sees one message at
		// a time.
		String code = verifyCodeView.getText().toString();
		if (StringUtils.isEmpty(code)) {
			ActivityUtil.show(thisActivity, "请输入手机验证码");
			return;
		}
		String password = passwordView.getText().toString();
		if (StringUtils.isEmpty(password) == true) {
			ActivityUtil.show(thisActivity, "请输入密码");
			return;
		}
		// Length is checked on the untrimmed text, but the hash below covers the trimmed text. A
		// password of two spaces, "abcd" and two spaces therefore passes this 6-character check,
		// yet only "abcd" is hashed.
		if (password.length() < 6) {
			ActivityUtil.show(thisActivity, "密码不能少于6位");
			return;
		}

		String confirmPassword = confirmPasswordView.getText().toString();
		if (StringUtils.isEmpty(confirmPassword)) {
			ActivityUtil.showToast(this, "请输入确认密码");
			return;
		}
		// Exact comparison of the untrimmed texts, so a trailing space in one field alone fails
		// it.
		if (!confirmPassword.equals(password)) {
			ActivityUtil.showToast(this, "两次输入的密码不一致，请确认");
			return;
		}

		String nick = nickView.getText().toString();
		if (StringUtils.isEmpty(nick) == true) {
			ActivityUtil.show(thisActivity, "请输入昵称");
			return;
		}

		// length() counts UTF-16 units, so up to 10 Chinese characters are accepted.
		if (nick.length() > 10) {
			ActivityUtil.show(thisActivity, "用户昵称不能超过10个字");
			return;
		}
		
		String phone = getIntent().getStringExtra("regPhone");
		if (StringUtils.isEmpty(phone)) {
			ActivityUtil.show(thisActivity, "手机号码为空");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			try {
				// Only the MD5 hash goes into the map, never the plain text. If MD5Util throws
				// IOException, registration is abandoned with a message.
				password = MD5Util.md5(password.trim());
			} catch (IOException e) {
				e.printStackTrace();
				ActivityUtil.show(thisActivity, "不支持的密码");
				return;
			}
			
			map.put("password", password);
			map.put("nick", nick);
			map.put("phone", phone);
			map.put("code", code);
			
			new RegistByPhoneTask(this, "正在处理...").execute(map);
		}
	}

	/**
	 * 通过手机号注册用户
	 *
	 */
	class RegistByPhoneTask extends TaskWithLoading<Object, JSONObject, Object> {

		protected RegistByPhoneTask(Activity activity, String message) {
			super(activity, message);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object object) {
			super.onPostExecute(object);
			JSONObject response = (JSONObject) object;
			if (response == null) {
				ActivityUtil.show(thisActivity, "网络错误");
			} else {
				try {
					if (response.has("code")) {
						// 200表示操作正常
						if (response.getInt("code") == 200) {
							// finish() only schedules the close, so the toast and the start of
							// LoginActivity below still run.
							finish();
							ActivityUtil.show(thisActivity, "注册成功,请登录");
							// 跳转到登录界面
							Intent intent = new Intent(RegistByPhoneAddInfoActivity.this,LoginActivity.class);
							startActivity(intent);
						} else {
							// Shows the server message followed by the code, for example
							// "msg,400".
							ActivityUtil.show(thisActivity, response.getString("msg") + "," + response.getInt("code"));
						}
					} else {
						// A response without "code" is reported the same way as no response at
						// all.
						ActivityUtil.show(thisActivity, "网络错误");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ActivityUtil.show(thisActivity, "网络错误");
				}
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Object... params) {
			// The cast to HashMap holds because both callers in this class pass a HashMap.
			Map<String, String> map = (HashMap<String, String>) params[0];
			JSONObject response = null;
			try {
				response = OkHttpClientUtil.doPostJSON(MData.url + "user/register", map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}
	}

	class GetPhoneCodeTask extends TaskWithLoading<Object, JSONObject, Object> {

		public GetPhoneCodeTask(Activity activity, String message) {
			super(activity, message);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Object... params) {
			Map<String, String> map = (HashMap<String, String>) params[0];
			JSONObject response = null;
			try {
				response = OkHttpClientUtil.doPostJSON(MData.url + "user/getPhoneCode", map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(Object object) {
			super.onPostExecute(object);
			JSONObject jsonObject = (JSONObject) object;
			try {
				// A null response and a response missing "code" both get the same system-error
				// message.
				if (jsonObject == null || !jsonObject.has("code")) {
					ActivityUtil.show(thisActivity, "请求失败,系统错误");
				} else {
					// Any code other than 200 shows the server's "msg"; only 200 starts the
					// countdown.
					if (jsonObject.has("code") && (jsonObject.getInt("code") != 200)) {
						ActivityUtil.show(thisActivity, jsonObject.getString("msg"));
					} else {
						// The send button is given to PhoneCodeCountDownTimer with a 60000 ms span
						// and a 1000 ms interval.
						new PhoneCodeCountDownTimer(sendCodeTextView, 60000L, 1000L).start();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ActivityUtil.show(thisActivity, e.getMessage());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
