/*
 * Shows a market screen with three tabs (recommended, activities, new products) whose fragments
 * share one container and are switched by hiding the current fragment and then showing or adding
 * the chosen one. The launching intent's "type" extra picks the first tab, and all three fragments
 * are built in onCreate. On a fresh start only the chosen tab is added; the others are added on
 * their first tap with the tags "0", "1" and "2", which match the indicator indexes.
 * currentFragment holds the visible tab and must be updated after every switch, because the next
 * switch hides it. Leaving the app takes two back presses within two seconds.
 */
package com.selmero.tshirtdiy.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.app.EhuaApplication;
import com.selmero.constant.AppConfig;
import com.selmero.fragment.MarketIndexActivityFragment;
import com.selmero.fragment.MarketIndexFragment;
import com.selmero.fragment.MarketIndexNewProductFragment;
import com.selmero.fragment.SearchResultMaterialFragment;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.view.UnderLineTextIndicator;

public class MarketIndexActivity extends FragmentActivity {
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 puts
     * the first press far outside the 2000 ms window.
     */
    private long firstClickBackTime = 0;
    private Fragment recommendFragment;//推荐
    private Fragment activityFragment;//活动
    private Fragment newProductFragment;//新品上架
    /**
     * Assigned in every branch of initSortTabView, so the tab listeners always have a fragment to
     * hide.
     */
    private Fragment currentFragment;//当前fragment

    private UnderLineTextIndicator underLineTextIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置无标题  
        //必须放在setContentView之前
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        EhuaApplication.getInstance().getActivityList().add(this);

        setContentView(R.layout.activity_market_layout);

        initTitle();

        // Must run before addBtnListener, because the listeners use the indicator and the three
        // fragments created here.
        initSortTabView();

        addBtnListener();
    }

    /**
     * 初始化title
     */
    private void initTitle() {
        TextView titleView = (TextView) findViewById(R.id.market_index_header_title_txt);
        titleView.setText("市集");
    }

    private void initSortTabView() {
        // A missing "type" extra gives 0, which goes to the default branch and opens the
        // recommended tab.
        int sortType = getIntent().getIntExtra("type",
                0);
        LinearLayout underLineTextLinearLayout = (LinearLayout) findViewById(R.id.market_index_sort_type_group);
        underLineTextIndicator = new UnderLineTextIndicator(MarketIndexActivity.this);
        underLineTextIndicator
                .setLineHeight(
                        getResources().getDimensionPixelSize(R.dimen.search_result_sort_type_title_bottom_line_height));
        underLineTextIndicator
                .setTitlePaddingBottomLine(
                        getResources().getDimensionPixelSize(R.dimen.search_result_sort_type_title_bottom_line_margin_top));
        underLineTextIndicator
                .setTextSizeResourceId(R.dimen.search_result_sort_type_title_size);
        // Tabs are addressed by the indexes 0, 1 and 2 in setSelected and setOnClickListener
        // below, matching the fragment tags.
        underLineTextIndicator.initView(this,
                AppConfig.ITEM_SEARCH_RESULT_SORT, 1,
                R.dimen.search_result_sort_type_underline_append_size);
        underLineTextLinearLayout.addView(underLineTextIndicator);
        // The transaction is committed only when nothing was restored; after a recreation it is
        // left unused.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // After a recreation the fragment manager has brought back the tabs added before (each
        // tagged with its index); they are kept, and the first tab is added only on a fresh start.
        boolean restored = !getSupportFragmentManager().getFragments().isEmpty();
        // sortType selects the initially shown tab: ±1 new products, ±3 activities, anything else recommended
        switch (sortType) {
            case -1:
            case 1:
                Bundle typeBundle2 = new Bundle();
                typeBundle2.putInt(SearchResultMaterialFragment.SORT_TYPE_TAG, -2);
                Bundle typeBundle3 = new Bundle();
                typeBundle3.putInt(SearchResultMaterialFragment.SORT_TYPE_TAG, -3);
                Bundle typeBundle4 = new Bundle();
                // The requested type is passed on unchanged, so the new products tab sees its
                // sign: type -1 gives it -1, while the activities tab gets -3.
                typeBundle4.putInt(SearchResultMaterialFragment.SORT_TYPE_TAG, sortType);
                recommendFragment = MarketIndexFragment.newInstance();
                activityFragment = MarketIndexActivityFragment.newInstance(typeBundle3);
                newProductFragment = MarketIndexNewProductFragment.newInstance(typeBundle4);
                if (!restored)
                    transaction.add(R.id.market_index_fragment_content, newProductFragment, "2").commit();

                currentFragment = newProductFragment;
                underLineTextIndicator.setSelected(2);

                break;
            default:
                Bundle typeBundle = new Bundle();
                typeBundle.putInt(SearchResultMaterialFragment.SORT_TYPE_TAG, sortType);
                Bundle typeBundle5 = new Bundle();
                typeBundle5.putInt(SearchResultMaterialFragment.SORT_TYPE_TAG, -3);
                Bundle typeBundle6 = new Bundle();
                // When opening on the recommended tab, new products start with 1 and activities
                // with -3; the recommended fragment takes no arguments.
                typeBundle6.putInt(SearchResultMaterialFragment.SORT_TYPE_TAG, 1);
                recommendFragment = MarketIndexFragment.newInstance();
                activityFragment = MarketIndexActivityFragment.newInstance(typeBundle5);
                newProductFragment = MarketIndexNewProductFragment.newInstance(typeBundle6);
                if (!restored)
                    transaction.add(R.id.market_index_fragment_content, recommendFragment, "0").commit();

                currentFragment = recommendFragment;
                underLineTextIndicator.setSelected(0);
                break;
            case -3:
            case 3:
                Bundle typeBundle7 = new Bundle();
                typeBundle7.putInt(SearchResultMaterialFragment.SORT_TYPE_TAG, -2);
                Bundle typeBundle8 = new Bundle();
                // Example: type 3 gives the activities fragment 3 and the new products fragment 3;
                // type -3 gives activities -3 and new products 3.
                typeBundle8.putInt(SearchResultMaterialFragment.SORT_TYPE_TAG, sortType);
                Bundle typeBundle9 = new Bundle();
                typeBundle9.putInt(SearchResultMaterialFragment.SORT_TYPE_TAG, 3);
                recommendFragment = MarketIndexFragment.newInstance();
                activityFragment = MarketIndexActivityFragment.newInstance(typeBundle8);
                newProductFragment = MarketIndexNewProductFragment.newInstance(typeBundle9);
                if (!restored)
                    transaction.add(R.id.market_index_fragment_content, activityFragment, "1").commit();

                currentFragment = activityFragment;
                underLineTextIndicator.setSelected(1);
                break;
        }
        // The restored tabs take the place of the new ones; the one not hidden is the current tab.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Tags are the strings "0", "1" and "2" set when each tab is added, so any tag other
            // than 0 or 1 is taken as new products.
            int index = Integer.parseInt(fragment.getTag());
            if (index == 0) {
                recommendFragment = fragment;
            } else if (index == 1) {
                activityFragment = fragment;
            } else {
                newProductFragment = fragment;
            }
            // Only the fragment left visible replaces the switch's choice, so the tab shown before
            // the recreation stays selected in the indicator.
            if (!fragment.isHidden()) {
                currentFragment = fragment;
                underLineTextIndicator.setSelected(index);
            }
        }
    }

    private void addBtnListener() {
        View.OnClickListener recommendListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                underLineTextIndicator.setSelected(0);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // On the first tap the fragment is added with its tag, which lets a later
                // recreation find it; after that it is only shown.
                if (!recommendFragment.isAdded()) {
                    transaction.hide(currentFragment).add(R.id.market_index_fragment_content, recommendFragment, "0").commit();
                } else {
                    transaction.hide(currentFragment).show(recommendFragment).commit();
                }
                // Must follow the commit so that the next tap hides this fragment rather than the
                // one shown before.
                currentFragment = recommendFragment;
            }
        };

        View.OnClickListener activityListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                underLineTextIndicator.setSelected(1);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Same add-or-show step as the recommended tab, with tag "1".
                if (!activityFragment.isAdded()) {
                    transaction.hide(currentFragment).add(R.id.market_index_fragment_content, activityFragment, "1").commit();
                } else {
                    transaction.hide(currentFragment).show(activityFragment).commit();
                }
                currentFragment = activityFragment;
            }
        };

        View.OnClickListener newProductListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                underLineTextIndicator.setSelected(2);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Same add-or-show step, with tag "2".
                if (!newProductFragment.isAdded()) {
                    transaction.hide(currentFragment).add(R.id.market_index_fragment_content, newProductFragment, "2").commit();
                } else {
                    transaction.hide(currentFragment).show(newProductFragment).commit();
                }
                currentFragment = newProductFragment;
            }
        };
        underLineTextIndicator.setOnClickListener(0, recommendListener);
        underLineTextIndicator.setOnClickListener(1, activityListener);
        underLineTextIndicator.setOnClickListener(2, newProductListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays true when a back press is used up to show the exit hint.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: //退出
                long secondClickTime = System.currentTimeMillis();
                long duration = secondClickTime - firstClickBackTime;
                // Example: presses at 10000 and 11500 ms give 1500, so the app exits; presses at
                // 10000 and 13000 ms give 3000, so the hint shows again and the time is reset.
                if (duration > 2000) {
                    ActivityUtil.show(this, "再按一次返回键，退出衣画APP");
                    firstClickBackTime = secondClickTime;
                    break;
                } else { //退出APP
                    // After exitAll, control falls through into the default branch, and the result
                    // of super.onKeyUp is returned.
                    EhuaApplication.getInstance().exitAll();
                }
            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }
        return result;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
