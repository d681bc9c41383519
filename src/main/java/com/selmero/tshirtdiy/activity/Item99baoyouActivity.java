/*
 * Loads a paged list of items from a signed GET endpoint and shows them in a multi-column
 * pull-to-refresh list. Tapping an item opens its H5 page in ItemWebviewActivity. Building the
 * view fires the first request for page 1, and onRefresh and onLoadMore then drive further
 * requests through addItemToContainer. Each successful response is parsed into ItemDataObject
 * wrappers, stored in the shared itemDataObjects field and passed to renderItemsView. Errors go to
 * stopOnFailure instead. currentPage is read and changed by load-more, refresh and failure
 * handling, so the page count relies on those three paths agreeing.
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

import com.alibaba.demo.common.AndroidSecretUtil;
import com.alibaba.demo.common.Parameter;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selmero.adapter.Item99BaoyouAdapter;
import com.selmero.app.EhuaApplication;
import com.selmero.model.ItemDataObject;
import com.selmero.model.ItemInfoDO;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.VolleySingleton;
import com.selmero.widget.pinterest.MultiColumnPullToRefreshListView;
import com.selmero.widget.pinterest.PinterestAdapterView;
import com.selmero.widget.pinterest.PinterestListView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back button and as the list's refresh and load-more
 * listener.
 */
public class Item99baoyouActivity extends Activity implements View.OnClickListener ,MultiColumnPullToRefreshListView.IPinterestListViewListener{

    private Context context;
    private RelativeLayout backView;

    private RequestQueue requestQueue;
    private Activity thisActivity;

    private Item99BaoyouAdapter item99BaoyouAdapter = null;

    private MultiColumnPullToRefreshListView multiColumnPullToRefreshListView;

    /**产生集合对象*/
    LinkedList<ItemDataObject> itemDataObjects;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        thisActivity = this;
        context = getApplicationContext();
        //init some data
        requestQueue = VolleySingleton.getInstance().getRequestQueue();
        EhuaApplication.getInstance().getActivityList().add(this);

        // setContentView comes after requestWindowFeature, which Android requires to be called
        // before any content is added.
        setContentView(R.layout.activity_99baoyou_layout);
        initView();


    }
    private void initView() {
        backView = (RelativeLayout) findViewById(R.id.item_by_top_back_btn);
        backView.setOnClickListener(this);

        multiColumnPullToRefreshListView = (MultiColumnPullToRefreshListView) findViewById(R.id.baoyou_item_list);
        multiColumnPullToRefreshListView.setPullRefreshEnable(true); // 设置支持刷新
        multiColumnPullToRefreshListView.setPullLoadEnable(true); // 设置支持加载更过多
        multiColumnPullToRefreshListView.setXListViewListener(this);//设置刷新和加载监听器
        multiColumnPullToRefreshListView.setVerticalScrollBarEnabled(false);//设置不显示滚动条
        // A ColorDrawable of 0 is fully transparent, so pressed items show no selector highlight.
        multiColumnPullToRefreshListView.setSelector(new ColorDrawable(0));

        multiColumnPullToRefreshListView.setOnItemClickListener(
                new PinterestAdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(PinterestAdapterView<?> adapterView, View view, int position, long l) {
                       // The cast gives access to getItemAtPosition, which returns the adapter's
                       // ItemDataObject at that position.
                       PinterestListView pinterestView = (PinterestListView)adapterView;
                        // 点击某一个item
                        ItemDataObject wrapperDataObject = (ItemDataObject)pinterestView.getItemAtPosition(position);
                        if(wrapperDataObject != null){
                            // The cast relies on every wrapper having been built by
                            // parseJsonObject, which always stores an ItemInfoDO.
                            ItemInfoDO itemInfoDO = (ItemInfoDO)wrapperDataObject.getData();
                            Bundle bundle = new Bundle();
                            bundle.putString("url",itemInfoDO.getH5Url());
                            bundle.putString("title",itemInfoDO.getTitle());
                            // This extra is a string resource id (an int), not the text itself.
                            bundle.putInt("ACTIVITY_NAME_KEY", R.string.activity_name_of_index);
                            Intent intent = new Intent(thisActivity, ItemWebviewActivity.class);
                            intent.putExtras(bundle);
                            Item99baoyouActivity.this.startActivity(intent);
                        }

                    }
                }
        );
        item99BaoyouAdapter = new Item99BaoyouAdapter(getApplicationContext(),1);
        multiColumnPullToRefreshListView.setAdapter(item99BaoyouAdapter);
        // The first load asks for currentPage (1) as a load-more (actionType 2), so results are
        // appended to the still-empty adapter and the footer indicator is stopped.
        addItemToContainer(currentPage, 2);
    }


    private void addItemToContainer(final int pageNo, final int actionType) {

        Map<String,String> condition = new HashMap<String,String>();
        // The page is sent as a string inside JSON, so page 3 becomes {"page":"3"}.
        condition.put("page", ""+pageNo);
        final JSONObject params = new JSONObject(condition);

        // The same JSON string is both included in the signature and sent as a query parameter.
        final String requestUrl = get99BaoyouItemListRequestUrl(params.toString());
        // A GET with a null body; the raw Listener type is why the response has to be cast below.
        JsonObjectRequest itemListRequest = new JsonObjectRequest(Request.Method.GET,requestUrl,(JSONObject) null,new Response.Listener(){

            @Override
            public void onResponse(Object response) {
                JSONObject jsonObject = (JSONObject)response;
                try {
                    // Only a code of 200 counts as success. If "code" is absent, the getInt in the
                    // else branch throws JSONException, which the catch handles.
                    if(jsonObject != null && jsonObject.has("code") && jsonObject.getInt("code") == 200){
                        /**产生一个新的集合实例*/
                        itemDataObjects = new LinkedList<ItemDataObject>();
                        // getJSONArray throws if "data" is missing or is not an array, and that
                        // also ends in the catch block.
                        JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                        for(int i = 0;i < dataJsonArray.length();i++){
                            JSONObject item = dataJsonArray.getJSONObject(i);
                            if(item != null){
                                ItemDataObject itemDataObject = parseJsonObject(item);
                                itemDataObjects.add(itemDataObject);
                            }
                        }
                        renderItemsView(itemDataObjects,actionType);

                    } else {
                        ActivityUtil.show(thisActivity, "请求失败," + jsonObject.getInt("code"));
                        stopOnFailure(actionType);
                    }
                } catch (JSONException e) {
                    // The indicator is stopped before the message is shown, so the list does not
                    // stay in its loading state.
                    e.printStackTrace();
                    stopOnFailure(actionType);
                    ActivityUtil.show(thisActivity, e.getMessage());
                }

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on network or HTTP errors, where no JSON was parsed at all.
                stopOnFailure(actionType);
                ActivityUtil.show(thisActivity,"查询9.9包邮商品出错，服务器异常");
            }
        });


        // Volley runs the request off the main thread and delivers both callbacks back on the main
        // thread, which is why they can touch views.
        requestQueue.add(itemListRequest);


    }

    /**
     * 将获取的宝贝数据渲染到界面上
     * @param itemDataObjectList
     */
    public void renderItemsView( final List<ItemDataObject> itemDataObjectList,final int actionType) {
        // For a refresh, page 1 takes the place of the rows and the header is stopped after. For
        // load-more, the footer is stopped first. Any other actionType changes nothing.
        if(actionType == 1){
            currentPage = 1;
            item99BaoyouAdapter.getItemDataObjects().clear();
            item99BaoyouAdapter.addData(itemDataObjects);
            item99BaoyouAdapter.notifyDataSetChanged();
            multiColumnPullToRefreshListView.stopRefresh();
        }else if(actionType == 2){
            multiColumnPullToRefreshListView.stopLoadMore();
            item99BaoyouAdapter.addData(itemDataObjects);
            item99BaoyouAdapter.notifyDataSetChanged();
        }



    }

    private String get99BaoyouItemListRequestUrl(String extrasJsonParams){
        StringBuilder path = new StringBuilder();
        try {
            // The timestamp is in milliseconds since the epoch, and the same value is signed and
            // sent.
            String timestamp = String.valueOf(new Date().getTime());
            List<Parameter> parameters;
            //APP标识 目前固定值
            Long serverKey = 2016L;
            parameters = new ArrayList<Parameter>();
            parameters.add(new Parameter("serverKey",String.valueOf(serverKey)));
            parameters.add(new Parameter("timestamp",timestamp));
            parameters.add(new Parameter("extrasJsonParams",extrasJsonParams));
            //进行摘要算法和签名
            String token = AndroidSecretUtil.getToken(parameters, "YOUR_SERVER_SECRET");

            path.append(MData.url).append("openApi/item/get99BaoYouItems");
            // serverKey, timestamp and sign are appended as they are. Only extrasJsonParams is
            // URL-encoded, so {"page":"2"} is sent as %7B%22page%22%3A%222%22%7D.
            path.append("?").append("serverKey").append("=").append(serverKey);
            path.append("&").append("timestamp").append("=").append(timestamp);
            path.append("&").append("sign").append("=").append(token);
            String extrasJsonParamsURLEncode = URLEncoder.encode(extrasJsonParams, "UTF-8");
            path.append("&").append("extrasJsonParams").append("=").append(extrasJsonParamsURLEncode);
        } catch (IOException e) {
            e.printStackTrace();
            ActivityUtil.show(thisActivity,"系统异常");
        }

        return path.toString();
    }

    /**
     * A key that is missing or JSON null leaves its field unset rather than failing. price is read
     * as a string.
     */
    private ItemDataObject parseJsonObject(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        ItemInfoDO itemInfoDO = new ItemInfoDO();

        if(jsonObject.has("name") && !jsonObject.isNull("name")) {
            itemInfoDO.setTitle(jsonObject.getString("name"));
        }
        if(jsonObject.has("picUrl") && !jsonObject.isNull("picUrl")) {
            itemInfoDO.setPicUrl(jsonObject.getString("picUrl"));
        }
        if(jsonObject.has("h5Url") && !jsonObject.isNull("h5Url")) {
            itemInfoDO.setH5Url(jsonObject.getString("h5Url"));
        }

        if(jsonObject.has("price") && !jsonObject.isNull("price")) {
            itemInfoDO.setPrice(jsonObject.getString("price"));
        }

        ItemDataObject itemDataObject = new ItemDataObject();
        itemDataObject.setData(itemInfoDO);
        return itemDataObject;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; any other view id is ignored.
        switch (v.getId()) {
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
            --currentPage;
            multiColumnPullToRefreshListView.stopLoadMore();
        }
    }

    /**
     * The page starts at 1. Load-more asks for the next page and appends its items; a refresh
     * reloads page 1 in place of the rows.
     */
    int currentPage = 1;
    @Override
    public void onRefresh() {
        // Always asks for page 1; currentPage is set back to 1 only when the refresh succeeds, in
        // renderItemsView.
        addItemToContainer(1,1);

    }

    @Override
    public void onLoadMore() {
        // The increment happens before the request. For example, going from 3 to 4 and then
        // failing returns currentPage to 3 in stopOnFailure.
        ++currentPage;
        addItemToContainer(currentPage,2);
    }
}
