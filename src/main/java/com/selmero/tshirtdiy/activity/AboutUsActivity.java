/*
 * Shows the about-us screen without a title bar, adds itself to the application's activity list,
 * reads this package's PackageInfo, and wires the back text to close the screen and the consult
 * button to a click handler that takes no action.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selmero.app.EhuaApplication;
import com.selmero.tshirtdiy.R;
import com.selmero.view.TextViewExt;

public class AboutUsActivity extends Activity implements
		View.OnClickListener{
	private static final String TAG = AboutUsActivity.class.getSimpleName();
	private AboutUsActivity thisActivity;
	private Context context;
	private TextViewExt descView;
	private Button consultButton;
	private TextView backTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView below, because requesting a window feature after the
		// content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		thisActivity = this;
		context = getApplicationContext();
		EhuaApplication.getInstance().getActivityList().add(this);
		manager = this.getPackageManager();
		try {
			// On NameNotFoundException the stack trace is printed and info stays null.
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_aboutus_layout);
		
		initView();
	}
		
	/**
	 * 初始化信息
	 */
	private void initView() {
		consultButton = (Button) this.findViewById(R.id.online_zxun);
		consultButton.setOnClickListener(this);
		backTextView = (TextView) findViewById(R.id.text_back);
		backTextView.setOnClickListener(this);
		descView  = (TextViewExt) this.findViewById(R.id.diy_desc);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back text ends the activity, and finish() returns to whichever screen started
		// this one.
		case R.id.text_back:
			finish();
			break;
		case R.id.online_zxun:
			break;
		}
	}

	PackageManager manager;
	PackageInfo info = null;
}
