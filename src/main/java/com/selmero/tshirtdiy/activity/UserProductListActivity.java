/*
 * Shows a paged, multi-column list of products owned by the user passed as the "productUserDO"
 * extra, with that user's nick as the header title. Each page is requested by page number and
 * owner id from the other-products endpoint. Replies are parsed into ItemDataObject wrappers and
 * handed to renderItemsView, which either replaces or appends the adapter data. Pull-to-refresh
 * and load-more share the currentPage counter: load-more increments it before asking, a failed
 * load-more rolls it back, and a successful refresh resets it to 1. Tapping an item opens
 * ItemDetailActivity with that item's id and owner id.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import com.selmero.data.MData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmero.adapter.IndexItemListAdapter;
import com.selmero.app.EhuaApplication;
import com.selmero.data.DesVolleyResponseListener;
import com.selmero.model.ItemDataObject;
import com.selmero.model.ItemInfoDO;
import com.selmero.model.UserDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.JsonObjectConvertUtil;
import com.selmero.widget.pinterest.MultiColumnPullToRefreshListView;
import com.selmero.widget.pinterest.PinterestAdapterView;
import com.selmero.widget.pinterest.PinterestListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示商品列表
 */
public class UserProductListActivity extends Activity implements View.OnClickListener,
        MultiColumnPullToRefreshListView.IPinterestListViewListener {
    private MultiColumnPullToRefreshListView multiColumnPullToRefreshListView;
    private IndexItemListAdapter indexItemListAdapter;
    private Context context;
    private Activity thisActivity;
    private RelativeLayout backView;
    /**
     * The owner whose products are listed. It must be present in the intent, because initView and
     * every request dereference it.
     */
    private UserDO productUserDo;
    private TextView headTxtView;//头文本

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        thisActivity = this;
        context = getApplicationContext();
        // Registers this activity in the list kept by EhuaApplication.
        EhuaApplication.getInstance().getActivityList().add(this);
        setContentView(R.layout.activity_fashion_list_layout);
        productUserDo = (UserDO) getIntent().getSerializableExtra("productUserDO");
        initView();
    }

    private void initView() {
        backView = (RelativeLayout) findViewById(R.id.item_by_top_back_btn);
        backView.setOnClickListener(this);

        headTxtView = (TextView) findViewById(R.id.by_header_txt);
        headTxtView.setText(productUserDo.getNick());

        multiColumnPullToRefreshListView = (MultiColumnPullToRefreshListView) findViewById(R.id
                .fashion_item_list);
        // Both gestures are enabled, and setXListViewListener routes them to onRefresh and
        // onLoadMore below.
        multiColumnPullToRefreshListView.setPullRefreshEnable(true);
        multiColumnPullToRefreshListView.setPullLoadEnable(true);
        multiColumnPullToRefreshListView.setXListViewListener(this);
        multiColumnPullToRefreshListView.setVerticalScrollBarEnabled(false);
        //取消点击效果
        multiColumnPullToRefreshListView.setSelector(new ColorDrawable(0));
        multiColumnPullToRefreshListView.setOnItemClickListener(new PinterestAdapterView
                .OnItemClickListener() {
            @Override
            public void onItemClick(PinterestAdapterView<?> parent, View view, int position, long
                    id) {
                PinterestListView gv = (PinterestListView) parent;
                // The adapter position resolves to an ItemDataObject; a null entry is ignored and
                // no detail screen opens.
                ItemDataObject itemDataObject = (ItemDataObject) gv.getItemAtPosition(position);
                if (itemDataObject != null) {
                    showItemDetail(itemDataObject);
                }
            }
        });
        indexItemListAdapter = new IndexItemListAdapter(thisActivity, 1);
        multiColumnPullToRefreshListView.setAdapter(indexItemListAdapter);

        // The first load asks for page 1 in append mode (2), adding to the empty adapter instead
        // of clearing it.
        addItemToContainer(currentPage, 2);
    }

    /**
     * Expects the wrapped data to be an ItemInfoDO. The bundle carries the index activity-name
     * string id plus the item id and owner id.
     */
    private void showItemDetail(ItemDataObject itemDataObject) {
        ItemInfoDO itemInfoDO = (ItemInfoDO) itemDataObject.getData();
        Bundle bundle = new Bundle();
        bundle.putInt("ACTIVITY_NAME_KEY", R.string.activity_name_of_index);
        Intent intent = new Intent(thisActivity, ItemDetailActivity.class);
        bundle.putLong("itemId", itemInfoDO.getItemId());
        bundle.putString("userId", itemInfoDO.getUserId());
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * The last page requested, shared by onLoadMore, the failure rollback in addItemToContainer
     * and renderItemsView.
     */
    int currentPage = 1;

    /**
     * pageNo is the page to fetch, and actionType selects refresh (1) or append (2). The response
     * callback is where the list's refresh and load indicators are stopped.
     */
    private void addItemToContainer(int pageNo, final int actionType) {
        Map<String, String> map = new HashMap<>();
        map.put("page", pageNo + "");
        map.put("itemUserId", productUserDo.getUserId());
        OkHttpClientUtil.volleyPost(MData.url + "diyproduct/getOtherProducts",
                map, new DesVolleyResponseListener() {
                    @Override
                    public void doResponse() {
                        JSONObject jsonObject = getDesJsonMessage();
                        try {
                            if (jsonObject != null && jsonObject.has("code") &&
                                    jsonObject.getInt("code") == 200) {
                                // A fresh list is built for each response and stored in the field
                                // that renderItemsView reads.
                                itemDataObjects = new LinkedList<>();
                                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                                // An empty page still goes on to rendering, so the indicator is
                                // stopped and nothing is added.
                                if (jsonArray.length() <= 0) {
                                    ActivityUtil.showToast(thisActivity, "没有更多数据了");
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    if (json != null) {
                                        ItemInfoDO itemInfoDO = JsonObjectConvertUtil.parseJson2ItemInfo(json);
                                        ItemDataObject itemDataObject = new ItemDataObject();
                                        itemDataObject.setData(itemInfoDO);
                                        itemDataObjects.add(itemDataObject);
                                    }
                                }
                                // Returning here skips the failure handling below; on success
                                // renderItemsView stops the indicator instead.
                                renderItemsView(itemDataObjects, actionType);
                                return;
                            } else if (jsonObject == null) {
                                ActivityUtil.show(thisActivity, "请求失败");
                            } else {
                                // A non-200 reply shows a failure message followed by the numeric
                                // code.
                                ActivityUtil.show(thisActivity, "请求失败," + jsonObject.getInt("code"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ActivityUtil.show(thisActivity, e.getMessage());
                        }
                        // 请求失败: 停止刷新/加载, 加载更多失败的页下次重新请求
                        if (actionType == 1) {
                            multiColumnPullToRefreshListView.stopRefresh();
                        } else {
                            multiColumnPullToRefreshListView.stopLoadMore();
                            // Example: with currentPage at 3, onLoadMore sets it to 4 and asks for
                            // page 4; a failure puts it back to 3, so the next load-more asks for
                            // 4 again. If the initial load fails, currentPage drops to 0 and the
                            // next load-more asks for page 1.
                            currentPage = pageNo - 1;
                        }
                    }
                });
    }

    LinkedList<ItemDataObject> itemDataObjects;

    /**
     * @param actionType 1刷新(第一页替换列表),2加更多
     */
    public void renderItemsView(List<ItemDataObject> itemDataObjectList, int actionType) {
        // Refresh clears the adapter's list before adding the new items, so page 1 replaces
        // everything. Any actionType other than 1 or 2 leaves the view untouched.
        if (actionType == 1) {
            currentPage = 1;
            indexItemListAdapter.getItemDataObjects().clear();
            indexItemListAdapter.addData(itemDataObjects);
            indexItemListAdapter.notifyDataSetChanged();
            multiColumnPullToRefreshListView.stopRefresh();
        } else if (actionType == 2) {
            // Append keeps the existing items and adds the new page after them.
            multiColumnPullToRefreshListView.stopLoadMore();
            indexItemListAdapter.addData(itemDataObjects);
            indexItemListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_by_top_back_btn:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Always refetches page 1 in replace mode; currentPage is reset only when that request
        // succeeds.
        addItemToContainer(1, 1);
    }

    @Override
    public void onLoadMore() {
        // The pre-increment advances the counter before the request, and the failure branch undoes
        // it.
        addItemToContainer(++currentPage, 2);
    }
}
