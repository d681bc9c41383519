/*
 * Builds a market home screen with three parts: an auto-scrolling banner, a one-row horizontal
 * grid of product styles, and a multi-column pull-to-refresh product list. onCreateView inflates
 * the layout and starts three separate POST requests, for banner ads, style classes and the first
 * product page. Each reply handler returns early once the fragment is no longer added, then parses
 * the reply and renders it into MarketIndexFragemtView. currentPage is shared by onLoadMore,
 * stopLoading and renderItemsView: it is raised before a load-more request, lowered when the
 * request yields nothing, and reset to 1 by a non-empty refresh. Taps on the list or the banner
 * open ItemDetailActivity, and taps on a style open MarketStyleItemsActivity.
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
import com.selmero.view.MarketIndexFragemtView;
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
import org.json.JSONObject;

/**
 * Implements the list view's listener so that pull-down calls onRefresh and pull-up calls
 * onLoadMore, once initItemListView registers this fragment.
 */
public class MarketIndexFragment extends Fragment implements MultiColumnPullToRefreshListView.IPinterestListViewListener {

    private IndexItemListAdapter indexItemListAdapter;

    private View view;

    private Context context;

    /**
     * Last page requested through the load-more path; it starts at 1 because the first load asks
     * for page 1.
     */
    private int currentPage = 1;

    private MarketIndexFragemtView marketIndexFragemtView;

    /**
     * Banner rows from the last banner reply, indexed like the pager's pages; it stays null until
     * a reply arrives, and onResume and the banner tap handler check for that.
     */
    private List<ItemDataObject> bannersItemData;

    private MarketIndexStyleAdapter marketIndexStyleAdapter;

    public MarketIndexFragment() {
    }

    /**
     * The arguments Bundle is empty, and nothing in this class reads it.
     */
    public static MarketIndexFragment newInstance() {
        MarketIndexFragment newFragment = new MarketIndexFragment();
        Bundle bundle = new Bundle();
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is taken here, before onCreateView, and is used for the network
        // check, the style adapter and the banner image adapter.
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.market_index_fragment, container, false);
        marketIndexFragemtView = (MarketIndexFragemtView) view.findViewById(R.id.market_view_items);
        // All three requests are sent from here and their replies may arrive in any order; each
        // reply fills a separate part of marketIndexFragemtView.
        initBanner();
        initItemListView();
        initEhStyle();
        return view;

    }

    private void initEhStyle() {
        // A reply that comes after the fragment has been detached (getActivity() null) is dropped.
        OkHttpClientUtil.volleyPost(MData.url + "productclass/getAllProductClass", new HashMap<String, String>(), new DesVolleyResponseListener() {
            @Override
            public void doResponse() {
                if (!isAdded()) return;
                try {//将返回的对象转回JsonArray数组
                    JSONObject jsonObject = getDesJsonMessage();
                    // Checking has("code") first means a reply without a code goes to the else
                    // branch instead of throwing, though both paths show the same toast.
                    if (jsonObject != null && jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                        List<ItemDataObject> itemDataObjects = new ArrayList<ItemDataObject>();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            //将JsonArray中的数据转换为StyleDo对象
                            JSONObject json = jsonArray.getJSONObject(i);
                            StyleDo styleDo = JsonObjectConvertUtil.parseJson2StyleDo(json);
                            ItemDataObject itemDataObject = new ItemDataObject();
                            itemDataObject.setData(styleDo);
                            itemDataObjects.add(itemDataObject);
                        }
                        // An empty data array renders nothing and shows no message.
                        if (itemDataObjects.size() > 0) {
                            renderStyleView(itemDataObjects);
                        }
                    } else {
                        ActivityUtil.show(getActivity(), "获取商品失败,你的网络不给力哟");
                    }
                } catch (Exception e) {
                    ActivityUtil.show(getActivity(), "获取商品失败,你的网络不给力哟");
                }
            }
        });
    }

    /**
     * Sizes the grid wide enough to hold every style in one row. Example: 5 styles at density 2.0
     * give a width of 5 * (65 + 4) * 2 = 690 px, columns of 130 px, and 5 columns.
     */
    private void renderStyleView(List<ItemDataObject> itemDataObjects) {
        int size = itemDataObjects.size();
        GridView horizontalGridView = (GridView) marketIndexFragemtView.getHorizontalListView().findViewById(R.id.market_style_listView);
        int itemWidthDp = 65;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int gridviewWidth = (int) (size * (itemWidthDp + 4) * density);
        int itemWidth = (int) (itemWidthDp * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        horizontalGridView.setLayoutParams(params);
        horizontalGridView.setColumnWidth(itemWidth);
        // This spacing is 2 raw pixels, while the width above reserves 4 dp per item.
        horizontalGridView.setHorizontalSpacing(2);
        horizontalGridView.setStretchMode(GridView.NO_STRETCH);
        horizontalGridView.setNumColumns(size);
        // A new adapter is built on every call, so a later reply replaces the styles instead of
        // adding to them.
        marketIndexStyleAdapter = new MarketIndexStyleAdapter(context, 1);
        marketIndexStyleAdapter.addData(itemDataObjects);
        horizontalGridView.setAdapter(marketIndexStyleAdapter);
        horizontalGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GridView gv = (GridView) parent;
                ItemDataObject itemDataObject = (ItemDataObject) gv.getItemAtPosition(position);
                if (itemDataObject != null) {
                    StyleDo styleDo = (StyleDo) itemDataObject.getData();
                    //跳转到款式商品列表页面
                    Intent intent = new Intent(getActivity(), MarketStyleItemsActivity.class);
                    Bundle bundle = new Bundle();
                    // The style is passed as a Serializable under the key "styleDo", which the
                    // receiving activity must read with the same key.
                    bundle.putSerializable("styleDo", styleDo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    private void initBanner() {
        getBanners();
    }

    /**
     * 初始化商品列表
     */
    private void initItemListView() {
        //设置setPullLoadEnable启用上拉加载更多，设置mListViewListener启用下拉刷新
        marketIndexFragemtView.setPullLoadEnable(true);
        // Registers this fragment for onRefresh and onLoadMore.
        marketIndexFragemtView.setXListViewListener(this);
        marketIndexFragemtView.setVerticalScrollBarEnabled(false);
        //设置点击后没有背景
        marketIndexFragemtView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        //设置商品列表
        indexItemListAdapter = new IndexItemListAdapter(getActivity(), 3);
        // The adapter is attached before the first request so that replies have somewhere to add
        // rows.
        marketIndexFragemtView.setAdapter(indexItemListAdapter);
        //添加数据
        addItemToContainer(currentPage, 2, 2);
        itemOnClick();
        initBackground();
        //客户体验的东西
        initializeScrollAnimator(marketIndexFragemtView);
    }

    private void initializeScrollAnimator(MultiColumnPullToRefreshListView listView) {
    }

    /**
     * 添加商品数据
     *
     * @param page         开始的页数
     * @param actionType   加载方式(1:下拉刷新,2:上滑动加载更多)
     * @param sortItemType 根据类型排序
     */
    protected void addItemToContainer(int page, final int actionType, int sortItemType) {
        // When offline, no request is sent, but the indicator is still stopped and load-more still
        // gives back its page.
        if (NetWorkStateUtil.isNoConnected(context)) {//没有网络连接
            ActivityUtil.show(getActivity(), "亲，你的网络不给力哟");
            stopLoading(actionType);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            // Every request asks for 20 rows of type 2 for the given page.
            params.put("page", String.valueOf(page));
            params.put("rows", "20");
            params.put("type", "2");
            OkHttpClientUtil.volleyPost(MData.url + "diyproduct/getProductInfo", params, new DesVolleyResponseListener() {
                @Override
                public void doResponse() {
                    if (!isAdded()) return;
                    try {
                        // Any exception from parsing or rendering leads to the catch below, which
                        // shows a toast and calls stopLoading. A failed load-more therefore gives
                        // back its page.
                        renderItemsView(JsonObjectConvertUtil.parseItemsJsonObject(this.getDesJsonMessage()), actionType);
                    } catch (Exception e) {
                        ActivityUtil.show(getActivity(), "获取商品失败,你的网络不给力哟");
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
        // Any actionType other than 1 is treated as load-more.
        if (actionType == 1) {
            marketIndexFragemtView.stopRefresh();
        } else {
            marketIndexFragemtView.stopLoadMore();
            // Pairs with the increment in onLoadMore. Example: with currentPage at 3, a request
            // for page 4 fails, the value goes back to 3, and the next scroll asks for page 4
            // again.
            currentPage--;
        }
    }

    /**
     * 获取首页banner
     */
    protected void getBanners() {
        // When offline, only a toast is shown; the banner stays as it was and bannersItemData
        // keeps its old value.
        if (NetWorkStateUtil.isNoConnected(context)) {//没有网络连接
            ActivityUtil.show(getActivity(), "亲，你的网络不给力哟");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            // Banners are requested with typeId 2.
            params.put("typeId", "2");
            OkHttpClientUtil.volleyPost(MData.url + "ad/getAdList", params, new DesVolleyResponseListener() {
                @Override
                public void doResponse() {
                    if (!isAdded()) return;
                    try {
                        // Parse errors are printed to the log and shown as a toast;
                        // bannersItemData is replaced only when parsing succeeds.
                        renderBannersView(JsonObjectConvertUtil.parseBannersJsonObject(this.getDesJsonMessage()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ActivityUtil.show(getActivity(), "获取商品失败,你的网络不给力哟");
                    }
                }
            });
        }
    }


    /**
     * item图片点击事件
     */
    private void itemOnClick() {
        // Sets the tap handlers for both the product list and the banner pager.
        marketIndexFragemtView.setOnItemClickListener(new PinterestAdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(PinterestAdapterView<?> parent, View view, int position, long id) {
                PinterestListView gv = (PinterestListView) parent;
                ItemDataObject itemDataObject = (ItemDataObject) gv.getItemAtPosition(position);
                if (itemDataObject != null) {
                    showItemDetail(itemDataObject);
                }
            }
        });
        //banner点击事件
        final AutoScrollViewPager autoScrollViewPager = (AutoScrollViewPager) marketIndexFragemtView.getBannerView().findViewById(R.id.auto_scroll_view_pager);
        // The handler reads bannersItemData at tap time, so banners reloaded by a refresh are used
        // without setting it again.
        autoScrollViewPager.setOnSingleTouchListener(new AutoScrollViewPager.OnSingleTouchListener() {

            @Override
            public void onSingleTouch() {
                int currentItemIndex = autoScrollViewPager.getCurrentItem();
                // Ignores taps that come before any banners are loaded or whose page index falls
                // outside the banner list.
                if (bannersItemData != null && currentItemIndex >= 0 && currentItemIndex < bannersItemData.size()) {
                    ItemDataObject itemDataObject = bannersItemData.get(currentItemIndex);
                    if (itemDataObject != null) {
                        showItemDetail(itemDataObject);
                    }
                }
            }
        });
    }

    /**
     * Both list rows and banner rows must carry an ItemInfoDO, because the data is cast to that
     * type here.
     */
    private void showItemDetail(ItemDataObject itemDataObject) {
        ItemInfoDO itemInfoDO = (ItemInfoDO) itemDataObject.getData();
        //跳转到商品详情页面
        Bundle bundle = new Bundle();
        // Puts the string resource id, an int, under this key rather than the text it refers to.
        bundle.putInt("ACTIVITY_NAME_KEY", R.string.activity_name_of_index);
        Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
        bundle.putLong("itemId", itemInfoDO.getItemId());
        bundle.putString("userId", itemInfoDO.getUserId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void initBackground() {
        // The count is read at the moment this runs, which is right after the first request is
        // sent.
        if (indexItemListAdapter.getCount() > 0) {
            //设置主页面点击查看更多
            ((LinearLayout) marketIndexFragemtView.findViewById(R.id.view_more_content)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every menu item, marking it as handled without doing anything.
        return true;
    }

    @Override
    public void onRefresh() {
        // Refresh reloads page 1; its rows take the place of the list's rows.
        getBanners();
        // Page 1 goes through the refresh path (actionType 1), which leaves currentPage alone
        // unless rows arrive.
        addItemToContainer(1, 1, 2);
    }

    @Override
    public void onLoadMore() {
        // The page is incremented before the request is sent; a request that fails gives it back.
        addItemToContainer(++currentPage, 2, 2);
    }


    private void renderItemsView(List<ItemDataObject> itemDataObjectList, int actionType) {
        // A null list skips the toast but still reaches the adapter calls below; only a non-null
        // empty list (no rows left, or a failed request) shows the "no more data" message, and
        // load-more gives back the page it took.
        if (itemDataObjectList != null && itemDataObjectList.size() <= 0) {
            ActivityUtil.showToast(getActivity(), "没有更多数据了");
            if (actionType == 2) currentPage--;
        }
        if (actionType == 1) {
            // Rows of page 1 take the place of the list's rows.
            if (itemDataObjectList.size() > 0) {
                currentPage = 1;
                indexItemListAdapter.getItemDataObjects().clear();
            }
            // After a non-empty page 1, the rows are added to a cleared list. An empty page 1
            // keeps the old rows and the current page number.
            indexItemListAdapter.addItemTop(itemDataObjectList);
            indexItemListAdapter.notifyDataSetChanged();
            //Call onRefreshComplete when the list has been refreshed.
            marketIndexFragemtView.stopRefresh();
        }
        if (actionType == 2) {
            // The footer is stopped before appending here, while the refresh branch stops the
            // header after notifying.
            marketIndexFragemtView.stopLoadMore();
            // New rows are added after the existing ones.
            indexItemListAdapter.addItemLast(itemDataObjectList);
            indexItemListAdapter.notifyDataSetChanged();
        }
    }

    private void renderBannersView(List<ItemDataObject> itemDataObjectList) {
        // Stored before the pager is built so that taps and onResume see the same list the adapter
        // shows.
        bannersItemData = itemDataObjectList;
        LinearLayout bannerView = marketIndexFragemtView.getBannerView();
        bannerView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bannerView.setLayoutParams(layoutParams);
        // header
        AutoScrollViewPager autoScrollViewPager = (AutoScrollViewPager) bannerView.findViewById(R.id.auto_scroll_view_pager);
        // The pager's height is one third of the screen height, taken from getDmHeight.
        autoScrollViewPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDmHeight()));
        PageIndicator pageIndicator = (CirclePageIndicator) bannerView.findViewById(R.id.auto_scroll_view_pager_indicator);
        autoScrollViewPager.setAdapter(new ImagePagerAdapter(context, itemDataObjectList));
        // The pager moves to the next page every 3000 milliseconds.
        autoScrollViewPager.setInterval(3000L);
        autoScrollViewPager.startAutoScroll();
        // The indicator is bound after the pager has its adapter.
        pageIndicator.setViewPager(autoScrollViewPager);
    }

    private int getDmHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Integer division rounds down. Example: 1920 px gives 640 px and 1281 px gives 427 px.
        return dm.heightPixels / 3;

    }

    @Override
    public void onPause() {
        // Stops the automatic scrolling on every pause, whether or not banners were loaded.
        super.onPause();
        ((AutoScrollViewPager) marketIndexFragemtView.getBannerView().findViewById(R.id.auto_scroll_view_pager)).stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts scrolling only after a banner reply has filled the pager, so an empty pager is
        // never started.
        if (bannersItemData != null) {
            ((AutoScrollViewPager) marketIndexFragemtView.getBannerView().findViewById(R.id.auto_scroll_view_pager)).startAutoScroll();
        }
    }
}
