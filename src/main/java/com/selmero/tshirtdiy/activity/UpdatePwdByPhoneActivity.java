/*
 * Resets a forgotten password by phone. The phone number arrives as the "regPhone" intent extra,
 * and the send-code button posts it to the forget-password code endpoint. The confirm button
 * checks the entered code and passwords, then posts an MD5 of the new password along with the
 * phone and code. Both requests run as inner TaskWithLoading subclasses: doInBackground returns a
 * JSONObject or null, and onPostExecute reads its "code" field, treating 200 as success. A
 * successful code request starts a one-minute countdown on the send-code view, and a successful
 * update closes this screen and opens LoginActivity.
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

public class UpdatePwdByPhoneActivity extends Activity implements View.OnClickListener {
    private static final String TAG = UpdatePwdByPhoneActivity.class.getSimpleName();
    private EditText verifyCodeView;
    private EditText passwordView;
    private EditText confirmPasswordView;
    private TextView sendCodeTextView;
    /**
     * Same instance as this; the inner task classes use it as the context for their messages.
     */
    UpdatePwdByPhoneActivity thisActivity;

    RelativeLayout backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        thisActivity = this;
        // The layout must be set before initView, because findViewById returns null until a
        // content view exists.
        setContentView(R.layout.activity_forget_password_update);
        initView();
    }

    /**
     * Caches the three input fields and routes the save, back and send-code views to this
     * activity's onClick. The save button is kept only as a local because nothing reads it later.
     */
    private void initView() {
        verifyCodeView = (EditText) findViewById(R.id.a_regist_by_phone_add_info_EditText_captcha);
        passwordView = (EditText) findViewById(R.id.a_regist_by_phone_add_info_EditText_pw);
        confirmPasswordView = (EditText) findViewById(R.id.a_regist_by_phone_add_info_EditText_confirm_pw);
        Button saveButton = (Button) findViewById(R.id.a_regist_by_phone_add_info_Button_confirm);
        saveButton.setOnClickListener(this);

        backView = (RelativeLayout) findViewById(R.id.search_top_back_btn);
        backView.setOnClickListener(this);

        sendCodeTextView = (TextView) findViewById(R.id.send_phone_code_button);
        sendCodeTextView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id, so each of the three views registered in initView needs its own
        // case; any other id does nothing.
        switch (v.getId()) {
            case R.id.search_top_back_btn:
                finish();
                break;

            case R.id.send_phone_code_button:
                // The phone is read from the intent at click time rather than stored, and a
                // missing or empty extra stops the request before any network call.
                String phone = getIntent().getStringExtra("regPhone");
                if (StringUtils.isEmpty(phone)) {
                    ActivityUtil.show(thisActivity, "手机号码为空");
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("phone", phone);
                // The map becomes params[0] in GetPhoneCodeTask.doInBackground, which casts it
                // back to a HashMap.
                new GetPhoneCodeTask(thisActivity, "正在获取验证码...").execute(map);

                break;
            case R.id.a_regist_by_phone_add_info_Button_confirm:
                doUpdatePassword();
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: code, password presence, password
     * length, confirmation presence, confirmation match, then the phone extra. The request is
     * built only when all of them pass.
     */
    private void doUpdatePassword() {
        String code = verifyCodeView.getText().toString();
        if (StringUtils.isEmpty(code)) {
            ActivityUtil.show(thisActivity, "请输入手机验证码");
            return;
        }
        //1.验证密码
        String password = passwordView.getText().toString();
        if (StringUtils.isEmpty(password)) {
            ActivityUtil.show(thisActivity, "请输入密码");
            return;
        } else if (password.length() < 6) {
            ActivityUtil.show(thisActivity, "密码不能少于6位");
            return;
        }
        // Each failing branch below shows a message and falls out of the if-chain, so no return is
        // needed to skip the request.
        String confirmPassword = confirmPasswordView.getText().toString();
        if (StringUtils.isEmpty(confirmPassword)) {
            ActivityUtil.showToast(this, "请输入确认密码");
        } else if (!confirmPassword.equals(password)) {
            ActivityUtil.showToast(this, "两次输入的密码不一致，请确认");
        } else {
            String phone = getIntent().getStringExtra("regPhone");
            if (StringUtils.isEmpty(phone)) {
                ActivityUtil.show(thisActivity, "手机号码为空");
                return;
            }
            Map<String, String> map = new HashMap<>();
            String md5Pwd = null;
            try {
                // The server receives only the MD5 of the trimmed password under "newpwd". If
                // MD5Util throws an IOException, an error is shown and nothing is sent.
                md5Pwd = MD5Util.md5(password.trim());
            } catch (IOException e) {
                e.printStackTrace();
                ActivityUtil.show(thisActivity, "不支持的密码");
                return;
            }
            map.put("newpwd", md5Pwd);
            map.put("phone", phone);
            map.put("code", code);
            new UpdatePwdTask(this, "正在处理...").execute(map);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posts the reset request off the main thread and turns the JSON reply into either navigation
     * to login or an error message.
     */
    class UpdatePwdTask extends TaskWithLoading<Object, JSONObject, Object> {

        protected UpdatePwdTask(Activity activity, String msg) {
            super(activity, msg);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            JSONObject response = (JSONObject) o;
            // Null means doInBackground caught an exception or doPostJSON itself returned null;
            // both are shown as a network error.
            if (response == null) {
                ActivityUtil.show(thisActivity, "网络错误");
            } else {
                try {
                    if (response.has("code")) {
                        if (response.getInt("code") == 200) {
                            // finish only schedules closing, so the message and the startActivity
                            // call that follow still run on this instance.
                            finish();
                            ActivityUtil.show(thisActivity, "密码已修改,请登录");
                            Intent intent = new Intent(UpdatePwdByPhoneActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            // Other codes show the server message followed by the code: a msg of
                            // "x" with code 400 displays "x,400". A reply without "msg" throws and
                            // lands in the catch.
                            ActivityUtil.show(thisActivity, response.getString("msg") + "," + response.getInt("code"));
                        }
                    } else {
                        ActivityUtil.show(thisActivity, "网络错误");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ActivityUtil.show(thisActivity, "网络错误");
                }
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Expects the map built in doUpdatePassword as the first argument.
            Map<String, String> map = (HashMap<String, String>) params[0];
            JSONObject response = null;
            try {
                response = OkHttpClientUtil.doPostJSON(MData.url + "user/forgetpwd", map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
    }

    /**
     * Requests a verification code for the phone in the passed map and, on success, puts the
     * send-code view into a countdown.
     */
    class GetPhoneCodeTask extends TaskWithLoading<Object, JSONObject, Object> {

        public GetPhoneCodeTask(Activity activity, String msg) {
            super(activity, msg);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            JSONObject response = null;
            Map<String, String> map = (HashMap<String, String>) params[0];
            try {
                response = OkHttpClientUtil.doPostJSON(MData.url + "user/getCodeByForget", map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            JSONObject jsonObject = (JSONObject) o;
            try {
                // Null replies and replies without a "code" field are both reported as a system
                // failure.
                if (jsonObject == null || !jsonObject.has("code")) {
                    ActivityUtil.show(thisActivity, "请求失败,系统错误");
                } else {
                    if (jsonObject.has("code")
                            && jsonObject.getInt("code") != 200) {
                        // Non-200 replies show only the server's msg text.
                        ActivityUtil.show(thisActivity, jsonObject.getString("msg"));
                    } else {
                        // 60000 ms in total with 1000 ms ticks, so sixty updates to
                        // sendCodeTextView. A new timer is created for each successful request.
                        new PhoneCodeCountDownTimer(sendCodeTextView, 60000, 1000).start();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Shows the JSON parser's own exception message.
                ActivityUtil.show(thisActivity, e.getMessage());
            }
        }
    }
}
