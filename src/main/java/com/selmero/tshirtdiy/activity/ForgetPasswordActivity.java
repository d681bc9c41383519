package com.selmero.tshirtdiy.activity;

import android.app.Activity;

import com.selmero.tshirtdiy.R;

/**
 * Forgotten password step 1: takes the phone number and hands it on as "regPhone" to UpdatePwdByPhoneActivity, which
 * sends the SMS code and sets the new password.
 */
public class ForgetPasswordActivity extends RegistByPhoneActivity {

    @Override
    protected int getTitleId() {
        return R.string.forget_password_title;
    }

    @Override
    protected Class<? extends Activity> getNextActivity() {
        return UpdatePwdByPhoneActivity.class;
    }
}
