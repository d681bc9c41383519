/*
 * Reads its title and image from the starting intent, falls back to defaults when an extra is
 * absent, and finishes on back.
 */
package com.selmero.tshirtdiy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 帮助说明 / 尺码说明: a title and one big image ("title", "imgid"; the size chart by default).
 */
public class SizedesActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sizedes);
		// A missing "title" extra gives null, which selects the fallback title. "imgid" must be a
		// drawable resource id.
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.tv_title)).setText(title == null ? "尺码说明" : title);
		((ImageView) findViewById(R.id.img1)).setImageResource(getIntent().getIntExtra("imgid", R.drawable.img_sizedes));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		}
	}
}
