/*
 * Shows the circle home screen: an auto-scrolling banner pager above a multi-column,
 * pull-to-refresh list of channels, both filled by POST requests. onCreateView fetches the banners
 * and page 1 of topics, pull-to-refresh repeats both, and load-more asks for the next page. Topic
 * responses pass through parseJsonObject into renderItemsView, which replaces the list on a
 * refresh and appends to it on load-more, while currentPage tracks the last page shown and is
 * wound back when a request brings nothing. Banner items are kept in bannersItemData for banner
 * taps and the pause/resume auto-scroll hooks, and list taps open a channel's posts.
 */
package com.selmero.fragment;

import android.content.Context;
import com.selmero.data.MData;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selmero.adapter.QuanziListAdapter;
import com.selmero.data.DesVolleyResponseListener;
import com.selmero.model.ItemDataObject;
import com.selmero.model.ItemDataObjectType;
import com.selmero.model.ItemInfoDO;
import com.selmero.model.QzChannelDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.tshirtdiy.R;
import com.selmero.tshirtdiy.activity.ItemDetailActivity;
import com.selmero.tshirtdiy.activity.QuanziChannelToPostsActivity;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.JsonObjectConvertUtil;
import com.selmero.utils.NetWorkStateUtil;
import com.selmero.utils.StringUtils;
import com.selmero.view.QuanziIndexFragemtView;
import com.selmero.widget.autoscrollpager.AutoScrollViewPager;
import com.selmero.widget.autoscrollpager.ImagePagerAdapter;
import com.selmero.widget.pagerindicator.CirclePageIndicator;
import com.selmero.widget.pagerindicator.PageIndicator;
import com.selmero.widget.pinterest.MultiColumnPullToRefreshListView;
import com.selmero.widget.pinterest.PinterestAdapterView;
import com.selmero.widget.pinterest.PinterestListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子首页的Fragment
 */
public class QuanziIndexFragment extends Fragment implements
		MultiColumnPullToRefreshListView.IPinterestListViewListener {
	/**
	 * List view with a banner header, found in onCreateView and used by every later callback and
	 * lifecycle hook.
	 */
	private QuanziIndexFragemtView quanziIndexFragemtView;
	/**
	 * Application context taken in onCreate, used for network checks and to build adapters.
	 */
	private Context context;
	/**
	 * The last page of topics shown; it starts at 1, load-more advances it before requesting and a
	 * refresh's page 1 sets it back to 1.
	 */
	private int currentPage = 1;
	private View view;
	/**
	 * Holds the topics on screen: cleared and refilled on a refresh with results, extended on
	 * load-more.
	 */
	private QuanziListAdapter quanziListAdapter;
	/**
	 * Banner items behind the pager; null until the first banner response is rendered.
	 */
	private List<ItemDataObject> bannersItemData;
	// 页面信息
	private static final String MY_PAGE_NAME = "quanziDefaultFragment";

	public static QuanziIndexFragment newInstance() {
		QuanziIndexFragment newFragment = new QuanziIndexFragment();
		Bundle bundle = new Bundle();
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
		view = inflater.inflate(R.layout.quanzi_index_fragment, container,
				false);
		quanziIndexFragemtView = (QuanziIndexFragemtView) view
				.findViewById(R.id.quanzi_items);
		initBanner();
		initItemListView();
		return view;
	}

	public void initBanner() {
		getBanners();
	}

	public void initItemListView() {
		// 设置XListView
		quanziIndexFragemtView.setPullLoadEnable(true);// 是否允许加载更多
		quanziIndexFragemtView.setXListViewListener(this);// 回调
		quanziIndexFragemtView.setVerticalScrollBarEnabled(false); // 隐藏滚动条
		quanziIndexFragemtView.setSelector(new ColorDrawable(0)); // 去除默认选中色
		quanziListAdapter = new QuanziListAdapter(context, 1);
		quanziIndexFragemtView.setAdapter(quanziListAdapter);
		// 初始化加载
		addItemToContainer(currentPage, 1);
		itemOnClick();
		// 初始化宝贝背景
		initBackground();
		// 动画
		initializeScrollAnimator(quanziIndexFragemtView);
	}

	public void initializeScrollAnimator(
			MultiColumnPullToRefreshListView listView) {

	}

	/**
	 * 请求item信息
	 * 
	 * @param page
	 * @param actionType
	 */
	protected void addItemToContainer(final int page, final int actionType) {
		// 判断网络是否可用
		if (NetWorkStateUtil.isNoConnected(context)) {
			// No request is sent when offline: the indicator is stopped here.
			ActivityUtil.show(getActivity(), "亲，你的网络不给力哟");
			stopLoading(actionType);
			return;
		}
		// actionType 1 marks the first load or a pull-to-refresh and 2 a load-more; it picks which
		// indicator stops and whether the list is replaced or extended.
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		OkHttpClientUtil.volleyPost(
				MData.url + "topic/list", map,
				new DesVolleyResponseListener() {
					@Override
					public void doResponse() {
						// Drops the response once the fragment has left its activity, since
						// rendering needs getActivity() and the views.
						if (!isAdded()) return;
						try {
							// 获取信息并解析
							JSONObject jsonObject = this.getDesJsonMessage();
							// A non-200 answer parses to an empty list, which renderItemsView then
							// treats as no more data.
							List<ItemDataObject> itemDataObjectList = parseJsonObject(jsonObject);
							renderItemsView(itemDataObjectList, actionType);
						} catch (Exception e) {
							// Any exception from parsing or rendering lands here, not only network
							// errors, and stopLoading undoes the pending page.
							ActivityUtil.show(QuanziIndexFragment.this.getActivity(), "获取商品失败,你的网络不给力哟");
							stopLoading(actionType);
						}
					}
				});
	}

	/**
	 * A request that brought no page: stops its indicator, and load-more gives back the page it took.
	 */
	private void stopLoading(int actionType) {
		// Example: a load-more from page 3 raised currentPage to 4; a failure brings it back to 3,
		// so the next load-more asks for page 4 again.
		if (actionType == 1) {
			quanziIndexFragemtView.stopRefresh();
		} else {
			quanziIndexFragemtView.stopLoadMore();
			currentPage--;
		}
	}

	/**
	 * 获取广告banners
	 */
	protected void getBanners() {
		// 判断网络是否可用
		if (NetWorkStateUtil.isNoConnected(context)) {
			ActivityUtil.show(getActivity(), "亲，你的网络不给力哟");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		// Sends a fixed typeId; the reply is turned into banner items by
		// JsonObjectConvertUtil.parseBannersJsonObject.
		params.put("typeId", "4");
		OkHttpClientUtil.volleyPost(
				MData.url + "ad/getAdList", params,
				new DesVolleyResponseListener() {
					public void doResponse() {
						if (!isAdded()) return;
						try {
							// 获取信息并解析
							JSONObject jsonObject = this.getDesJsonMessage();
							List<ItemDataObject> itemDataObjectList = JsonObjectConvertUtil
									.parseBannersJsonObject(jsonObject);
							renderBannersView(itemDataObjectList);
						} catch (Exception e) {
							// A failed banner request leaves bannersItemData as it was, so earlier
							// banners stay tappable.
							ActivityUtil.show(QuanziIndexFragment.this.getActivity(), "获取商品失败,你的网络不给力哟");
						}
					};
				});
	}

	private void itemOnClick() {
		quanziIndexFragemtView
				.setOnItemClickListener(new PinterestAdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(PinterestAdapterView<?> parentView,
							View view, int position, long id) {
						PinterestListView gv = (PinterestListView) parentView;
						ItemDataObject itemDataObject = (ItemDataObject) gv
								.getItemAtPosition(position);
						if (itemDataObject != null) {
							// Each list item wraps a QzChannelDO, as parseJsonObject builds them;
							// it goes to the posts screen as a Serializable under "channelDo".
							QzChannelDO channelDO = (QzChannelDO) itemDataObject
									.getData();
							Bundle bundle = new Bundle();
							bundle.putSerializable("channelDo", channelDO);
							Intent intent = new Intent(getActivity(),
									QuanziChannelToPostsActivity.class);
							intent.putExtras(bundle);
							getActivity().startActivity(intent);
						}
					}
				});
		// The banner pager sits in the list view's banner header, and a tap is matched against
		// bannersItemData by the pager's current index.
		final AutoScrollViewPager autoScrollViewPager = (AutoScrollViewPager) quanziIndexFragemtView
				.getBannerView().findViewById(R.id.auto_scroll_view_pager);
		autoScrollViewPager
				.setOnSingleTouchListener(new AutoScrollViewPager.OnSingleTouchListener() {
					@Override
					public void onSingleTouch() {
						int currentItemIndex = autoScrollViewPager
								.getCurrentItem();
						// Ignores taps before banners arrive or when the pager index falls outside
						// the stored list.
						if (bannersItemData != null && currentItemIndex >= 0
								&& currentItemIndex < bannersItemData.size()) {
							ItemDataObject itemDataObject = bannersItemData
									.get(currentItemIndex);
							if (itemDataObject != null) {
								toAnotherActivity(itemDataObject);
							} else {
								ActivityUtil.show(getActivity(), "话题不存在");
							}
						}
					}
				});
	}

	/**
	 * 跳转商品详情
	 * 
	 * @param itemDataObject
	 */
	private void toAnotherActivity(ItemDataObject itemDataObject) {
		// Items typed UPDATE_TIME open nothing.
		if (itemDataObject.getType() == ItemDataObjectType.UPDATE_TIME) {
			return;
		}
		// Banner data is cast to ItemInfoDO, and its fields become the extras ItemDetailActivity
		// receives.
		ItemInfoDO itemInfoDO = (ItemInfoDO) itemDataObject.getData();
		Bundle bundle = new Bundle();
		bundle.putInt("ACTIVITY_NAME_KEY",
				R.string.activity_name_of_index);
		Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
		// putLong takes a primitive, so a null id is left out instead of being unboxed.
		if (itemInfoDO.getItemId() != null) {
			bundle.putLong("itemId", itemInfoDO.getItemId());
		}
		bundle.putString("pic", itemInfoDO.getPicUrl());
		bundle.putString("price", itemInfoDO.getPrice());
		bundle.putString("promotion", itemInfoDO.getProductPrice());
		// The title falls back to getTitle when the name is null or empty.
		if (StringUtils.isNotEmpty(itemInfoDO.getName())) {
			bundle.putString("title", itemInfoDO.getName());
		} else {
			bundle.putString("title", itemInfoDO.getTitle());
		}

		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 初始化背景
	 */
	private void initBackground() {
		// 列表已有数据时显示更多内容区域
		if (quanziListAdapter.getCount() > 0) {
			// Checked once right after the first page is requested, so the area appears only if
			// the adapter already holds items at that moment.
			LinearLayout ll = (LinearLayout) quanziIndexFragemtView
					.findViewById(R.id.view_more_content);
			ll.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reports every menu item as handled without acting on it.
		return true;
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// A refresh reloads the banners as well as the topics.
		getBanners();
		// A refresh reloads page 1; its topics take the place of the listed ones.
		addItemToContainer(1, 1);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Advances the page before requesting; an empty or failed response undoes it. Example:
		// after pages 1 and 2 are shown, this requests page 3.
		currentPage += 1;
		addItemToContainer(currentPage, 2);
	}

	/**
	 * 更新ItemsView
	 * 
	 * @param itemDataObjectList
	 * @param actionType
	 */
	public void renderItemsView(List<ItemDataObject> itemDataObjectList,
			int actionType) {
		// Toasts only for an empty non-null list (no topics left, or a failed request), and
		// load-more gives back its page; a null list still reaches addData.
		if (itemDataObjectList != null && itemDataObjectList.size() <= 0) {
			ActivityUtil.showToast(getActivity(), "没有更多数据了");
			if (actionType == 2) currentPage--;
		}
		if (actionType == 1) {
			// A refresh clears the old topics only when the new page has some, so an empty answer
			// keeps the current list on screen.
			if (itemDataObjectList.size() > 0) {
				currentPage = 1;
				quanziListAdapter.getItemDataObjects().clear();
			}
			quanziListAdapter.addData(itemDataObjectList);
			quanziListAdapter.notifyDataSetChanged();
			quanziIndexFragemtView.stopRefresh();
		}
		if (actionType == 2) {
			// Load-more appends the new page after the items already shown.
			quanziIndexFragemtView.stopLoadMore();
			quanziListAdapter.addData(itemDataObjectList);
			quanziListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 渲染广告banner
	 * 
	 * @param itemDataObjectList
	 */
	public void renderBannersView(List<ItemDataObject> itemDataObjectList) {
		// Stored before the pager is built so banner taps and onResume see the same list the
		// adapter shows.
		bannersItemData = itemDataObjectList;
		LinearLayout bannerView = quanziIndexFragemtView.getBannerView();
		bannerView.setVisibility(View.VISIBLE);
		bannerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		AutoScrollViewPager autoScrollViewPager = (AutoScrollViewPager) bannerView
				.findViewById(R.id.auto_scroll_view_pager);
		// Pager height comes from getDmHeight, a third of the screen height.
		autoScrollViewPager.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getDmHeight()));
		PageIndicator pageIndicator = (CirclePageIndicator) bannerView
				.findViewById(R.id.auto_scroll_view_pager_indicator);
		autoScrollViewPager.setAdapter(new ImagePagerAdapter(context,
				itemDataObjectList));
		// Advances every 3000 ms; onPause stops and onResume restarts it.
		autoScrollViewPager.setInterval(3000);
		autoScrollViewPager.startAutoScroll();
		pageIndicator.setViewPager(autoScrollViewPager);
	}

	private int getDmHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: a 1920-pixel-tall display gives a 640-pixel banner.
		return dm.heightPixels / 3;
	}

	/**
	 * 解析后台返回的圈子数据
	 * 
	 * @param jsonObject
	 * @return
	 */
	public List<ItemDataObject> parseJsonObject(JSONObject jsonObject) {
		List<ItemDataObject> itemDataObjectList = new ArrayList<ItemDataObject>();
		try {
			// A missing body, a missing code or any code other than 200 gives an empty list after
			// a toast.
			if (jsonObject == null || !jsonObject.has("code")
					|| jsonObject.getInt("code") != 200) {
				ActivityUtil.show(getActivity(), "获取圈子信息失败");
				return itemDataObjectList;
			}
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				QzChannelDO channelDO = JsonObjectConvertUtil
						.parseJson2Channel(json);
				ItemDataObject itemDataObject = new ItemDataObject();
				// Only the data is set on each wrapper; no item type is assigned here.
				itemDataObject.setData(channelDO);
				itemDataObjectList.add(itemDataObject);
			}
		} catch (JSONException e) {
			// A JSONException ends the loop, and the channels parsed before it are still returned.
			e.printStackTrace();
		}
		return itemDataObjectList;
	}

	@Override
	public void onPause() {
		// Stops banner auto-scroll while the fragment is not in the foreground.
		super.onPause();
		((AutoScrollViewPager) quanziIndexFragemtView.getBannerView().findViewById(R.id.auto_scroll_view_pager)).stopAutoScroll();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts scrolling only once banners have been rendered, since the pager gets its
		// adapter only in renderBannersView.
		if (bannersItemData != null) {
			((AutoScrollViewPager) quanziIndexFragemtView.getBannerView().findViewById(R.id.auto_scroll_view_pager)).startAutoScroll();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
