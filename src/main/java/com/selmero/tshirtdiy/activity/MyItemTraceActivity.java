/*
 * Shows the logged-in user's product trail in a multi-column pull-to-refresh grid. onCreate reads
 * the user id from the session, takes the shared Volley queue, wires the list and requests page 1.
 * Each pull gesture then calls addItemToContainer, which builds a signed GET URL with
 * getUserItemsListRequestUrl and queues a JsonObjectRequest. The success listener turns each entry
 * into a row with parseJsonObject and passes the rows to renderItemsView. JSON errors and network
 * errors go to stopOnFailure instead. currentPage and itemDataObjects are shared between these
 * callbacks.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import com.selmero.data.MData;
import android.app.Dialog;
import android.content.Context;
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
import com.selmero.adapter.UserItemsListAdapter;
import com.selmero.app.EhuaApplication;
import com.selmero.model.ItemDataObject;
import com.selmero.model.ItemInfoDO;
import com.selmero.session.SessionUtil;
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
 * 我的商品足迹
 */
public class MyItemTraceActivity extends Activity implements View.OnClickListener, MultiColumnPullToRefreshListView.IPinterestListViewListener{

    private Activity thisActivity;

    /**
     * Taken from VolleySingleton in onCreate; addItemToContainer adds every page request to it.
     */
    private RequestQueue requestQueue;

    private RelativeLayout backView;

    private Context context;

    private MultiColumnPullToRefreshListView multiColumnPullToRefreshListView;
    private UserItemsListAdapter userItemsListAdapter = null;
    /**
     * The last page asked for. onLoadMore pre-increments it, a successful refresh resets it to 1,
     * and a failed load-more steps it back.
     */
    private int currentPage = 1;

    /**
     * The logged-in user's id, set in onCreate; null when logged out.
     */
    private String userId = null;

    /**
     * Rows parsed from the latest successful response. A new list is built per response, and
     * renderItemsView adds this field's rows to the adapter.
     */
    LinkedList<ItemDataObject> itemDataObjects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView below, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题栏

        thisActivity = this;
        context = getApplicationContext();
        // The id is read only here, so logging in or out while this screen is open doesn't change
        // the userId that is sent.
        if (SessionUtil.getSession().isLogin()) {
            userId = SessionUtil.getSession().getUser().getUserId();
        }

        //把Activity添加到Application类中控制
        EhuaApplication.getInstance().getActivityList().add(this);
        // This has to be set before initData below, which sends the first request through this
        // queue.
        requestQueue = VolleySingleton.getInstance().getRequestQueue();

        setContentView(R.layout.item_trace_list);

        initView();
        initData();
        itemClick();

    }

    private void initView() {
        backView = (RelativeLayout)findViewById(R.id.user_item_top_back_btn);
        backView.setOnClickListener(this);

        multiColumnPullToRefreshListView = (MultiColumnPullToRefreshListView)findViewById(R.id.item_list_trace);
        multiColumnPullToRefreshListView.setPullRefreshEnable(true);
        multiColumnPullToRefreshListView.setPullLoadEnable(true);
        multiColumnPullToRefreshListView.setXListViewListener(this);

        //多栏列表属性设置
        multiColumnPullToRefreshListView.setVerticalScrollBarEnabled(false);
        // A colour of 0 is fully transparent, so tapped cells show no highlight.
        multiColumnPullToRefreshListView.setSelector(new ColorDrawable(0));

    }

    private void initData() {

        userItemsListAdapter = new UserItemsListAdapter(getApplicationContext(), 1);
        multiColumnPullToRefreshListView.setAdapter(userItemsListAdapter);
        // Page 1 is loaded as action 2, appending onto the empty adapter. If it fails, currentPage
        // drops to 0 and the next pull-up asks for page 1 again.
        addItemToContainer(currentPage, 2);

    }

    /**
     * 获取接口商品列表数据
     * @param pageNo 加载第几页
     */
    private void addItemToContainer(int pageNo, final int actionType){

        Map<String, String> map = new HashMap<String, String>();
        map.put("page", ""+pageNo);
        // When logged out, userId is still null and goes into the map as it is.
        map.put("userId", userId);

        // The page and the user id travel as one JSON string inside the URL, where they are signed
        // and URL-encoded.
        JSONObject params = new JSONObject(map);
        String requestUrl = getUserItemsListRequestUrl(params.toString());

        // A GET with a null body. Volley parses the reply into a JSONObject for onResponse.
        // Queueing returns at once, so addItemToContainer finishes before either listener runs.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.GET, requestUrl, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Success needs a numeric code of 200. Here the rows are the data
                            // array itself.
                            if(jsonObject != null && jsonObject.has("code") && (jsonObject.getInt("code") == 200)){
                                itemDataObjects = new LinkedList<ItemDataObject>();
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                JSONObject json;
                                for (int i =0; i < jsonArray.length(); i++){
                                    // getJSONObject throws on an entry that is not an object,
                                    // which ends the whole response in the catch.
                                    json = jsonArray.getJSONObject(i);
                                    if(json != null){
                                        ItemDataObject itemDataObject = parseJsonObject(json);
                                        itemDataObjects.add(itemDataObject);
                                    }
                                }
                                // An empty data array still renders. A refresh clears the grid,
                                // and a load-more appends nothing while currentPage keeps the
                                // empty page's number.
                                renderItemsView(itemDataObjects, actionType);
                            }else{
                                ActivityUtil.show(thisActivity, "请求失败," + jsonObject.getInt("code"));
                                stopOnFailure(actionType);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A JSON error stops the indicator just as a failed request does, then
                            // shows the exception's message.
                            stopOnFailure(actionType);
                            ActivityUtil.show(thisActivity, e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures show a message and stop the refresh or
                        // load-more indicator.
                        stopOnFailure(actionType);
                        ActivityUtil.show(thisActivity, "查询商品出错，服务器异常");
                    }
                }
        );

        //Adding request to the queue
        this.requestQueue.add(jsonRequest);

    }

    /**
     * 填充商品列表的UI
     * @param itemDataObjectList 将要填充的商品集合对象
     * @param actionType  区分是下拉刷新，还是上拉加载
     */
    public void renderItemsView(List<ItemDataObject> itemDataObjectList, int actionType) {
        // Refresh: paging returns to 1 and the adapter's rows are replaced by the new page before
        // the spinner stops.
        if(actionType == 1){
            currentPage = 1;
            userItemsListAdapter.getItemDataObjects().clear();
            userItemsListAdapter.addData(itemDataObjects);
            userItemsListAdapter.notifyDataSetChanged();
            multiColumnPullToRefreshListView.stopRefresh();
        }else if(actionType == 2){
            // Load-more: the footer indicator stops, then the page is appended after the existing
            // rows.
            multiColumnPullToRefreshListView.stopLoadMore();
            userItemsListAdapter.addData(itemDataObjects);
            userItemsListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 解析Json数据
     * @param json Json对象
     * @return 返回商品对象
     * @throws JSONException
     */
    private ItemDataObject parseJsonObject(JSONObject json) throws JSONException {

        // Null in gives null out; the caller already skips null entries before calling.
        if(json == null){
            return  null;
        }else{
            ItemInfoDO itemInfoDO = new ItemInfoDO();
            // Each field is set only when its key is present and not JSON null, so absent keys
            // leave ItemInfoDO's defaults in place.
            if(json.has("itemId") && !json.isNull("itemId")){
                itemInfoDO.setItemId(json.getLong("itemId"));
            }
            if(json.has("itemTitle") && !json.isNull("itemTitle")){
                itemInfoDO.setTitle(json.getString("itemTitle"));
            }
            if(json.has("itemPic") && !json.isNull("itemPic")){
                itemInfoDO.setPicUrl(json.getString("itemPic"));
            }
            if(json.has("itemPrice") && !json.isNull("itemPrice")){
                // Prices are stored as strings; getString turns a numeric JSON price into its
                // string form.
                itemInfoDO.setPrice(json.getString("itemPrice"));
            }
            if(json.has("originalPrice") && !json.isNull("originalPrice")){
                // originalPrice feeds productPrice, while itemPrice feeds price.
                itemInfoDO.setProductPrice(json.getString("originalPrice"));
            }

            ItemDataObject itemDataObject = new ItemDataObject();
            itemDataObject.setData(itemInfoDO);

            return itemDataObject;
        }

    }

    /**
     * 获取接口链接
     */
    private String getUserItemsListRequestUrl(String extrasJsonParams){
        StringBuilder path = new StringBuilder();
        try {
            // The time is in milliseconds since the epoch. The same string is both signed and
            // sent, so the two always match.
            String timestamp = String.valueOf(new Date().getTime());
            List<Parameter> parameters = new ArrayList<Parameter>();
            // serverKey is signed as the string form of 2016 and sent as the same digits in the
            // query below.
            parameters.add(new Parameter("serverKey", String.valueOf(2016L)));
            parameters.add(new Parameter("timestamp", timestamp));
            parameters.add(new Parameter("extrasJsonParams", extrasJsonParams));
            // The sign is computed by AndroidSecretUtil over serverKey, timestamp and the raw,
            // unencoded extrasJsonParams, using a fixed key.
            String token = AndroidSecretUtil.getToken(parameters, "YOUR_SECRET_KEY");

            path.append(MData.url);
            path.append("openApi/useritems/query");
            // The query order is serverKey, timestamp, sign, then extrasJsonParams. Only the last
            // is URL-encoded.
            path.append("?").append("serverKey").append("=").append(2016L);
            path.append("&").append("timestamp").append("=").append(timestamp);
            path.append("&").append("sign").append("=").append(token);

            // Encoding lets the JSON's braces and quotes travel in a query string; for example
            // {"page":"2"} becomes %7B%22page%22%3A%222%22%7D.
            String encodeExtrasJsonParams = URLEncoder.encode(extrasJsonParams, "UTF-8");
            path.append("&").append("extrasJsonParams").append("=").append(encodeExtrasJsonParams);
        } catch (IOException e) {
            e.printStackTrace();
            ActivityUtil.show(thisActivity, "系统异常");
        }

        return path.toString();
    }


    private void itemClick(){
        multiColumnPullToRefreshListView.setOnItemClickListener(new PinterestAdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(PinterestAdapterView<?> parent, View view, int position, long id) {
                PinterestListView gv = (PinterestListView) parent;
                ItemDataObject itemDataObject = (ItemDataObject)gv.getItemAtPosition(position);

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.user_item_top_back_btn:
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
        // A pull-down reloads page 1; its rows take the place of the list's rows.
        addItemToContainer(1, 1);

    }

    @Override
    public void onLoadMore() {
        // Pre-increment stores the requested page first. For example, 2 becomes 3 before page 3 is
        // asked for, and stays 3 unless the request fails.
        addItemToContainer(++currentPage, 2);
    }

    protected Dialog createLoadingDialog(Context context, String msg) {
        // Builds the dialog through ActivityUtil.getLoadingDialog with the given context and
        // message.
        return ActivityUtil.getLoadingDialog(context, msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}//class
