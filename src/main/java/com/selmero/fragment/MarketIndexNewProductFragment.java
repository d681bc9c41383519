/*
 * Market home-page fragment that fills three areas from three POST requests: a banner pager from
 * the ad list, a horizontal grid of styles, and a pull-to-refresh multi-column product list
 * fetched twenty rows per page. onCreateView inflates the layout and starts the banner, list and
 * style loads; each response callback returns at once if the fragment is no longer added, then
 * parses the decoded JSON and renders it. The list's currentPage is advanced by onLoadMore before
 * its request and stepped back by stopLoading or renderItemsView when that page brings nothing.
 * Tapping a list row or the visible banner opens the item detail screen, and tapping a style opens
 * that style's items; banner auto-scroll stops in onPause and restarts in onResume once banners
 * exist.
 */
package com.selmero.fragment;

import android.content.Context;
import com.selmero.data.MData;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.selmero.adapter.IndexItemListAdapter;
import com.selmero.adapter.MarketIndexStyleAdapter;
import com.selmero.data.DesVolleyResponseListener;
import com.selmero.model.ItemDataObject;
import com.selmero.model.ItemInfoDO;
import com.selmero.model.StyleDo;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.tshirtdiy.R;
import com.selmero.tshirtdiy.activity.ItemDetailActivity;
import com.selmero.tshirtdiy.activity.MarketStyleItemsActivity;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.JsonObjectConvertUtil;
import com.selmero.utils.NetWorkStateUtil;
import com.selmero.view.MarketIndexNewProductFragemtView;
import com.selmero.widget.autoscrollpager.AutoScrollViewPager;
import com.selmero.widget.autoscrollpager.ImagePagerAdapter;
import com.selmero.widget.pagerindicator.CirclePageIndicator;
import com.selmero.widget.pinterest.MultiColumnPullToRefreshListView;
import com.selmero.widget.pinterest.PinterestAdapterView;
import com.selmero.widget.pinterest.PinterestListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 市场主页新款碎片
 */
public class MarketIndexNewProductFragment extends Fragment implements
		MultiColumnPullToRefreshListView.IPinterestListViewListener {
	/**
	 * Application context taken in onCreate, used for connection checks and for the style and
	 * banner adapters.
	 */
	private Context context;
	private IndexItemListAdapter indexItemListAdapter;
	private MarketIndexStyleAdapter marketIndexStyleAdapter;
	private View view;
	/**
	 * Custom list view that also carries the banner header (getBannerView) and the style strip
	 * (getHorizontalListView) looked up later.
	 */
	private MarketIndexNewProductFragemtView marketIndexNewProductFragemtView;
	/**
	 * The last page shown: load-more asks for the next one, a refresh's page 1 sets it back to 1.
	 */
	private int currentPage = 1;
	/**
	 * Banners from the last rendered ad response; null until then, which keeps banner taps and the
	 * onResume restart from acting.
	 */
	private List<ItemDataObject> bannersItemData;

	public static MarketIndexNewProductFragment newInstance(Bundle bundle) {
		MarketIndexNewProductFragment newFragment = new MarketIndexNewProductFragment();
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.market_index_newproduct_fragment,
				container, false);
		marketIndexNewProductFragemtView = (MarketIndexNewProductFragemtView) view
				.findViewById(R.id.market_view_items);
		// The three loads are independent requests, so whichever answers first renders first;
		// initItemListView must run before any banner tap can arrive, since it installs the tap
		// listener on the pager.
		initBanner();
		initItemListView();
		initEhStyle();
		return view;
	}

	/**
	 * @Title: initEhStyle
	 * @Description: 加载款式
	 * @return void
	 */
	private void initEhStyle() {
 
		// The style request sends an empty parameter map.
		Map<String, String> getItemServiceParams = new HashMap<String, String>();

		OkHttpClientUtil.volleyPost(MData.url + "productclass/getAllProductClass",
				getItemServiceParams,
				new DesVolleyResponseListener() {

					@Override
					public void doResponse() {
						// getActivity() returns null once the fragment is detached, so a late
						// response is dropped here.
						if (!isAdded()) return;
						// 校验返回状态
						try {
							JSONObject jsonObject = this.getDesJsonMessage();

							// Only a code of 200 is parsed; getJSONArray throws when "data" is
							// absent, and the catch below shows the same failure toast.
							if (jsonObject != null && jsonObject.has("code")
									&& jsonObject.getInt("code") == 200) {
								List<ItemDataObject> itemDataObjects = new ArrayList<ItemDataObject>();
								JSONArray jsonArray = jsonObject
										.getJSONArray("data");

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject json = jsonArray
											.getJSONObject(i);
									StyleDo styleDo = JsonObjectConvertUtil.parseJson2StyleDo(json);
									ItemDataObject itemDataObject = new ItemDataObject();
									itemDataObject.setData(styleDo);
									itemDataObjects.add(itemDataObject);

								}

								// An empty style array leaves the grid without an adapter.
								if (itemDataObjects.size() > 0) {
									renderStyleView(itemDataObjects);
								}

							} else {
								ActivityUtil.show(getActivity(),
										"\u83b7\u53d6\u5546\u54c1\u5931\u8d25,\u4f60\u7684\u7f51\u7edc\u4e0d\u7ed9\u529b\u54df");
							}
						} catch (Exception e) {
							ActivityUtil.show(getActivity(),
									"\u83b7\u53d6\u5546\u54c1\u5931\u8d25,\u4f60\u7684\u7f51\u7edc\u4e0d\u7ed9\u529b\u54df");
						}

					}

				});

	}
	
	/**
	 * @Title: renderStyleView 渲染Style到视图
	 * @Description: 渲染Style到视图
	 * @param @param itemDataObjects
	 * @return void
	 */
	private void renderStyleView(List<ItemDataObject> itemDataObjects) {
		// 样品大小
		int size = itemDataObjects.size();
		// 获取控件
		GridView horizontalGridView = (GridView) marketIndexNewProductFragemtView
				.getHorizontalListView().findViewById(R.id.market_style_listView);
		// Worked example at density 1.5 with 4 styles: grid width = 4 × (65 + 4) × 1.5 = 414 px
		// and column width = (int) 97.5 = 97 px, so the 4 extra dp per column cover the 2-pixel
		// gaps.
		int itemWidthDp = 65;// 转换为dp

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;// 屏幕密度（0.75 / 1.0 / 1.5）

		int gridviewWidth = (int) (size * (itemWidthDp + 4) * density);// 计算gvWidth
		int itemWidth = (int) (itemWidthDp * density);

		// A fixed pixel width plus one column per style keeps every style on a single row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
				LinearLayout.LayoutParams.FILL_PARENT);

		horizontalGridView.setLayoutParams(params); // 设置GirdView布局参数

		horizontalGridView.setColumnWidth(itemWidth);// 设置列表项宽
		horizontalGridView.setHorizontalSpacing(2); // 设置列表项水平间距
		horizontalGridView.setStretchMode(GridView.NO_STRETCH);
		// Column count equals the list size, so the grid never wraps to a second row.
		horizontalGridView.setNumColumns(size); // 设置列数量=列表集合数

		// A new adapter is built for every style response rather than refilling the old one.
		marketIndexStyleAdapter = new MarketIndexStyleAdapter(context, 1);  
		marketIndexStyleAdapter.addData(itemDataObjects);    
		
		horizontalGridView.setAdapter(marketIndexStyleAdapter);
		horizontalGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GridView gv = (GridView) parent;
				// 获取Gridview绑定的数据
				ItemDataObject itemDataObject = (ItemDataObject) gv
						.getItemAtPosition(position);
				// Only a non-null row opens the style screen.
				if(itemDataObject != null) {
					StyleDo styleDo = (StyleDo) (itemDataObject.getData());
					// 获取款式下的商品
					Intent intent = new Intent(getActivity(),
							MarketStyleItemsActivity.class);
					Bundle bundle = new Bundle();
					// StyleDo travels to MarketStyleItemsActivity serialized under the "styleDo"
					// key.
					bundle.putSerializable("styleDo", styleDo); // 传递对象
					intent.putExtras(bundle);
					startActivity(intent);
				}
 
			}
		});

	}
	
	private void initBanner() {
		getBanners(); 
	}
 
	private void initItemListView() { 
		// Load-more is switched on here; pull-to-refresh is left at the view's default.
		marketIndexNewProductFragemtView.setPullLoadEnable(true); // 开启加载更多
		// 设置刷新和加载监听器
		marketIndexNewProductFragemtView.setXListViewListener(this);  
		marketIndexNewProductFragemtView.setVerticalScrollBarEnabled(false);// 不显示滚动条
	    
		marketIndexNewProductFragemtView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		indexItemListAdapter = new IndexItemListAdapter(getActivity(), 3);
		marketIndexNewProductFragemtView.setAdapter(indexItemListAdapter);
		// 加载首页数据
		addItemToContainer(currentPage, 2, 2); // 加载第一页

		itemOnClick();

		initializeScrollAnimator(marketIndexNewProductFragemtView);
	}

	private void initializeScrollAnimator(MultiColumnPullToRefreshListView view) {
	}

	/**
	 * actionType 1 puts results in place of the rows and ends the refresh; 2 puts them at the end
	 * and ends load-more. sortType is not used in the request.
	 */
	protected void addItemToContainer(int page, int actionType, int sortType) {
		// With no connection, no request is sent: the spinner is stopped and load-more gives back
		// the page the caller advanced to.
		if (NetWorkStateUtil.isNoConnected(context)) {
			ActivityUtil.show(getActivity(), "\u4eb2\uff0c\u4f60\u7684\u7f51\u7edc\u4e0d\u7ed9\u529b\u54df");
			stopLoading(actionType);
		} else {  
			// Each page asks for 20 rows of type 1, numbered from the page the caller passed.
			Map<String, String> getItemServiceParams = new HashMap<String, String>();
			getItemServiceParams.put("page", String.valueOf(page));
			getItemServiceParams.put("rows", "20");
			getItemServiceParams.put("type", "1");

			OkHttpClientUtil.volleyPost(
					MData.url + "diyproduct/getProductInfo",
					getItemServiceParams, new DesVolleyResponseListener() {
 

						@Override
						public void doResponse() {
							if (!isAdded()) return;
							try { 
								// Any exception from parsing or rendering ends in the catch, which
								// stops the indicator and, for load-more, gives the page back.
								List<ItemDataObject> itemDataObjectList = JsonObjectConvertUtil.parseItemsJsonObject(this.getDesJsonMessage()); 
								renderItemsView(itemDataObjectList, actionType);
							} catch (Exception e) {
								ActivityUtil.show(getActivity(),
										"\u83b7\u53d6\u5546\u54c1\u5931\u8d25,\u4f60\u7684\u7f51\u7edc\u4e0d\u7ed9\u529b\u54df");
								stopLoading(actionType);
							}

						}
 
					});

		}

	}

	/**
	 * A request that brought no page: stops its indicator, and load-more gives back the page it took.
	 */
	private void stopLoading(int actionType) {
		if (actionType == 1) {
			marketIndexNewProductFragemtView.stopRefresh();
		} else {
			marketIndexNewProductFragemtView.stopLoadMore();
			// Example: load-more from page 3 asked for 4; a failure sets currentPage back to 3, so
			// the next pull asks for 4 again.
			currentPage--;
		}
	}
 
	/**
	 * 获取主页广告图片并展示
	 */
	protected void getBanners() {
 
		// With no connection only a toast is shown; banners already on screen stay as they are.
		if (NetWorkStateUtil.isNoConnected(context)) {
			ActivityUtil.show(getActivity(), "\u4eb2\uff0c\u4f60\u7684\u7f51\u7edc\u4e0d\u7ed9\u529b\u54df");
		} else {
			Map<String, String> getItemServiceParams = new HashMap<String, String>();
			// Banners are requested with typeId 2.
			getItemServiceParams.put("typeId", "2");

			OkHttpClientUtil.volleyPost(
					MData.url + "ad/getAdList",
					getItemServiceParams, new DesVolleyResponseListener() {

						@Override
						public void doResponse() { 
							if (!isAdded()) return;
							try {
								List<ItemDataObject> itemDataObjectList = JsonObjectConvertUtil.parseBannersJsonObject(this.getDesJsonMessage()); 
								// Rendering replaces the pager adapter each time, so a refresh
								// swaps in the new banner set.
								renderBannersView(itemDataObjectList);
							} catch (Exception e) {
								e.printStackTrace();
								ActivityUtil.show(getActivity(),
										"\u83b7\u53d6\u5546\u54c1\u5931\u8d25,\u4f60\u7684\u7f51\u7edc\u4e0d\u7ed9\u529b\u54df");
							}
						}

					});
		}

	}
  
	private void itemOnClick() {

		// 设置Item点击
		marketIndexNewProductFragemtView
				.setOnItemClickListener(new PinterestAdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(PinterestAdapterView<?> parent,
							View view,int position, long id) {
						PinterestListView gv = (PinterestListView) parent;
						
						ItemDataObject itemDataObject = (ItemDataObject) gv
								.getItemAtPosition(position);
		                if(itemDataObject != null) {
		                	showItemDetail(itemDataObject);
		                }

					}
				});
		
		
		// Declared final so the anonymous touch listener can read it; the pager is found inside
		// the banner header, which exists before any banner data does.
		final AutoScrollViewPager autoScrollViewPager = (AutoScrollViewPager) marketIndexNewProductFragemtView.getBannerView()
                .findViewById(R.id.auto_scroll_view_pager); 
		autoScrollViewPager.setOnSingleTouchListener(new AutoScrollViewPager.OnSingleTouchListener(){

			@Override
			public void onSingleTouch() { 
            	// The pager's page index is used directly as an index into bannersItemData, which
            	// holds because renderBannersView builds the pager adapter from that same list.
            	int currentItemIndex = autoScrollViewPager.getCurrentItem();
            	
            	// The bounds check covers taps before banners arrive and an index beyond the list.
            	if(bannersItemData != null && currentItemIndex >= 0 && currentItemIndex < bannersItemData.size()){
            		ItemDataObject itemDataObject = bannersItemData.get(currentItemIndex);
            		if(itemDataObject != null) {
            			showItemDetail(itemDataObject);
		                }  
            	}
            }  
		});
	}
	
	
    private void showItemDetail(ItemDataObject itemDataObject) {
   	    // Both product rows and banner entries must carry ItemInfoDO data, or this cast throws.
   	    ItemInfoDO itemInfoDO = (ItemInfoDO) itemDataObject.getData();  
        Bundle bundle = new Bundle();
        // The detail screen gets the string resource id of this screen's name, plus the item id
        // and owner's user id.
        bundle.putInt("ACTIVITY_NAME_KEY", R.string.activity_name_of_index);
        Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
        bundle.putLong("itemId", itemInfoDO.getItemId());
        bundle.putString("userId", itemInfoDO.getUserId());
        intent.putExtras(bundle);
        startActivity(intent); 
    }
	 
	/**
	 * 选项菜单点击
	 * 
	 * @param item
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reports every menu item as handled without acting on it.
		return true;
	}

	/**
	 * Refresh reloads page 1, whose rows take the place of the list's rows, and it reloads the
	 * banners as well.
	 */
	public void onRefresh() {
		this.getBanners();
		addItemToContainer(1, 1, 2);
	}

	public void onLoadMore() {
		// Pre-increment: currentPage moves from 1 to 2 before page 2 is requested, and a failed or
		// empty page moves it back.
		addItemToContainer(++currentPage, 2, 2);
	}

	

	/**
	 * @Title: renderItemsView
	 * @Description: 展示商品数据
	 * @param @param itemDataObjectList
	 * @param @param actionType
	 * @return void
	 */
	private void renderItemsView(List<ItemDataObject> itemDataObjectList,
			int actionType) {

		// An empty list (no rows left, or a failed request) shows the "no more" toast, load-more
		// gives back its page, and it still falls through, so the spinner is stopped and the
		// adapter gets the empty list.
		if (itemDataObjectList != null && itemDataObjectList.size() <= 0) {
			ActivityUtil.showToast(getActivity(),
					"\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
			if (actionType == 2) currentPage--;
		}

		if (actionType == 1) {
			// The rows of page 1 take the place of the list's rows.
			if (itemDataObjectList.size() > 0) {
				// An empty page 1 skips this block, so the current rows and currentPage are kept.
				currentPage = 1;
				indexItemListAdapter.getItemDataObjects().clear();
			}
			// The new rows go into the adapter's list, which was just cleared when the page had
			// rows.
			indexItemListAdapter.addItemTop(itemDataObjectList);

			indexItemListAdapter.notifyDataSetChanged();
			marketIndexNewProductFragemtView.stopRefresh();

		}

		if (actionType == 2) {
			marketIndexNewProductFragemtView.stopLoadMore();
			// Load-more rows go after the existing ones.
			indexItemListAdapter.addItemLast(itemDataObjectList);
			indexItemListAdapter.notifyDataSetChanged();
		}

	}

	/** 
	 * @Title: renderBannersView 渲染banners视图
	 * 
	 * @param @param itemDataObjectList
	 * @return void  
	 */
	private void renderBannersView(List<ItemDataObject> itemDataObjectList) {
		  // Stored before the pager is built so banner taps and onResume see the same list the
		  // pager shows.
		  bannersItemData = itemDataObjectList;
		  LinearLayout bannersView = marketIndexNewProductFragemtView.getBannerView();
        
          bannersView.setVisibility(View.VISIBLE);  
          bannersView.setLayoutParams(new LinearLayout.LayoutParams(  
        		  LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));      
          final AutoScrollViewPager autoScrollViewPager= ((AutoScrollViewPager) bannersView  
                  .findViewById(R.id.auto_scroll_view_pager));  
          final CirclePageIndicator indicator = ((CirclePageIndicator) bannersView  
                  .findViewById(R.id.auto_scroll_view_pager_indicator));  
          // The pager adapter is built from the same list kept in bannersItemData, so page indices
          // match list indices.
          autoScrollViewPager.setAdapter(new ImagePagerAdapter(context,  
              itemDataObjectList)); 
          // Pages advance every 3000 ms.
          autoScrollViewPager.setInterval(3000);  
          autoScrollViewPager.startAutoScroll(); 
          // The indicator is bound after the adapter is set, so it counts the new pages.
          indicator.setViewPager(autoScrollViewPager); 
	}

	public void onPause() {
		super.onPause();
		((AutoScrollViewPager) marketIndexNewProductFragemtView.getBannerView().findViewById(R.id.auto_scroll_view_pager)).stopAutoScroll();
	}

	public void onResume() {
		super.onResume();
		// Auto-scroll restarts only after banners were rendered, since until then the pager has no
		// adapter.
		if (bannersItemData != null) {
			((AutoScrollViewPager) marketIndexNewProductFragemtView.getBannerView().findViewById(R.id.auto_scroll_view_pager)).startAutoScroll();
		}
	} 


}
