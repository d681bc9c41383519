/*
 * First step of a phone flow. It reads the phone number, requires exactly 11 characters after
 * trimming, and starts the next screen with the number in the "regPhone" extra. getTitleId and
 * getNextActivity are the overridable hooks that let a subclass reuse the same layout and check
 * with a different heading and next screen.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;

/**
 * Registration step 1: takes the phone number and hands it on as "regPhone" to RegistByPhoneAddInfoActivity, which
 * sends the SMS code and registers.
 */
public class RegistByPhoneActivity extends Activity implements View.OnClickListener {

    private EditText phoneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_regist_by_phone);
        ((TextView) findViewById(R.id.regist_by_phone_title)).setText(getTitleId());
        phoneView = (EditText) findViewById(R.id.regist_by_phone_edittext_phone);
        findViewById(R.id.text_back).setOnClickListener(this);
        findViewById(R.id.regist_by_phone_next).setOnClickListener(this);
    }

    protected int getTitleId() {
        return R.string.regist_by_phone_title;
    }

    /** The step 2 screen that gets the phone. */
    protected Class<? extends Activity> getNextActivity() {
        return RegistByPhoneAddInfoActivity.class;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_back:
                finish();
                break;
            case R.id.regist_by_phone_next: {
                String phone = phoneView.getText().toString().trim();
                // Only the length is checked, not whether every character is a digit. An
                // 11-character entry with a letter passes, while a 10-digit number shows a toast
                // and starts nothing.
                if (phone.length() != 11) {
                    ActivityUtil.show(this, "手机号码不正确");
                    return;
                }
                Intent intent = new Intent(this, getNextActivity());
                intent.putExtra("regPhone", phone);
                // This screen is not finished, so going back from the next step returns here with
                // the number still filled in.
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }
}
