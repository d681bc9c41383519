/*
 * Handles sign-in by phone and password, and also starts a WeChat authorization request or opens
 * the forgotten-password and registration screens. doLogin reads both fields and rejects empty
 * input. It then sends the phone and an MD5 hash of the password through LoginTask, which posts
 * them to MData.url + "user/login" off the main thread. On a reply with code 200, onPostExecute
 * stores the parsed user in the session and replaces the saved token in the database and in the
 * application object. It then returns RESULT_OK and closes the screen.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import com.selmero.data.MData;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.selmero.app.EhuaApplication;
import com.selmero.model.UserDO;
import com.selmero.model.UserToken;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.session.SessionUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.JsonObjectConvertUtil;
import com.selmero.utils.MD5Util;
import com.selmero.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Set to this in onCreate; the inner LoginTask uses it as the context for its messages.
     */
    protected LoginActivity loginActivity;

    private TextView backTextViewBtn;
    private EditText phoneView;
    private EditText passwordView;
    private TextView forgetPwdView;
    private LinearLayout loginWeixinLayout;
    private LinearLayout loginWeiboLayout;
    private LinearLayout loginQQLayout;
    /**
     * Request-code constants, each one above the previous: 10000, 10001, 10002 and 10003.
     */
    public static final int LOGIN_FROM_DIY = 10000;
    public static final int LOGIN_FROM_ITEM_DETAIL = LOGIN_FROM_DIY + 1;
    public static final int LOGIN_FROM_POST = LOGIN_FROM_ITEM_DETAIL + 1;
    public static final int LOGIN_FROM_MY = LOGIN_FROM_POST + 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this line
        // must stay above the layout call.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registers this screen in the application-wide activity list before any view is built.
        EhuaApplication.getInstance().getActivityList().add(this);
        loginActivity = this;
        setContentView(R.layout.login_layout);
        initView();
    }

    private void initView() {
        backTextViewBtn = (TextView) findViewById(R.id.text_back);
        backTextViewBtn.setOnClickListener(this);
        phoneView = (EditText) findViewById(R.id.login_edittext_phone);
        passwordView = (EditText) findViewById(R.id.login_edittext_password);
        TextView loginButton = (TextView) findViewById(R.id.login_confirm);
        loginButton.setOnClickListener(this);
        forgetPwdView = (TextView) findViewById(R.id.forget_password);
        forgetPwdView.setOnClickListener(this);
        loginWeixinLayout = (LinearLayout) findViewById(R.id.login_weixin);
        loginWeixinLayout.setOnClickListener(this);
        loginWeiboLayout = (LinearLayout) findViewById(R.id.login_weibo);
        loginWeiboLayout.setOnClickListener(this);
        loginQQLayout = (LinearLayout) findViewById(R.id.login_qq);
        loginQQLayout.setOnClickListener(this);
        TextView registerView = (TextView) findViewById(R.id.regist_new_account);
        registerView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; a registered view without a case here reaches
        // default and nothing happens.
        switch (v.getId()) {
            case R.id.text_back: {
                finish();
                break;
            }
            case R.id.login_confirm: {
                doLogin();
                break;
            }
            case R.id.forget_password: {
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.login_weixin: {
                toLoginWeixin();
                break;
            }
            case R.id.regist_new_account: {
                Intent intent = new Intent(this, RegistByPhoneActivity.class);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * IWXAPI 是第三方app和微信通信的openapi接口
     */
    private IWXAPI api;

    /**
     * The three checks run in order, and the first one that fails shows its toast and returns
     * without sending anything. The API object is created and registered again on every tap, and
     * sendReq's return value is not checked.
     */
    private void toLoginWeixin() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        if (!api.registerApp("YOUR_WECHAT_APP_ID")) {
            ActivityUtil.showToast(this, "注册到微信失败");
            return;
        } else if (!api.isWXAppInstalled()) {
            ActivityUtil.showToast(this, "请安装微信客户端");
            return;
        } else if (!api.isWXAppSupportAPI()) {
            ActivityUtil.showToast(this, "请更新微信到最新版本");
            return;
        } else {
            ActivityUtil.showToast(this, "请稍等...");
        }
        SendAuth.Req req = new SendAuth.Req();
        // The scope asks for user-info authorization; the state string is sent along with the
        // request.
        req.scope = "snsapi_userinfo";
        req.state = "ehuapp";
        api.sendReq(req);
    }

    /**
     * Overwritten from the text fields on each login attempt.
     */
    private String phone;
    private String password;
    private void doLogin() {
        phone = phoneView.getText().toString();
        password = passwordView.getText().toString();
        // The phone is checked first, so when both fields are empty only the phone message
        // appears.
        if (StringUtils.isEmpty(phone)) {
            ActivityUtil.show(loginActivity, "请输入手机号码");
            return;
        } else if (StringUtils.isEmpty(password)) {
            ActivityUtil.show(loginActivity, "请输入密码");
            return;
        }
        Map<String,String> params = new HashMap<>();
        try {
            // Only the MD5 of the trimmed password is sent. If hashing throws IOException, a
            // message is shown and the request is not made.
            params.put("password", MD5Util.md5(password.trim()));
        } catch (IOException e) {
            e.printStackTrace();
            ActivityUtil.show(loginActivity, "不支持的密码");
            return;
        }
        params.put("phone",phone.trim());
        // The map is passed as the single task argument; doInBackground reads it back as
        // params[0].
        new LoginTask(this, "登录中...").execute(params);
    }

    /**
     * Runs the login request through TaskWithLoading, built with this activity and a loading
     * message; the work happens in doInBackground and the result is handled in onPostExecute.
     */
    class LoginTask extends TaskWithLoading<Object, JSONObject, Object> {

        protected LoginTask(Activity activity, String loadingMessage) {
            super(activity, loadingMessage);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The cast to HashMap matches the HashMap built in doLogin; passing another Map type
            // would throw ClassCastException here.
            Map<String, String> map = (HashMap<String, String>) params[0];
            JSONObject responseJson = null;
            try {
                // Any exception leaves responseJson null, which onPostExecute reports as a network
                // error.
                responseJson = OkHttpClientUtil.doPostJSON(MData.url + "user/login", map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseJson;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            JSONObject response = (JSONObject) o;
            // Three failure paths show a message and leave the screen open: a null response, a
            // response without "code", and a JSONException while reading fields.
            if (response == null) {
                ActivityUtil.show(loginActivity, "网络错误");
            } else {
                try {
                    if (response.has("code")) {
                        // Any code other than 200 shows the server's "msg" text instead.
                        if (response.getInt("code") == 200) {
                            // 登录成功
                            JSONObject userJson = response.getJSONObject("data");
                            UserDO user = JsonObjectConvertUtil.parserUserJson(userJson);
                            SessionUtil.getSession().setUser(user);
                            // The token pairs the parsed user id with the "sessionid" string from
                            // the same "data" object.
                            UserToken userToken = new UserToken(user.getUserId(), userJson.getString("sessionid"));
                            // Deleting before inserting leaves the database with just the token
                            // from this login.
                            EhuaApplication.getInstance().getDatabaseHelper().delUserToken();
                            EhuaApplication.getInstance().getDatabaseHelper().insertOathToken(userToken);
                            EhuaApplication.getInstance().setUserToken(userToken);
                            // Gives RESULT_OK to a caller that started this screen for a result,
                            // then closes it.
                            LoginActivity.this.setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            ActivityUtil.show(loginActivity, response.getString("msg"));
                        }
                    } else {
                        ActivityUtil.show(loginActivity, "网络错误");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ActivityUtil.show(loginActivity, "登陆失败");
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
