/*
 * Logs a user in with a phone number and password through a request on a Volley queue, and on
 * success stores the returned user id in the static MData.userid. onClick routes three buttons:
 * left closes the screen, right opens phone registration and sure runs requestLogin. requestLogin
 * checks the input, shows a progress dialog and queues the request. The success and error
 * callbacks both hide the dialog before reporting with a toast.
 */
package com.selmero.tshirtdiy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selmero.data.MData;
import com.selmero.tshirtdiy.activity.RegistByPhoneActivity;
import com.selmero.utils.MD5;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    ProgressDialog progressDialog;
    EditText edt_phone;
    EditText edt_pwd1;

    String imgId;

    int timeIndex = 0;

    /**
     * One queue for this activity, created in onCreate and used by requestLogin.
     */
    RequestQueue mRequestQueue = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registe_step1);
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        edt_pwd1 = (EditText) findViewById(R.id.edt_pwd1);


        mRequestQueue = Volley.newRequestQueue(this);
    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                hideProgress();
                showToast("注册成功");
                finish();
            }
        }
    };



    private void requestLogin() {

        String MobileNo = edt_phone.getText().toString();


        String Password = edt_pwd1.getText().toString();


        // Only the length is checked: the input must be exactly 11 characters, with no check that
        // they are digits.
        if (MobileNo.length() != 11) {
            showToast("手机号码不正确");
            return;
        }

        if (TextUtils.isEmpty(Password)) {
            showToast("密码不能为空");
            return;
        }

        // The password is replaced by its MD5 hash, so only the hash goes into the URL.
        Password = MD5.getMD5(Password);

        showProgress();

        // Parameters are written into the query string with String.format, without URL encoding.
        String url = String.format("%s?InterfaceCode=%s&password=%s&phone=%s", MData.serverURL, "100116", Password, MobileNo);
        // A null request body makes JsonObjectRequest send a GET.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgress();
                // optBoolean and optString give false and "" for missing keys, so a reply without
                // them shows an empty toast.
                boolean success = response.optBoolean("success");
                String message = response.optString("message");
                if (!success) {
                    showToast(message);
                } else {

                    // optJSONObject returns null when "data" is absent, so a success reply must
                    // carry a data object.
                    String userid = response.optJSONObject("data").optString("userid");
                    // The user id is kept in a static field shared across the app.
                    MData.userid = userid;

                    showToast("登录成功");
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                Toast.makeText(LoginActivity.this, "登陆失败!", Toast.LENGTH_SHORT).show();
            }
        });
        mRequestQueue.add(request);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right: {
                //注册
                Intent intent = new Intent(this, RegistByPhoneActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.btn_sure:
                //登录
                requestLogin();
                break;
        }

    }

    public void showProgress() {
        // Creates a new dialog on each call, and hideProgress dismisses only the most recent one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍等");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
