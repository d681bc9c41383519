/*
 * Builds a paged product grid from the getProducts endpoint. onCreate sets up the view, and
 * initView wires the list and requests page 1. Each pull gesture then calls addItemToContainer,
 * whose network callback parses the rows and hands them to renderItemsView on success or to
 * stopOnFailure on failure. The callbacks share two fields: currentPage, which onLoadMore bumps
 * before the request, and itemDataObjects, which each successful response replaces just before
 * rendering. Tapping a row opens ItemDetailActivity with that product's ids.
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

import com.selmero.adapter.IndexItemListAdapter;
import com.selmero.app.EhuaApplication;
import com.selmero.data.DesVolleyResponseListener;
import com.selmero.model.ItemDataObject;
import com.selmero.model.ItemInfoDO;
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
 * Lists products from the getProducts endpoint in a multi-column pull-to-refresh grid; pull down
 * reloads page 1 in place of the rows, pull up appends the next page.
 */
public class MyFashionActivity extends Activity implements View.OnClickListener, MultiColumnPullToRefreshListView.IPinterestListViewListener {

    private Context context;
    private Activity thisActivity;
    private RelativeLayout backView;
    private MultiColumnPullToRefreshListView multiColumnPullToRefreshListView;
    private IndexItemListAdapter indexItemListAdapter;
    /**
     * The last page asked for: onLoadMore asks for the next one, a refresh's success sets it back
     * to 1, a failed load-more steps it back.
     */
    int currentPage = 1;

    /**
     * Rows parsed from the latest successful response. doResponse builds a new list each time, and
     * renderItemsView adds this field's rows to the adapter.
     */
    LinkedList<ItemDataObject> itemDataObjects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView below, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题栏
        thisActivity = this;
        context = getApplicationContext();

        //把Activity添加到Application类中控制
        EhuaApplication.getInstance().getActivityList().add(this);
        setContentView(R.layout.activity_fashion_list_layout);

        initView();

    }

    private void initView() {
        backView = (RelativeLayout)findViewById(R.id.item_by_top_back_btn);
        backView.setOnClickListener(this);

        multiColumnPullToRefreshListView = (MultiColumnPullToRefreshListView) findViewById(R.id.fashion_item_list);
        // Both gestures are on, so this activity receives onRefresh on a pull-down and onLoadMore
        // on a pull-up.
        multiColumnPullToRefreshListView.setPullRefreshEnable(true);
        multiColumnPullToRefreshListView.setPullLoadEnable(true);
        multiColumnPullToRefreshListView.setXListViewListener(this);

        //多栏列表属性设置
        multiColumnPullToRefreshListView.setVerticalScrollBarEnabled(false);
        // A colour of 0 is fully transparent, so a tapped cell shows no highlight.
        multiColumnPullToRefreshListView.setSelector(new ColorDrawable(0));
        multiColumnPullToRefreshListView.setOnItemClickListener(new PinterestAdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(PinterestAdapterView<?> parent, View view,int position, long id) {
                PinterestListView gv = (PinterestListView) parent;
                ItemDataObject itemDataObject = (ItemDataObject)gv.getItemAtPosition(position);
                // A position with no item yields null and the tap is ignored.
                if(itemDataObject != null){
                    showItemDetail(itemDataObject);
                }
            }
        });

        indexItemListAdapter = new IndexItemListAdapter(thisActivity, 1);
        multiColumnPullToRefreshListView.setAdapter(indexItemListAdapter);
        // The first page goes in as action 2 (append) onto the empty adapter. If it fails,
        // stopOnFailure's load-more branch drops currentPage from 1 to 0, and the next pull-up
        // asks for page 1 again.
        addItemToContainer(currentPage, 2);
    }

    /**
     * 展示商品的详细信息
     * @param itemDataObject 点击的商品缓存对象
     */
    private void showItemDetail(ItemDataObject itemDataObject) {

        // Every row built by doResponse wraps an ItemInfoDO, so this cast holds for rows from this
        // screen.
        ItemInfoDO itemInfoDO = (ItemInfoDO)itemDataObject.getData();

        Bundle bundle = new Bundle();
        //用来标识Activity
        bundle.putInt("ACTIVITY_NAME_KEY", R.string.activity_name_of_index);
        Intent intent = new Intent(thisActivity, ItemDetailActivity.class);

        bundle.putLong("itemId", itemInfoDO.getItemId());
        bundle.putString("userId", itemInfoDO.getUserId());
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * 获取接口商品列表数据，填充动态列表
     * @param pageNo 加载第几页
     * @param actionType 1下拉刷新，2上拉加载
     */
    private void addItemToContainer(int pageNo, final int actionType){

        Map<String, String> map = new HashMap<>();
        map.put("page", ""+pageNo);

        // The page number travels as a decimal string form field; doResponse runs when the reply
        // arrives and reads it through getDesJsonMessage.
        OkHttpClientUtil.volleyPost(MData.url + "usercenter/getProducts", map, new DesVolleyResponseListener() {

            @Override
            public void doResponse() {
                JSONObject jsonObject = getDesJsonMessage();
                try {
                    // Success needs a numeric code equal to 200; anything else goes to the else
                    // branch.
                    if(jsonObject != null && jsonObject.has("code") && (jsonObject.getInt("code") == 200)){
                        itemDataObjects = new LinkedList<ItemDataObject>();
                        // Rows sit at data.list. If either key is missing, a JSONException is
                        // thrown and the catch stops the indicator.
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                        // An empty page only shows a toast and rendering still goes ahead. A
                        // refresh with no rows clears the grid. A load-more keeps currentPage at
                        // the empty page, so if page 4 is empty the next pull-up asks for page 5.
                        if(jsonArray.length() <= 0) {
                            ActivityUtil.showToast(thisActivity, "没有更多数据了");
                        }
                        JSONObject json;
                        for (int i =0; i < jsonArray.length(); i++){
                            // getJSONObject throws on an entry that is not an object, which ends
                            // the whole response in the catch.
                            json = jsonArray.getJSONObject(i);
                            if(json != null){
                                ItemInfoDO itemInfoDO = JsonObjectConvertUtil.parseJson2ItemInfo(json);
                                ItemDataObject itemDataObject = new ItemDataObject();
                                itemDataObject.setData(itemInfoDO);
                                itemDataObjects.add(itemDataObject);
                            }
                        }
                        renderItemsView(itemDataObjects, actionType);
                    }else{
                        // jsonObject is null when the request failed; if code is missing, getInt
                        // throws JSONException and the catch shows its message instead.
                        ActivityUtil.show(thisActivity, jsonObject == null ? "网络错误" : "请求失败," + jsonObject.getInt("code"));
                        stopOnFailure(actionType);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stopOnFailure(actionType);
                    ActivityUtil.show(thisActivity, e.getMessage());
                }

            }
        });

    }

    /**
     * 填充商品列表的UI
     * @param itemDataObjectList 将要填充的商品集合对象
     * @param actionType  区分是下拉刷新，还是上拉加载
     */
    public void renderItemsView(List<ItemDataObject> itemDataObjectList, int actionType) {
        // Refresh: paging returns to 1 and the adapter's rows are swapped for the new page before
        // the spinner stops.
        if(actionType == 1){
            currentPage = 1;
            indexItemListAdapter.getItemDataObjects().clear();
            indexItemListAdapter.addData(itemDataObjects);
            indexItemListAdapter.notifyDataSetChanged();
            multiColumnPullToRefreshListView.stopRefresh();
        }else if(actionType == 2){
            // Load-more: the footer indicator stops, then the page is appended after the existing
            // rows.
            multiColumnPullToRefreshListView.stopLoadMore();
            indexItemListAdapter.addData(itemDataObjects);
            indexItemListAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.item_by_top_back_btn:
                    finish();
                break;
            default:
                break;
        }
    }

    /**
     * Stops the indicator of a request that failed; a failed load-more's page is asked for again
     * next time.
     */
    private void stopOnFailure(int actionType) {
        if(actionType == 1){
            multiColumnPullToRefreshListView.stopRefresh();
        }else{
            currentPage--;
            multiColumnPullToRefreshListView.stopLoadMore();
        }
    }

    @Override
    public void onRefresh() {
        // A pull-down always asks for page 1 as action 1. currentPage is reset only once that
        // request succeeds.
        addItemToContainer(1, 1);

    }

    @Override
    public void onLoadMore() {
        // Pre-increment stores the requested page first. For example, currentPage 2 asks for page
        // 3 and stays 3 unless the request fails.
        addItemToContainer(++currentPage, 2);
    }

}//class
