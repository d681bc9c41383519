/*
 * Builds a home screen with three tabs drawn by an UnderLineTextIndicator, each backed by a
 * fragment placed in index_fragment_content and tagged "0", "1" or "2" after its tab index. The
 * intent's "type" extra picks the starting tab and the sort values given to the two
 * SearchResultMaterialFragment tabs. onCreate builds the indicator and fragments before wiring the
 * tab listeners, which need both. A tab click hides currentFragment and either adds the chosen
 * fragment on its first visit or shows it after that, so visited fragments stay alive under the
 * container. After a recreation, the fragments the manager restores replace the newly built ones
 * through their tags, and two back presses within two seconds call exitAll on the application.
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
import com.selmero.fragment.IndexDefaultFragment;
import com.selmero.fragment.SearchResultMaterialFragment;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.view.UnderLineTextIndicator;

public class IndexActivity_Bak extends FragmentActivity{
	
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always fall outside the two-second window.
	 */
	private long firstClickBackTime = 0;
	
	//标签切换
	private UnderLineTextIndicator underLineTextIndicator;
	
	private Fragment activityFragment;
	private Fragment recommendFragment;
	private Fragment newProductFragment;
	/**
	 * The fragment now visible in the container; every tab click hides it before showing another,
	 * so it must point at an added fragment before any click arrives.
	 */
	private Fragment currentFragment;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        EhuaApplication.getInstance().getActivityList().add(this);
        
        setContentView(R.layout.activity_index_layout);
        
        initTitle();
        
        initSortTabView();
        
        // Must run after initSortTabView, because the listeners are attached to
        // underLineTextIndicator and read the tab fragments, both of which that method creates.
        addBtnListener();
    }

    /**
     * 初始化标题栏信息
     */
    private void initTitle() {
        ((TextView)findViewById(R.id.index_header_title_txt)).setText("首页");
    }
    
    /**
     * 列表上面的tab信息
     */
    private void initSortTabView() {
    	//取得默认选中的标签类型
    	int sortType = getIntent().getIntExtra("type", 0);
    	
    	//创建分类排序，下划线TextView
        LinearLayout underLineTextLinearLayout = (LinearLayout) findViewById(R.id.index_sort_type_group);
        
        underLineTextIndicator = new UnderLineTextIndicator(this);
        
        underLineTextIndicator.setLineHeight(getResources().getDimensionPixelSize(R.dimen.search_result_sort_type_title_bottom_line_height));
        underLineTextIndicator.setTitlePaddingBottomLine(getResources().getDimensionPixelSize(R.dimen.search_result_sort_type_title_bottom_line_margin_top));
        underLineTextIndicator.setTextSizeResourceId(R.dimen.search_result_sort_type_title_size);
        underLineTextIndicator.initView(this, AppConfig.ITEM_SEARCH_RESULT_SORT, 1, R.dimen.search_result_sort_type_underline_append_size);
        
        underLineTextLinearLayout.addView(underLineTextIndicator);
        
        // One transaction serves the whole method; it is committed in the chosen branch only on a
        // fresh start, and left uncommitted when fragments were restored.
        FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
        // After a recreation the fragment manager has brought back the tabs added before (each
        // tagged with its index); they are kept, and the first tab is added only on a fresh start.
        boolean restored = !getSupportFragmentManager().getFragments().isEmpty();
        
        //±1选中第三个标签，±3选中第二个标签，其余选中第一个标签
        if(sortType != -1 && sortType != 1 && sortType != -3 && sortType != 3) {
        	
        	 // Worked cases: type 0 (also the default when the extra is missing) or 5 lands here
        	 // and opens the first tab, with the second tab sorted by -3 and the third by 1; type
        	 // 3 or -3 takes the next branch, and 1 or -1 the last.
        	 Bundle recommendTypeBundle = new Bundle();
        	 recommendTypeBundle.putInt(SearchResultMaterialFragment.SORT_TYPE_TAG,sortType);
        	
        	 Bundle activityTypeBundle = new Bundle();
             activityTypeBundle.putInt(SearchResultMaterialFragment.SORT_TYPE_TAG,-3);
        	
	         Bundle newProductTypeBundle = new Bundle();
	         newProductTypeBundle.putInt(SearchResultMaterialFragment.SORT_TYPE_TAG,1);
             
        	
	         recommendFragment = IndexDefaultFragment.newInstance();
	         activityFragment = SearchResultMaterialFragment.newInstance(activityTypeBundle);
	         newProductFragment = SearchResultMaterialFragment.newInstance(newProductTypeBundle);
	         // A fresh start adds only the starting tab, tagged with its index; the other two are
	         // added on their first click.
	         if (!restored)
	         	fTransaction.add(R.id.index_fragment_content, recommendFragment, "0").commit();
	         underLineTextIndicator.setSelected(0);
	         currentFragment = recommendFragment;
        }else if(sortType == -3 || sortType == 3) {
        	 
        	 Bundle recommendTypeBundle = new Bundle();
        	 recommendTypeBundle.putInt(SearchResultMaterialFragment.SORT_TYPE_TAG,-2);
        	 
        	 Bundle activityTypeBundle = new Bundle();
        	 // The second tab receives the requested sort value itself (3 or -3), while the third
        	 // tab is sorted by 3 rather than the 1 used in the first branch.
        	 activityTypeBundle.putInt(SearchResultMaterialFragment.SORT_TYPE_TAG,sortType);
        	 
        	 Bundle newProductTypeBundle = new Bundle();
        	 newProductTypeBundle.putInt(SearchResultMaterialFragment.SORT_TYPE_TAG,3);

	         recommendFragment = IndexDefaultFragment.newInstance();
	         activityFragment = SearchResultMaterialFragment.newInstance(activityTypeBundle);
	         newProductFragment = SearchResultMaterialFragment.newInstance(newProductTypeBundle);
	         if (!restored)
	         	fTransaction.add(R.id.index_fragment_content, activityFragment, "1").commit();
	         underLineTextIndicator.setSelected(1); 
	         currentFragment = activityFragment;
        }else {
        	
        	Bundle recommendTypeBundle = new Bundle();
       	    recommendTypeBundle.putInt(SearchResultMaterialFragment.SORT_TYPE_TAG,-2);
       	 
	        Bundle activityTypeBundle = new Bundle();
	        activityTypeBundle.putInt(SearchResultMaterialFragment.SORT_TYPE_TAG,-3);
	        
	        Bundle newProductTypeBundle = new Bundle();
	        // Only 1 or -1 reach this branch, and that value becomes the third tab's sort; the
	        // second tab keeps -3.
	        newProductTypeBundle.putInt(SearchResultMaterialFragment.SORT_TYPE_TAG,sortType);
	        
        	recommendFragment = IndexDefaultFragment.newInstance();
	        activityFragment = SearchResultMaterialFragment.newInstance(activityTypeBundle);
	        newProductFragment = SearchResultMaterialFragment.newInstance(newProductTypeBundle);
	        if (!restored)
	        	fTransaction.add(R.id.index_fragment_content, newProductFragment, "2").commit();
	        underLineTextIndicator.setSelected(2); 
	        
	        currentFragment = newProductFragment;
        }
        // The restored tabs take the place of the new ones; the one not hidden is the current tab.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
        	// Tags in this class are only ever "0", "1" or "2", and parseInt relies on every
        	// fragment in the manager carrying such a numeric tag; any index other than 0 or 1 is
        	// treated as the third tab.
        	int index = Integer.parseInt(fragment.getTag());
        	if (index == 0) {
        		recommendFragment = fragment;
        	} else if (index == 1) {
        		activityFragment = fragment;
        	} else {
        		newProductFragment = fragment;
        	}
        	// If more than one restored fragment is visible, the last one in the list becomes
        	// current and selects its tab.
        	if (!fragment.isHidden()) {
        		currentFragment = fragment;
        		underLineTextIndicator.setSelected(index);
        	}
        }
    }

    /**
     * 标签按钮的点击事件
     */
    private void addBtnListener() {
    	//推荐按钮点击事件
    	View.OnClickListener recommendListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tab index 0 matches the listener slot and the tag "0" used below, which the
				// restore loop maps back to recommendFragment.
				underLineTextIndicator.setSelected(0);
				
				FragmentTransaction tempTransaction = getSupportFragmentManager().beginTransaction();
				
				// isAdded separates a first visit, which adds the fragment with its tag, from
				// later visits, which only show it, so a fragment is never added twice.
				if(!recommendFragment.isAdded()){
					//隐藏当前的fragment,add下一个到Activity中
                    tempTransaction.hide(currentFragment)
                            .add(R.id.index_fragment_content,recommendFragment,"0").commit();
                } else {
                    //隐藏当前的fragment,显示下一个
                	tempTransaction.hide(currentFragment)
                            .show(recommendFragment).commit();
                }
                // Updated right after commit so the next click hides this fragment; commit only
                // schedules the transaction, so the swap itself runs later on the main thread.
                currentFragment = recommendFragment;
			}
		};
    	
    	//活动按钮点击事件
		View.OnClickListener activityListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				underLineTextIndicator.setSelected(1);
				
				FragmentTransaction tempTransaction = getSupportFragmentManager().beginTransaction();
				
				// Same pattern for tab 1, using tag "1" so a restore maps it back to
				// activityFragment.
				if(!activityFragment.isAdded()){
					//隐藏当前的fragment,add下一个到Activity中
					tempTransaction.hide(currentFragment)
                            .add(R.id.index_fragment_content,activityFragment,"1").commit();
                } else {
                    //隐藏当前的fragment,显示下一个
                	tempTransaction.hide(currentFragment)
                            .show(activityFragment).commit();
                }
                currentFragment = activityFragment;
			}
		};
    	
    	//新品按钮的点击切换事件
		View.OnClickListener newProductListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				underLineTextIndicator.setSelected(2);
				
				FragmentTransaction tempTransaction = getSupportFragmentManager().beginTransaction();
				
				// Same pattern for tab 2, using tag "2", which the restore loop treats as
				// newProductFragment.
				if(!newProductFragment.isAdded()){
					//隐藏当前的fragment,add下一个到Activity中
					tempTransaction.hide(currentFragment)
                            .add(R.id.index_fragment_content,newProductFragment,"2").commit();
                } else {
                    //隐藏当前的fragment,显示下一个
                	tempTransaction.hide(currentFragment)
                            .show(newProductFragment).commit();
                }
                
                currentFragment = newProductFragment;
			}
		};
    	
		//给分类标签增加点击事件
        underLineTextIndicator.setOnClickListener(0, recommendListener);
        underLineTextIndicator.setOnClickListener(1, activityListener);
        underLineTextIndicator.setOnClickListener(2, newProductListener);
    }
    
    /**
     * 监听底部返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Stays true for a first back press, so the event is consumed and the activity stays open
    	// while the hint is shown.
    	boolean result = true;
    	switch(keyCode){
        	case KeyEvent.KEYCODE_BACK:
        		long secondClickBackTime = System.currentTimeMillis();
        		// Worked example: a press at 10000 ms shows the hint and stores 10000; a second
        		// press at 11500 ms is 1500 ms later, within 2000, and exits; a press at 13000 ms
        		// instead would be 3000 ms later, show the hint again and restart the window from
        		// 13000.
        		if( (secondClickBackTime-firstClickBackTime) > 2000){
        			ActivityUtil.show(this, "再按一次返回键，退出衣画APP");
        			firstClickBackTime = secondClickBackTime;
        		}else{
        			//程序退出
        			EhuaApplication.getInstance().exitAll();
        			result = super.onKeyUp(keyCode, event);
        		}
        		break;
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
