/*
 * Runs the index screen: a header with the selected city name and a search button, above a
 * ViewPager that holds one QuanziIndexFragment. Tapping the city opens CityListActivity and
 * tapping search opens SearchResultKeyWordActivity. Each page selection in the pager is sent as a
 * local broadcast carrying the page position. The back key has to be pressed twice within two
 * seconds to close the whole app through EhuaApplication.exitAll.
 */
package com.selmero.tshirtdiy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.adapter.CustomFragmentPagerAdapter;
import com.selmero.app.EhuaApplication;
import com.selmero.fragment.QuanziIndexFragment;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class QuanziIndexActivity extends FragmentActivity implements
		View.OnClickListener {
	private final static String TAG = QuanziIndexActivity.class.getSimpleName();
	public static final String EXTRA_SELECTED_POSITION = "selected_position_index";
	static final int DEFAULT_INDEX = 0;
	private TextView cityNameTextView;
	private LinearLayout cityLayoutView;
	private QuanziIndexActivity thisActivity;
	private ImageButton searchImageButton;
	/**
	 * Starts at 0, so the first back press always shows the prompt, because the current time in
	 * milliseconds is far larger than 2000.
	 */
	private long firstClickBackTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		thisActivity = this;
		EhuaApplication.getInstance().getActivityList().add(this);
		setContentView(R.layout.quanzi_index_layout);
		initView();
	}

	private void initView() {
		cityNameTextView = (TextView) findViewById(R.id.dropdown_text_qz);
		// The city name is only set when the application has a non-empty selected city; otherwise
		// the text from the layout stays.
		if (StringUtils.isNotEmpty(EhuaApplication.getInstance()
				.getSelectCity()))
			cityNameTextView.setText(EhuaApplication.getInstance()
					.getSelectCity());
		cityLayoutView = (LinearLayout) this
				.findViewById(R.id.dropdown_layout_qz);
		cityLayoutView.setOnClickListener(this);
		searchImageButton = (ImageButton) findViewById(R.id.home_search_edittext_quanzi);
		searchImageButton.setOnClickListener(this);

		final ViewPager viewPager = (ViewPager) findViewById(R.id.quanzi_view_pager);
		// 创建viewPager所要显示的Fragment集合
		List<Fragment> fragmentsList = new ArrayList<Fragment>();
		Fragment fragment = QuanziIndexFragment.newInstance();
		fragmentsList.add(fragment);
		// 创建viewPager的适配器
		CustomFragmentPagerAdapter adapter = new CustomFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList);
		viewPager.setAdapter(adapter);
		// 设置viewPager页面滚动监听
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		// 设置viewpager保留界面不被回收的页面个数
		viewPager.setOffscreenPageLimit(4);
		// 设置显示第几个页面
		viewPager.setCurrentItem(DEFAULT_INDEX);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		Bundle bundle;
		switch (view.getId()) {
		// 当前城市
		case R.id.dropdown_layout_qz:
			bundle = new Bundle();
			bundle.putString("to", "QuanziIndexActivity");
			intent = new Intent(getApplicationContext(), CityListActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.home_search_edittext_quanzi:
			intent = new Intent(getApplicationContext(),
					SearchResultKeyWordActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void sendSelectedBroadcast(int position) {
		// The position goes under EXTRA_SELECTED_POSITION, and LocalBroadcastManager delivers it
		// only to receivers registered inside this app's process.
		Intent i = new Intent();
		i.putExtra(EXTRA_SELECTED_POSITION, position);
		LocalBroadcastManager.getInstance(QuanziIndexActivity.this)
				.sendBroadcast(i);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int arg0) {
			sendSelectedBroadcast(arg0);
		}
	}

	/**
	 * 实现手机物理按返回键退出app
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 获取本次按键时间
			long secondClickBackTime = System.currentTimeMillis();
			// 判断是否在两秒之内连续点击返回键，是则退出，否则不退出
			if (secondClickBackTime - firstClickBackTime > 2000) {
				ActivityUtil.show(thisActivity, "再按一次返回键，退出衣画APP");
				firstClickBackTime = secondClickBackTime;
				// Returning true consumes the first press, so the activity is not closed by it.
				return true;
			} else {
				EhuaApplication.getInstance().exitAll();
			}
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
