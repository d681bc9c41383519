/*
 * Builds the home screen: a pull-to-refresh multi-column list whose header holds an auto-scrolling
 * banner, up to eight ad images and a horizontal strip of products, with material tiles below.
 * onCreateView wires the views and starts four independent requests through
 * OkHttpClientUtil.volleyPost (banners, ads, products, first material page). Each callback parses
 * the JSON from getDesJsonMessage and renders its own section, and three of them first check
 * isAdded so late replies are dropped. Pull-down reloads banners and page 1, and pull-up asks for
 * the next page. currentPage is shared by these paths and by the failure handler that rolls it
 * back, and banner auto-scroll follows onPause and onResume.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selmero.adapter.IndexItemListAdapter;
import com.selmero.adapter.IndexMaterialListAdapter;
import com.selmero.data.DesVolleyResponseListener;
import com.selmero.model.ItemDataObject;
import com.selmero.model.ItemInfoDO;
import com.selmero.model.MaterialDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.tshirtdiy.R;
import com.selmero.tshirtdiy.activity.ItemMaterialDetailActivity;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.JsonObjectConvertUtil;
import com.selmero.utils.NetWorkStateUtil;
import com.selmero.utils.StringUtils;
import com.selmero.utils.VolleySingleton;
import com.selmero.view.IndexAdView;
import com.selmero.view.IndexDefaultFragmentView;
import com.selmero.widget.autoscrollpager.AutoScrollViewPager;
import com.selmero.widget.autoscrollpager.ImagePagerAdapter;
import com.selmero.widget.pagerindicator.CirclePageIndicator;
import com.selmero.widget.pagerindicator.PageIndicator;
import com.selmero.widget.pinterest.MultiColumnPullToRefreshListView;
import com.selmero.widget.pinterest.PinterestAdapterView;
import com.selmero.widget.pinterest.PinterestListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页默认fragment
 *
 */
public class IndexDefaultFragment extends Fragment implements MultiColumnPullToRefreshListView.IPinterestListViewListener {
    /**
     * Application context taken in onCreate; used for the connection checks, the material adapter
     * and the banner pager adapter, so those never hold the Activity.
     */
    private Context context;

    /**
     * Root inflated in onCreateView and handed back to the framework.
     */
    private View view;
    //循环滚动播放的图片数据
    private List<ItemDataObject> bannersItemData;
    // 上拉刷新、加载更多容器
    public IndexDefaultFragmentView indexDefaultFragmentView;

    /**
     * Rebuilt on every product reply in renderItemHorizListView, not once at setup.
     */
    public IndexItemListAdapter indexItemHorizListAdapter;
    /**
     * Created once in initItemListView; renderItemsView clears or appends its rows, and
     * initBackground reads its count.
     */
    public IndexMaterialListAdapter indexMaterialListAdapter;
    //当前页
    private int currentPage = 1;

    /**
     * Footer hint row, found inside the list view; initBackground shows it only when the adapter
     * already has rows.
     */
    LinearLayout viewMoreLayout;
    TextView viewMoreTextView;


    /**
     * The arguments are an empty Bundle; nothing in this class reads them.
     */
    public static IndexDefaultFragment newInstance() {
        IndexDefaultFragment newFragment = new IndexDefaultFragment();
        Bundle bundle = new Bundle();
        newFragment.setArguments(bundle);

        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept rather than the Activity, so the field stays valid after
        // the Activity goes; getActivity() must be non-null at this point.
        context = getActivity().getApplicationContext();
    }

    /* 初始化view */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to container itself.
        view = inflater.inflate(R.layout.index_default_fragment, container, false);
        indexDefaultFragmentView = (IndexDefaultFragmentView) view.findViewById(R.id.items);

        // The hint views are looked up through the list view, not the root, so they live inside
        // its layout.
        viewMoreLayout = (LinearLayout) indexDefaultFragmentView.findViewById(R.id.view_more_content);
        viewMoreTextView = (TextView) indexDefaultFragmentView.findViewById(R.id.view_more_hint_textview);

        //初始化banners
        initBanner();
        //初始化广告
        initAdView();
        //初始化横向滑动商品
        initIndexItemHorizListView();
        // Runs last: it fires the first material request with currentPage 1 and attaches click
        // handlers to views the earlier steps already found.
        initItemListView();
        return view;
    }


    /**
     * 加载banner
     */
    public void initBanner() {
            getBanners();
    }


    /**
     * 初始化广告
     */
    public void initAdView() {
        // With no connection only the toast is shown and no ad request is sent.
        if(NetWorkStateUtil.isNoConnected(context)){
            ActivityUtil.show( getActivity(),"亲，你的网络不给力哟");
        }else {
            Map<String, String> params = new HashMap<>();
            // typeId 2 selects ads here; getBanners sends typeId 1 to the same endpoint, and both
            // replies go through parseBannersJsonObject.
            params.put("typeId", "2");
            OkHttpClientUtil.volleyPost(MData.url + "ad/getAdList", params, new DesVolleyResponseListener() {
                @Override
                public void doResponse() {
                    try {
                        // Any exception thrown while parsing or rendering ends in the failure
                        // toast instead of escaping the callback.
                        renderAdView(JsonObjectConvertUtil.parseBannersJsonObject(getDesJsonMessage()));
                    } catch (Exception e) {
                        ActivityUtil.show(getActivity(), "获取商品失败,你的网络不给力哟");
                    }
                }
            });
        }
    }


    private void renderAdView(List<ItemDataObject> itemDataObjects) {
        if (itemDataObjects != null && itemDataObjects.size() > 0) {
            List<IndexAdView> indexAdViews = indexDefaultFragmentView.getIndexAdViewList();
            // At most eight slots are filled: i runs from 0 to 7. With 10 ads only the first 8 are
            // shown, and with 3 ads slots 3 to 7 are left untouched.
            for (int i = 0; i < itemDataObjects.size() && i <= 7; i++) {
                ItemDataObject itemDataObject = itemDataObjects.get(i);
                // Each entry's data is cast to ItemInfoDO, so every ad entry from the parser must
                // carry that type.
                ItemInfoDO itemInfoDO = (ItemInfoDO) itemDataObject.getData();

                // An entry without a picture URL leaves its slot unchanged.
                if (!StringUtils.isEmpty(itemInfoDO.getPicUrl())) {
                    ImageView imageView = indexAdViews.get(i);
                    if (imageView != null) {
                        imageView.setVisibility(View.VISIBLE);
                        ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        // The listener shows item_image_empty while loading and item_image_fail on
                        // error, and sets the bitmap once the shared Volley loader delivers it.
                        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.item_image_empty, R.drawable.item_image_fail);
                        imageLoader.get(itemInfoDO.getPicUrl(), listener);

                    }
                }
            }
        }
    }

    /**
     * 初始化横向滑动商品
     */
    public void initIndexItemHorizListView() {
        Map<String, String> params = new HashMap<>();
        // Always asks for the first page of 20 products; this strip never asks for a later page.
        params.put("page",String.valueOf(1));
        params.put("rows","20");
        OkHttpClientUtil.volleyPost(MData.url + "diyproduct/getProductInfo",  params, new DesVolleyResponseListener() {
            @Override
            public void doResponse() {
                // Replies that arrive after the fragment is detached are dropped, since
                // getActivity() in the render step would return null.
                if (!isAdded()) return;
                renderItemHorizListView(JsonObjectConvertUtil.parseItemsJsonObject(getDesJsonMessage()));
            }
        });
    }




    private void renderItemHorizListView(List<ItemDataObject> itemDataObjects) {
        int size = itemDataObjects.size();
        GridView horizontalGridView = (GridView) indexDefaultFragmentView.getIndexHorizItemListView().findViewById(R.id.index_horiz_item_listView);
        int itemWidthDp = 100;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // The grid is a single row wide enough for every item: size columns of 100 dp plus 4 dp of
        // room each, in pixels. With 20 items at density 2.0 that is 20 × 104 × 2 = 4160 px, and
        // each column is 200 px.
        int gridviewWidth = (int) (size * (itemWidthDp + 4) * density);
        int itemWidth = (int) (itemWidthDp * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        horizontalGridView.setLayoutParams(params);
        horizontalGridView.setColumnWidth(itemWidth);
        // Spacing is 2 px, within the 4 dp per item reserved in the width, and NO_STRETCH keeps
        // each column at itemWidth.
        horizontalGridView.setHorizontalSpacing(2);
        horizontalGridView.setStretchMode(GridView.NO_STRETCH);
        horizontalGridView.setNumColumns(size);
        // A new adapter replaces any previous one each time a reply arrives.
        indexItemHorizListAdapter = new IndexItemListAdapter(getActivity(), 3);
        indexItemHorizListAdapter.addData(itemDataObjects);
        horizontalGridView.setAdapter(indexItemHorizListAdapter);
        horizontalGridView.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化商品列表，图标点击事件
     */
    public void initItemListView() {

        indexDefaultFragmentView.setPullLoadEnable(true);//上拉加载
        indexDefaultFragmentView.setXListViewListener(this);//监听上拉下拉事件
        indexDefaultFragmentView.setVerticalScrollBarEnabled(false);//移除滑动条
        indexDefaultFragmentView.setSelector(new ColorDrawable(0));//点中无背景
        indexDefaultFragmentView.setPullRefreshEnable(true);
        // Built with the application context rather than the Activity.
        indexMaterialListAdapter = new IndexMaterialListAdapter(context, 3);
        indexDefaultFragmentView.setAdapter(indexMaterialListAdapter);

        // actionType 2 appends this first page. On failure stopLoading lowers currentPage, so with
        // no connection it goes from 1 to 0 and the next pull-up asks for page 1 again.
        addItemToContainer(currentPage, 2, 2);//获取商品
        itemOnClick();
        // Runs right after the request is started, so it sees the adapter's row count at that
        // moment.
        initBackground();
        initializeScrollAnimator(indexDefaultFragmentView);
    }

    /**
     * Empty hook taking the list view; called once from initItemListView.
     */
    public void initializeScrollAnimator(MultiColumnPullToRefreshListView indexDefaultFragmentView) {
    }



    /**
     * 初始化商品
     * @param actionType 1: 下拉刷新加载新数据  2: 初始化和上拉加载更多数据
     */
    protected void addItemToContainer(int page, final int actionType, final int sortType) {
        // Offline, no request is sent and stopLoading ends the indicator at once.
        if(NetWorkStateUtil.isNoConnected(context)){
            ActivityUtil.show( getActivity(),"亲，你的网络不给力哟");
            stopLoading(actionType);
        }else {
            Map<String, String> params = new HashMap<>();
            params.put("page",String.valueOf(page));
            params.put("rows","20");
            // sortType is sent as the type parameter; every caller here passes 2.
            params.put("type", "" + sortType);
            OkHttpClientUtil.volleyPost(MData.url + "material/getMaterialByType", params, new DesVolleyResponseListener() {
                @Override
                public void doResponse() {
                    if (!isAdded()) return;
                    try {
                        JSONObject jsonObject = getDesJsonMessage();
                        // A response is only parsed when it has a "code" of 200. Any other code, a
                        // missing code or a null body shows the failure toast and stops the indicator.
                        if(jsonObject != null && jsonObject.has("code") && jsonObject.getInt("code") == 200){
                            List<ItemDataObject> itemDataObjectList = new ArrayList<>();
                            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                            // An empty page only adds the no-more-data toast; parsing still runs,
                            // and renderItemsView gets an empty list and still stops the
                            // indicator.
                            if(jsonArray.length() <= 0){
                                ActivityUtil.showToast( getActivity(),"没有更多数据了");
                            }
                            // A data object without totalPage makes getInt throw, which lands in
                            // the catch branch.
                            int totalPage = jsonObject.getJSONObject("data").getInt("totalPage");
                            for(int i = 0; i < jsonArray.length(); i++){
                                ItemDataObject itemDataObject = new ItemDataObject();
                                JSONObject json = jsonArray.getJSONObject(i);
                                // Each row becomes an ItemDataObject wrapping a MaterialDO, the
                                // type showItemDetail casts back.
                                MaterialDO materialDO = JsonObjectConvertUtil.parseJson2Material(json);
                                itemDataObject.setData(materialDO);
                                itemDataObjectList.add(itemDataObject);
                            }
                            // On this path renderItemsView stops the indicator, so stopLoading is
                            // not called and currentPage keeps its raised value.
                            renderItemsView(itemDataObjectList, actionType,totalPage);
                        }else{
                            ActivityUtil.show(getActivity(), "获取商品失败,你的网络不给力哟");
                            stopLoading(actionType);
                        }
                    } catch (Exception e) {
                        // Catches JSON errors and anything thrown while rendering, and also rolls
                        // back the page for load-more.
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
        // Example: pull-up from page 1 sets currentPage to 2, and a failed reply brings it back to
        // 1. A failed refresh leaves currentPage alone.
        if (actionType == 1) {
            indexDefaultFragmentView.stopRefresh();
        } else {
            indexDefaultFragmentView.stopLoadMore();
            currentPage--;
        }
    }

    /**
     * 加载banner图片
     */
    protected void getBanners() {
        if(NetWorkStateUtil.isNoConnected(context)){
            ActivityUtil.show( getActivity(),"亲，你的网络不给力哟");
        }else {
            Map<String, String> params = new HashMap<>();
            params.put("typeId","1");
            OkHttpClientUtil.volleyPost(MData.url + "ad/getAdList", params, new DesVolleyResponseListener() {
                @Override
                public void doResponse() {
                    if (!isAdded()) return;
                    try {
                        // On success the banner list is stored and the pager starts, which also
                        // lets onResume restart scrolling later.
                        renderBannersView(JsonObjectConvertUtil.parseBannersJsonObject(getDesJsonMessage()));
                    } catch (Exception e) {
                        ActivityUtil.show(getActivity(), "获取商品失败,你的网络不给力哟");
                    }
                }
            });
        }
    }

    /**
     * 注册商品点击事件/图片滚动事件
     */
    private void itemOnClick() {
        indexDefaultFragmentView.setOnItemClickListener(new PinterestAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PinterestAdapterView<?> parent, View view, int position, long id) {
                PinterestListView gv = (PinterestListView) parent;
                ItemDataObject itemDataObject = (ItemDataObject) gv.getItemAtPosition(position);

                // A null row is ignored; otherwise the detail screen opens for it.
                if (itemDataObject != null) {

                    showItemDetail(itemDataObject);
                }
            }
        });

        // The pager is looked up once here, and the touch listener refers to that same instance.
        AutoScrollViewPager autoScrollViewPager = (AutoScrollViewPager) indexDefaultFragmentView.getBannerView().findViewById(R.id.auto_scroll_view_pager);
        autoScrollViewPager.setOnSingleTouchListener(new AutoScrollViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                int currentItemIndex = autoScrollViewPager.getCurrentItem();
                // bannersItemData is null until the banner reply is rendered, and the index is
                // checked against its size before use.
                if (bannersItemData != null && currentItemIndex >= 0 && currentItemIndex < bannersItemData.size()) {
                    ItemDataObject itemDataObject = bannersItemData.get(currentItemIndex);
                }
            }
        });
    }

    private void showItemDetail(ItemDataObject itemDataObject) {
        MaterialDO materialDO = (MaterialDO) itemDataObject.getData();
        if(materialDO == null){
            ActivityUtil.showToast(context, "素材不存在");
        }else{
            Bundle bundle = new Bundle();
            // The extra carries the resource id of the index screen's name string, not the text
            // itself.
            bundle.putInt("ACTIVITY_NAME_KEY", R.string.activity_name_of_index);
            Intent intent = new Intent(getActivity(),ItemMaterialDetailActivity.class);
            // putExtra needs MaterialDO to be Serializable or Parcelable for this call to compile.
            intent.putExtra("materialDO",materialDO);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
    private void initBackground() {
        if(indexMaterialListAdapter.getCount() > 0){
            viewMoreLayout.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks every menu item as handled here.
        return true;
    }

    /**
     * A refresh sends two requests, banners and material page 1; the ads and the product strip are
     * not reloaded.
     */
    @Override
    public void onRefresh() {
        // 刷新广告视图
        getBanners();

        // Pull-to-refresh reloads page 1; its rows take the place of the list's rows.
        addItemToContainer(1, 1, 2);
    }

    @Override
    public void onLoadMore() {
        // currentPage is raised before the request is sent; a request that fails gives it back.
        addItemToContainer(++currentPage, 2, 2);
    }


    /**
     * Action 1 (page 1) replaces the rows, under a timestamp, and ends the refresh. Action 2 ends
     * load-more first and then appends at the end. Any other value changes nothing.
     */
    public void renderItemsView(List<ItemDataObject> itemDataObjectList, int actionType,int totalPage) {
        if (actionType == 1) {
            // Resetting currentPage means the next pull-up after a refresh asks for page 2.
            currentPage = 1;
            indexMaterialListAdapter.getItemDataObjects().clear();
            indexMaterialListAdapter.addItemTop(itemDataObjectList, new Date());
            indexMaterialListAdapter.notifyDataSetChanged();
            indexDefaultFragmentView.stopRefresh();
        }

        if (actionType == 2) {
            indexDefaultFragmentView.stopLoadMore();
            indexMaterialListAdapter.addItemLast(itemDataObjectList);
            indexMaterialListAdapter.notifyDataSetChanged();
        }
    }

    public void renderBannersView(List<ItemDataObject> itemDataObjectList) {
        // Kept for the touch handler's bounds check and as the flag onResume tests.
        bannersItemData = itemDataObjectList;
        LinearLayout bannerView = indexDefaultFragmentView.getBannerView();
        bannerView.setVisibility(View.VISIBLE);

        bannerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        AutoScrollViewPager autoScrollViewPager = (AutoScrollViewPager) bannerView.findViewById(R.id.auto_scroll_view_pager);
        PageIndicator pageIndicator = (CirclePageIndicator) bannerView.findViewById(R.id.auto_scroll_view_pager_indicator);
        // A new pager adapter is made on each call, so a refresh swaps the whole banner set.
        autoScrollViewPager.setAdapter(new ImagePagerAdapter(context,itemDataObjectList));
        // 3000 ms between automatic page turns.
        autoScrollViewPager.setInterval(3000);
        autoScrollViewPager.startAutoScroll();

        pageIndicator.setViewPager(autoScrollViewPager);
    }

    @Override
    public void onPause() {
        // Auto-scroll stops whenever the fragment is paused; onResume starts it again.
        super.onPause();
        ((AutoScrollViewPager) indexDefaultFragmentView.getBannerView().findViewById(R.id.auto_scroll_view_pager)).stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scrolling restarts only after banners were rendered, so an empty pager is never started.
        if (bannersItemData != null) {
            ((AutoScrollViewPager) indexDefaultFragmentView.getBannerView().findViewById(R.id.auto_scroll_view_pager)).startAutoScroll();
        }
    }



    @Override
    public void onDestroy() {
        // Only the superclass runs; the pager is already stopped in onPause.
        super.onDestroy();
    }
}
