/*
 * Shows a header titled from the "title" extra above a WebView that loads the "url" extra with
 * JavaScript enabled. The back button closes the screen.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selmero.app.EhuaApplication;
import com.selmero.tshirtdiy.R;

/**
 * 商品H5页面：标题加上"url"的网页
 */
public class ItemWebviewActivity extends Activity implements View.OnClickListener {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		EhuaApplication.getInstance().getActivityList().add(this);
		setContentView(R.layout.activity_item_webview_layout);

		((TextView) findViewById(R.id.by_header_txt)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.item_by_top_back_btn).setOnClickListener(this);

		webView = (WebView) findViewById(R.id.item_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.item_by_top_back_btn:
				finish();
				break;
		}
	}
}
