/*
 * Home screen: at creation it adds itself to the application's activity list, sets the title, and
 * requests banners from the ad endpoint with typeId 1. The reply is parsed into banner items and
 * shown in an auto-scrolling pager with a circle indicator. Tapping a banner whose material id is
 * positive opens the style item list for that id. Back must be pressed twice within two seconds to
 * exit.
 */
package com.selmero.tshirtdiy.activity;

import android.content.Intent;
import com.selmero.data.MData;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.selmero.app.EhuaApplication;
import com.selmero.data.DesVolleyResponseListener;
import com.selmero.model.ItemDataObject;
import com.selmero.model.ItemInfoDO;
import com.selmero.model.StyleDo;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.JsonObjectConvertUtil;
import com.selmero.utils.NetWorkStateUtil;
import com.selmero.widget.autoscrollpager.AutoScrollViewPager;
import com.selmero.widget.autoscrollpager.ImagePagerAdapter;
import com.selmero.widget.pagerindicator.CirclePageIndicator;
import com.selmero.widget.pagerindicator.PageIndicator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexActivity extends FragmentActivity {
	
	AutoScrollViewPager autoScrollViewPager;
	List<ItemDataObject> bannersItemData;
	
	private IndexActivity thisActivity;
	PageIndicator pageIndicator;
	private long firstClickBackTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		thisActivity = this;
		// Adds this screen to the application's activity list, which the exitAll call in onKeyDown
		// works on.
		EhuaApplication.getInstance().getActivityList().add(this);
		setContentView(R.layout.activity_index_new_layout);	
		
		initTitle();
		initView();	
		getBanners();
	}
	
	private void initView() {
		//幻灯片
		autoScrollViewPager = (AutoScrollViewPager)findViewById(R.id.auto_scroll_view_pager);
		pageIndicator = (CirclePageIndicator)findViewById(R.id.auto_scroll_view_pager_indicator);
	}

	private void initTitle() {
		TextView headerTitleTxt = (TextView)findViewById(R.id.index_header_title_txt);
		headerTitleTxt.setText("首页");
	}
	
	/**
	 * 获取首页轮播图
	 */
	protected void getBanners() {
		// With no connection only a message is shown and no request is made, so the pager stays
		// empty until the screen is created again.
		if(NetWorkStateUtil.isNoConnected(EhuaApplication.getAppContext())){
			ActivityUtil.show(thisActivity, "亲，你的网络不给力哟");
		}else{
			Map<String,String> params = new HashMap<String,String>();
			params.put("typeId", "1");
				
			// The listener reads the reply through getDesJsonMessage, and any parse or render
			// failure shows one generic error.
			OkHttpClientUtil.volleyPost(MData.url + "ad/getAdList", params,
					new DesVolleyResponseListener() {
						@Override
						public void doResponse() {
							try {
								renderBannersView(JsonObjectConvertUtil.parseBannersJsonObject(getDesJsonMessage()));
							} catch (Exception e) {
								ActivityUtil.show(thisActivity, "获取商品失败,你的网络不给力哟");
							}
						}
			});
		}
	}


	/**
	 * 渲染轮播图，点击时打开对应素材的款式列表
	 */
	public void renderBannersView(List<ItemDataObject> itemDataObjectList) {
		// Kept so the touch handler can map the pager's current index back to its item.
		bannersItemData = itemDataObjectList;
		autoScrollViewPager.setAdapter(new ImagePagerAdapter(this, itemDataObjectList));
		// Pages advance every 3000 ms.
		autoScrollViewPager.setInterval(3000);
		autoScrollViewPager.startAutoScroll();
		pageIndicator.setViewPager(autoScrollViewPager);
		
		autoScrollViewPager.setOnSingleTouchListener(new AutoScrollViewPager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				int currentItemIndex = autoScrollViewPager.getCurrentItem();
					
				// The index is checked against the list, and only banners with a material id above
				// zero open anything. That id becomes the style id, and the banner name becomes
				// its title.
				if(bannersItemData != null && currentItemIndex >= 0 && currentItemIndex < bannersItemData.size()){
					ItemDataObject itemDataObject= bannersItemData.get(currentItemIndex);
					if(itemDataObject != null){
						ItemInfoDO itemInfoDO = (ItemInfoDO)itemDataObject.getData();
						if(itemInfoDO.getMaterialId() != null && itemInfoDO.getMaterialId() > 0){
							StyleDo styleDo = new StyleDo();
							styleDo.setStyleId(itemInfoDO.getMaterialId() + "");
							styleDo.setStyleName(itemInfoDO.getName()); 
							Intent intent = new Intent(thisActivity,
									  MarketStyleItemsActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("styleDo", styleDo);
								intent.putExtras(bundle);
								startActivity(intent);
						}
					}
				}  
			}
		});
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {			
			case KeyEvent.KEYCODE_BACK:
				// The first press, or any press more than 2000 ms after the last recorded one,
				// only shows a hint and records its time. Example: presses at 10000 and 11500 ms
				// exit, while presses at 10000 and 12500 show the hint again.
				long secondClickBackTime = System.currentTimeMillis();
				if(secondClickBackTime - firstClickBackTime > 2 * 1000){
					ActivityUtil.show(this, "再按一次返回键，退出衣画APP");
					this.firstClickBackTime = secondClickBackTime;
				} else {
					EhuaApplication.getInstance().exitAll();
					flag = super.onKeyUp(keyCode, event);
				}
				
				break;
			default:
				flag = super.onKeyUp(keyCode, event);
				break;
		}
		return flag;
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
