/*
 * Builds a market index screen from three asynchronous POST requests that start together when the
 * view is created: a banner list, the first page of items, and a list of styles. Each response is
 * decrypted by its listener, parsed into `ItemDataObject` lists and rendered into one custom view:
 * an auto-scrolling banner pager, a multi-column pull-to-refresh item list, and a horizontally
 * scrolling style grid. Pull-to-refresh reloads the banners and page 1, load-more asks for the
 * next page, and `currentPage` is moved back whenever a load-more brings nothing. Taps on items
 * and banners open detail activities. `bannersItemData` is shared with the banner tap handler and
 * `onResume`.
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
import com.selmero.view.MarketIndexActivityFragemtView;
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

public class MarketIndexActivityFragment extends Fragment implements MultiColumnPullToRefreshListView.IPinterestListViewListener {

    /**
     * Application context, taken in `onCreate` and used for connectivity checks and adapters, so
     * that it does not hold the activity.
     */
    private Context context;
    private View view;
    private IndexItemListAdapter indexItemListAdapter;
    private MarketIndexStyleAdapter marketIndexStyleAdapter;
    /**
     * Last item page requested. `onLoadMore` raises it before sending its request, and
     * `stopLoading` or `renderItemsView` lowers it again when that page brings no rows.
     */
    private int currentPage = 1;
    private MarketIndexActivityFragemtView marketIndexActivityFragemtView;
    /**
     * Banners as last rendered. It stays null until the first banner response arrives, and both
     * the banner tap handler and `onResume` test it before use.
     */
    private List<ItemDataObject> bannersItemData;

    /**
     * Factory that attaches the given bundle as the fragment arguments; the fragment code shown
     * never reads them.
     */
    public static MarketIndexActivityFragment newInstance(Bundle bundle) {
        MarketIndexActivityFragment fragment = new MarketIndexActivityFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        view = inflater.inflate(
                R.layout.market_index_activity_fragment, container, false);

        // Every init method below reads this field, so it must be set before they run.
        marketIndexActivityFragemtView = (MarketIndexActivityFragemtView) view.findViewById(R.id.market_view_items);
        initBanner();
        initItemListView();
        initEhStyle();

        return view;
    }


    private void initEhStyle() {
        Map<String, String> params = new HashMap<String, String>();

        // Fetches every product class with no parameters. Each JSON entry becomes a `StyleDo`
        // wrapped in an `ItemDataObject` before the grid is built.
        OkHttpClientUtil.volleyPost(MData.url + "productclass/getAllProductClass", params, new DesVolleyResponseListener() {
            @Override
            public void doResponse() {
                // The response can arrive after the fragment is detached, when `getActivity()`
                // would be null and view updates would be wasted, so the callback returns early.
                if (!isAdded()) return;
                try {
                    JSONObject jsonObject = this.getDesJsonMessage();
                    // Any reply without a `code` of 200, or a reply that could not be decrypted,
                    // is treated as a failure and an error message is shown.
                    if (jsonObject == null || !jsonObject.has("code") || jsonObject.getInt("code") != 200) {
                        ActivityUtil.show(MarketIndexActivityFragment.this.getActivity(), "获取商品失败,你的网络不给力哟");
                        return;
                    }
                    List<ItemDataObject> itemDataObjects = new ArrayList<ItemDataObject>();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        StyleDo styleDo = JsonObjectConvertUtil.parseJson2StyleDo(json);
                        ItemDataObject itemDataObject = new ItemDataObject();
                        itemDataObject.setData(styleDo);
                        itemDataObjects.add(itemDataObject);
                    }

                    // The grid is only built when at least one style arrived, because its width
                    // and column count come from the list size.
                    if(itemDataObjects.size() > 0) {
                        renderStyleView(itemDataObjects);
                    }

                } catch (Exception e) {
                    ActivityUtil.show(MarketIndexActivityFragment.this.getActivity(), "获取商品失败,你的网络不给力哟");
                }

            }
        });
    }

    private void renderStyleView(List<ItemDataObject> itemDataObjects) {
        int size = itemDataObjects.size();
        GridView horizontalGridView = (GridView) marketIndexActivityFragemtView.getHorizontalListView().findViewById(R.id.market_style_listView);

        int itemWidthDp = 65;
        int spacedItemWidthDp = 69;

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        float density = dm.density;
        // Each column takes 69dp of room for a 65dp item. For example, 5 styles at density 2.0
        // give a grid 5 × 69 × 2 = 690 px wide with items 130 px wide, wide enough for all columns
        // to sit on one row and scroll sideways.
        int gridviewWidth = (int) (size * spacedItemWidthDp * density);
        int itemWidth = (int) (itemWidthDp * density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        horizontalGridView.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键

        horizontalGridView.setColumnWidth(itemWidth); // 设置列表项宽
        horizontalGridView.setHorizontalSpacing(2); // 设置列表项水平间距
        horizontalGridView.setStretchMode(GridView.NO_STRETCH);
        horizontalGridView.setNumColumns(size); // 设置列数量=列表集合数

        // A new adapter is created on each call, so later calls replace the old style data instead
        // of appending to it.
        marketIndexStyleAdapter = new MarketIndexStyleAdapter(context, 1);
        marketIndexStyleAdapter.addData(itemDataObjects);
        horizontalGridView.setAdapter(marketIndexStyleAdapter);

        horizontalGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GridView gv = (GridView) parent;
                ItemDataObject itemDataObject = (ItemDataObject) gv.getItemAtPosition(position);
                if (itemDataObject != null) {
                    // go to style detail page
                    StyleDo styleDo = (StyleDo) itemDataObject.getData();

                    Intent intent = new Intent(MarketIndexActivityFragment.this.getActivity(), MarketStyleItemsActivity.class);
                    Bundle bundle = new Bundle();
                    // `StyleDo` is passed whole as a serializable extra under the key `styleDo`
                    // for the style items activity to read.
                    bundle.putSerializable("styleDo", styleDo);
                    intent.putExtras(bundle);
                    MarketIndexActivityFragment.this.startActivity(intent);
                }
            }
        });
    }

    private void initBanner() {
        getBanners();
    }

    private void initItemListView() {
        // Wires load-more and pull-to-refresh callbacks back to this fragment's `onLoadMore` and
        // `onRefresh`.
        marketIndexActivityFragemtView.setPullLoadEnable(true);
        marketIndexActivityFragemtView.setXListViewListener(this);
        marketIndexActivityFragemtView.setVerticalScrollBarEnabled(false);
        marketIndexActivityFragemtView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        indexItemListAdapter = new IndexItemListAdapter(getActivity(), 3);

        marketIndexActivityFragemtView.setAdapter(indexItemListAdapter);
        // The first page is loaded as action type 2 (load more), so its rows are appended and the
        // load-more indicator is stopped.
        addItemToContainer(currentPage, 2, 2);
        itemOnClick();
        initBackground();
        initializeScrollAnimator(marketIndexActivityFragemtView);
    }

    private void initializeScrollAnimator(MultiColumnPullToRefreshListView listView) {
    }

    protected void addItemToContainer(int page, final int actionType, int sortType) {
        // Without a connection no request is sent. `stopLoading` ends the indicator and, for
        // load-more, undoes the page increment.
        if (NetWorkStateUtil.isNoConnected(context)) {
            ActivityUtil.show(this.getActivity(), "亲，你的网络不给力哟");
            stopLoading(actionType);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        // Pages hold 20 rows. `page` counts from 1, as `currentPage` starts at 1 and refresh
        // always sends 1.
        params.put("rows", "20");
        params.put("type", "3");

        OkHttpClientUtil.volleyPost(MData.url + "diyproduct/getProductInfo", params, new DesVolleyResponseListener() {
            @Override
            public void doResponse() {
                if (!isAdded()) return;
                try {
                    // The decrypted JSON is turned into item objects. A parse error lands in the
                    // catch, which shows an error and stops the indicator for this action type.
                    List<ItemDataObject> itemDataObjectList = JsonObjectConvertUtil.parseItemsJsonObject(this.getDesJsonMessage());
                    renderItemsView(itemDataObjectList, actionType);

                } catch (Exception e) {
                    ActivityUtil.show(MarketIndexActivityFragment.this.getActivity(), "获取商品失败,你的网络不给力哟");
                    stopLoading(actionType);
                }
            }
        });
    }

    // a request that brought no page: stop its indicator; load-more gives back the page it took
    private void stopLoading(int actionType) {
        if (actionType == 1) {
            marketIndexActivityFragemtView.stopRefresh();
        } else {
            marketIndexActivityFragemtView.stopLoadMore();
            currentPage--;
        }
    }

    protected void getBanners() {
        if (NetWorkStateUtil.isNoConnected(context)) {
            ActivityUtil.show(this.getActivity(), "亲，你的网络不给力哟");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("typeId", "3");

        OkHttpClientUtil.volleyPost(MData.url + "ad/getAdList", params, new DesVolleyResponseListener() {
            @Override
            public void doResponse() {
                if (!isAdded()) return;
                try {
                    // A parse or render error is logged and shown. `bannersItemData` then keeps
                    // its previous value.
                    List<ItemDataObject> itemDataObjectList = JsonObjectConvertUtil.parseBannersJsonObject(this.getDesJsonMessage());
                    renderBannersView(itemDataObjectList);
                } catch (Exception e) {
                    e.printStackTrace();
                    ActivityUtil.show(MarketIndexActivityFragment.this.getActivity(), "获取商品失败,你的网络不给力哟");
                }
            }
        });
    }

    private void itemOnClick() {
        marketIndexActivityFragemtView.setOnItemClickListener(new PinterestAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PinterestAdapterView<?> parent, View view, int position, long id) {
                // The list holds the same `ItemDataObject` instances the adapter was given, so the
                // tapped entry is read back by position.
                PinterestListView gv = (PinterestListView) parent;
                ItemDataObject itemDataObject = (ItemDataObject) gv.getItemAtPosition(position);
                if (itemDataObject != null) {
                    showItemDetail(itemDataObject);
                }
            }
        });

        final AutoScrollViewPager autoScrollViewPager = (AutoScrollViewPager) marketIndexActivityFragemtView.getBannerView().findViewById(R.id.auto_scroll_view_pager);
        autoScrollViewPager.setOnSingleTouchListener(new AutoScrollViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                int currentItemIndex = autoScrollViewPager.getCurrentItem();
                // Taps before banners have loaded, or on an index outside the list, are ignored.
                // This bound check guards the `get` below.
                if (MarketIndexActivityFragment.this.bannersItemData == null || currentItemIndex < 0 || currentItemIndex >= MarketIndexActivityFragment.this.bannersItemData.size()) {
                    return;
                }
                ItemDataObject itemDataObject = MarketIndexActivityFragment.this.bannersItemData.get(currentItemIndex);
                if (itemDataObject != null) {
                    showItemDetail(itemDataObject);
                }
            }
        });
    }

    private void showItemDetail(ItemDataObject itemDataObject) {
        // Both list items and banners must carry `ItemInfoDO` data here, since the cast is
        // unchecked.
        ItemInfoDO itemInfoDO = (ItemInfoDO) itemDataObject.getData();
        Bundle bundle = new Bundle();
        // The detail activity is told which screen opened it through a string resource id, along
        // with the item id and user id.
        bundle.putInt("ACTIVITY_NAME_KEY", R.string.activity_name_of_index);
        Intent intent = new Intent(this.getActivity(), ItemDetailActivity.class);
        bundle.putLong("itemId", itemInfoDO.getItemId());
        bundle.putString("userId", itemInfoDO.getUserId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void initBackground() {
        // The view-more area is shown only when the adapter already holds rows at the time this
        // runs.
        if (indexItemListAdapter.getCount() > 0) {
            LinearLayout viewMore = (LinearLayout) marketIndexActivityFragemtView.findViewById(R.id.view_more_content);
            viewMore.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        // Auto-scroll is stopped while the fragment is not visible; `onResume` restarts it.
        super.onPause();
        ((AutoScrollViewPager) marketIndexActivityFragemtView.getBannerView().findViewById(R.id.auto_scroll_view_pager)).stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the first banner response the pager has no adapter, so scrolling starts only once
        // banners exist.
        if (bannersItemData != null) {
            ((AutoScrollViewPager) marketIndexActivityFragemtView.getBannerView().findViewById(R.id.auto_scroll_view_pager)).startAutoScroll();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu selection is reported as handled without any action taken.
        return true;
    }

    @Override
    public void onRefresh() {
        // The banner reload and the page-1 item reload are separate requests and may finish in
        // either order.
        getBanners();
        // refresh reloads page 1
        addItemToContainer(1, 1, 2);

    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request so that the request asks for the next page. For
        // example, from page 1 this sends page 2, and a failure or empty result brings
        // `currentPage` back to 1.
        addItemToContainer(++currentPage, 2, 2);
    }

    private void renderItemsView(List<ItemDataObject> itemDataObjectList, int actionType) {
        // A null list skips this message, and an empty list shows a no-more-data toast.
        if (itemDataObjectList != null && itemDataObjectList.size() <= 0) {
            ActivityUtil.showToast(getActivity(), "没有更多数据了");
            // no rows (none left, or the request failed): load-more gives back the page it took
            if (actionType == 2) currentPage--;
        }
        // 1: refresh, the rows of page 1 take the place of the list's rows
        if (actionType == 1) {
            // The old rows are cleared only when page 1 returned rows, so an empty refresh leaves
            // the current list on screen.
            if (itemDataObjectList.size() > 0) {
                currentPage = 1;
                indexItemListAdapter.getItemDataObjects().clear();
            }
            // After clearing, adding the new rows at the top makes them the whole list.
            indexItemListAdapter.addItemTop(itemDataObjectList);
            indexItemListAdapter.notifyDataSetChanged();
            marketIndexActivityFragemtView.stopRefresh();
        }
        // 2: load more, new items go at the end
        if (actionType == 2) {
            // The indicator is stopped before the rows are appended, and an empty list appends
            // nothing.
            marketIndexActivityFragemtView.stopLoadMore();
            indexItemListAdapter.addItemLast(itemDataObjectList);
            indexItemListAdapter.notifyDataSetChanged();
        }
    }

    private void renderBannersView(final List<ItemDataObject> itemDataObjectList) {

        // use autoScollView as BannerView
        this.bannersItemData = itemDataObjectList;

        // The banner container starts hidden and is shown only once banner data has been received.
        LinearLayout linearLayout = marketIndexActivityFragemtView.getBannerView();
        linearLayout.setVisibility(View.VISIBLE);

        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        AutoScrollViewPager autoScrollViewPager = (AutoScrollViewPager) linearLayout.findViewById(R.id.auto_scroll_view_pager);
        // The pager height is a third of the screen height, from `getDmHeight`.
        autoScrollViewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getDmHeight()));

        PageIndicator pageIndicator = (CirclePageIndicator) linearLayout.findViewById(R.id.auto_scroll_view_pager_indicator);

        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(context, itemDataObjectList);


        autoScrollViewPager.setAdapter(imagePagerAdapter);

        // Pages advance every 3000 ms, since the interval is in milliseconds.
        autoScrollViewPager.setInterval(3000);
        autoScrollViewPager.startAutoScroll();
        // The indicator is bound after the adapter is set, so it can count the pages.
        pageIndicator.setViewPager(autoScrollViewPager);
    }

    private int getDmHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Integer division of the height in pixels, for example 1920 / 3 = 640 px.
        return dm.heightPixels / 3;
    }
}
