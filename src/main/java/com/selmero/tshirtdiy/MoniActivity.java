package com.selmero.tshirtdiy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 模拟: the admin entry of the designer's popup. Its caller hands over nothing, so it shows
 * only its title.
 */
public class MoniActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moni);
		((TextView) findViewById(R.id.tv_title)).setText("模拟");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		}
	}
}
