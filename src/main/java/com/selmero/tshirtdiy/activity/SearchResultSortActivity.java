/*
 * Shows keyword search results in three tabs. onCreate builds one SearchResultMaterialFragment per
 * SORT_TYPES entry, each with the same keyword and its own sort type. initSortTabView then adds an
 * UnderLineTextIndicator whose tab clicks call showTab. showTab keeps one fragment visible at a
 * time: each fragment is added on first use and only hidden or shown after that, so a tab keeps
 * its state when the user switches away and back.
 */
package com.selmero.tshirtdiy.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.app.EhuaApplication;
import com.selmero.constant.AppConfig;
import com.selmero.fragment.SearchResultMaterialFragment;
import com.selmero.tshirtdiy.R;
import com.selmero.view.UnderLineTextIndicator;

/**
 * 关键字搜索结果：推荐、活动、新品三个标签，每个标签按关键字列出素材
 */
public class SearchResultSortActivity extends FragmentActivity implements View.OnClickListener {

	//推荐-2、活动-3、新品1，与首页标签的类型一致
	private static final int[] SORT_TYPES = {-2, -3, 1};

	private UnderLineTextIndicator underLineTextIndicator;
	/**
	 * Indexed in step with SORT_TYPES and the indicator's tabs: tab i shows fragments[i].
	 */
	private Fragment[] fragments = new Fragment[SORT_TYPES.length];
	/**
	 * Null until the first showTab call; after that, the fragment currently visible.
	 */
	private Fragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		EhuaApplication.getInstance().getActivityList().add(this);
		setContentView(R.layout.activity_search_result_sort_layout);

		((TextView) findViewById(R.id.by_header_txt)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.item_by_top_back_btn).setOnClickListener(this);

		// Every tab gets the same keyword; if the extra is missing, each fragment's bundle holds
		// null for it.
		String keyword = getIntent().getStringExtra("keyword");
		for (int i = 0; i < SORT_TYPES.length; i++) {
			Bundle bundle = new Bundle();
			bundle.putInt(SearchResultMaterialFragment.SORT_TYPE_TAG, SORT_TYPES[i]);
			bundle.putString(SearchResultMaterialFragment.KEY_WORD_TAG, keyword);
			fragments[i] = SearchResultMaterialFragment.newInstance(bundle);
		}
		initSortTabView();
	}

	private void initSortTabView() {
		LinearLayout underLineTextLinearLayout = (LinearLayout) findViewById(R.id.search_sort_type_group);
		underLineTextIndicator = new UnderLineTextIndicator(this);
		underLineTextIndicator.setLineHeight(getResources().getDimensionPixelSize(R.dimen.search_result_sort_type_title_bottom_line_height));
		underLineTextIndicator.setTitlePaddingBottomLine(getResources().getDimensionPixelSize(R.dimen.search_result_sort_type_title_bottom_line_margin_top));
		underLineTextIndicator.setTextSizeResourceId(R.dimen.search_result_sort_type_title_size);
		underLineTextIndicator.initView(this, AppConfig.ITEM_SEARCH_RESULT_SORT, 1, R.dimen.search_result_sort_type_underline_append_size);
		underLineTextLinearLayout.addView(underLineTextIndicator);

		// index is copied into a final local because the anonymous listener cannot capture the
		// changing loop variable.
		for (int i = 0; i < fragments.length; i++) {
			final int index = i;
			underLineTextIndicator.setOnClickListener(i, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
		// Selects the first tab, so sort type -2 is shown when the screen opens.
		showTab(0);
	}

	/**
	 * 第一次显示时add，之后hide/show
	 */
	private void showTab(int index) {
		// The indicator is updated even when the tab is already showing; only the fragment
		// transaction is skipped.
		underLineTextIndicator.setSelected(index);
		Fragment target = fragments[index];
		if (target == currentFragment) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentFragment != null) {
			transaction.hide(currentFragment);
		}
		// isAdded separates the first visit from later ones. Tapping tab 1 first adds it to
		// search_fragment_content; tapping it again after tab 2 hides tab 2 and shows tab 1
		// without recreating it.
		if (!target.isAdded()) {
			transaction.add(R.id.search_fragment_content, target);
		} else {
			transaction.show(target);
		}
		transaction.commit();
		// Recorded right after commit, which runs asynchronously, so a quick second tap compares
		// against the new target.
		currentFragment = target;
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
