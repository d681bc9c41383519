/*
 * Shows a fixed layout and handles only the text_back tap, which finishes the screen.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.selmero.app.EhuaApplication;
import com.selmero.tshirtdiy.R;

/**
 * 联系我们：静态说明页面
 */
public class ContactUsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The screen joins the application's activity list before its layout is set, the same step
		// BindPhoneActivity takes.
		EhuaApplication.getInstance().getActivityList().add(this);
		setContentView(R.layout.activity_contact_us_layout);
		findViewById(R.id.text_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.text_back) {
			finish();
		}
	}
}
