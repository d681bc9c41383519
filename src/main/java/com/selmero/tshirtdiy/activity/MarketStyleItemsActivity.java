/*
 * Shows the items of one style, which arrives as a serializable "styleDo" extra. The items are in
 * a ViewPager holding a single MarketStyleItemsFragment that gets the same StyleDo in its
 * arguments. The header shows the style name, and its back button finishes the activity. Each page
 * selection is broadcast through LocalBroadcastManager with the page index under
 * EXTRA_SELECTED_POSITION.
 */
package com.selmero.tshirtdiy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmero.adapter.CustomFragmentPagerAdapter;
import com.selmero.app.EhuaApplication;
import com.selmero.fragment.MarketStyleItemsFragment;
import com.selmero.model.StyleDo;
import com.selmero.tshirtdiy.R;

import java.util.ArrayList;
import java.util.List;

public class MarketStyleItemsActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = MarketStyleItemsActivity.class.getSimpleName();

    private RelativeLayout backView;
    private TextView styleTitleView;

    static final int DEFAULT_INDEX = 0;
    /**
     * Extra key under which sendSelectedBroadcast puts the selected page index.
     */
    public static final String EXTRA_SELECTED_POSITION = "selected_position_index";
    private StyleDo styleDo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置无标题  
        //必须放在setContentView之前  
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The extra must be present: initView calls getStyleName on it at once.
        styleDo = (StyleDo) getIntent().getSerializableExtra("styleDo");

        //把当前Activity添加到集合中
        EhuaApplication.getInstance().getActivityList().add(this);
        setContentView(R.layout.maket_style_items_layout);
        initView();
    }

    private void initView() {
        backView = (RelativeLayout) findViewById(R.id.top_back_btn);
        backView.setOnClickListener(this);
        styleTitleView = (TextView) findViewById(R.id.style_title);
        styleTitleView.setText(styleDo.getStyleName());
        ViewPager viewPager = (ViewPager) findViewById(R.id.market_style_items_view_pager);

        List<Fragment> fragmentsList = new ArrayList<Fragment>();
        Fragment fragment = MarketStyleItemsFragment.newInstance();
        // Writing into getArguments() relies on newInstance having already attached an arguments
        // Bundle; the StyleDo must be put there before the pager adapter creates the fragment's
        // view.
        fragment.getArguments().putSerializable("styleDo", styleDo);
        fragmentsList.add(fragment);
        viewPager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(),
                fragmentsList));

        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        // Keeps up to four pages on each side of the current one attached; the list built here
        // holds one page.
        viewPager.setOffscreenPageLimit(4);
        // DEFAULT_INDEX 0 is the first and only page in fragmentsList.
        viewPager.setCurrentItem(DEFAULT_INDEX);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_btn://返回
                finish();
                break;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // The only callback with work; scroll state and offsets are ignored.
            sendSelectedBroadcast(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

    }

    private void sendSelectedBroadcast(int position) {
        // The broadcast stays inside the app process, and listeners read the page index from
        // EXTRA_SELECTED_POSITION.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SELECTED_POSITION, position);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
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
