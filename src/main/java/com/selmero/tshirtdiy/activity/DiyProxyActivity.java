/*
 * Entry screen that starts DIYActivity as soon as it is created. When it is embedded in a parent
 * activity, such as a tab host, it stays open and its button starts DIYActivity again; when it is
 * launched on its own, it finishes right after starting DIYActivity.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.selmero.app.EhuaApplication;
import com.selmero.tshirtdiy.DIYActivity;
import com.selmero.tshirtdiy.R;

/**
 * DIY入口：底部菜单的DIY标签和商品详情的"去DIY"都从这里进入DIY设计页面。
 * 作为标签页时留在标签下，按钮可再次进入；单独打开时进入设计页后关闭自己。
 */
public class DiyProxyActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		EhuaApplication.getInstance().getActivityList().add(this);
		setContentView(R.layout.activity_diy_proxy_layout);
		findViewById(R.id.diy_proxy_start_btn).setOnClickListener(this);
		toDiy();
		// getParent() is non-null only for an embedded activity. A standalone launch finishes at
		// once, so going back from DIYActivity skips this screen.
		if (getParent() == null) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		toDiy();
	}

	private void toDiy() {
		startActivity(new Intent(this, DIYActivity.class));
	}
}
