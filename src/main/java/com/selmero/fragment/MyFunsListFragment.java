/*
 * Lists fans fetched page by page from the usercenter/listFans endpoint in a pull-to-refresh
 * multi-column list, and opens a fan's product list when one is tapped. onCreateView inflates the
 * layout, and initView wires up the list, its adapter and the click handler, then asks for page 1
 * as a refresh. Pull-down and pull-up callbacks both go through addItemToContainer. Its reply
 * lands in parseJson2List and renderView, or in stopLoading when nothing usable comes back.
 * currentPage is the shared state: onLoadMore advances it, a failed load-more winds it back, and a
 * successful refresh resets it to 1.
 */
package com.selmero.fragment;

import android.content.Context;
import com.selmero.data.MData;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selmero.adapter.MyFriendsListAdapter;
import com.selmero.data.DesVolleyResponseListener;
import com.selmero.model.ItemDataObject;
import com.selmero.model.UserDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.tshirtdiy.R;
import com.selmero.tshirtdiy.activity.UserProductListActivity;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.JsonObjectConvertUtil;
import com.selmero.utils.NetWorkStateUtil;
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
 * 展示我的粉丝
 *
 */
public class MyFunsListFragment extends Fragment implements MultiColumnPullToRefreshListView.IPinterestListViewListener {

    /**
     * Root inflated in onCreateView; initView looks up the list inside it, so it must be set
     * before initView runs.
     */
    private View view;

    /**
     * android上下文环境
     */
    private Context context;
    /**
     * Both this and the adapter below stay null until initView has run.
     */
    public MultiColumnPullToRefreshListView multiColumnPullToRefreshListView;

    public MyFriendsListAdapter myFriendsListAdapter;

    /**
     * Last page requested; starts at 1 because the first request from initView fetches page 1.
     */
    private int currentPage = 1;

    public static MyFunsListFragment newInstance(Bundle bundle) {
        MyFunsListFragment fragment = new MyFunsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity and is used for the network check and the
        // adapter. getActivity() is non-null here because onCreate runs only after the fragment is
        // attached.
        context = this.getActivity().getApplicationContext();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        view = inflater.inflate(R.layout.my_posts_fragment, container, false);
        initView();
        return view;
    }

    /**
     * 初始化
     */
    public void initView() {
        multiColumnPullToRefreshListView = (MultiColumnPullToRefreshListView) view.findViewById(R.id.my_posts_items);
        multiColumnPullToRefreshListView.setPullLoadEnable(true);
        multiColumnPullToRefreshListView.setPullRefreshEnable(true);
        multiColumnPullToRefreshListView.setVerticalScrollBarEnabled(false);
        multiColumnPullToRefreshListView.setXListViewListener(this);
        // Colour 0 is fully transparent, so a tapped cell draws no highlight.
        multiColumnPullToRefreshListView.setSelector(new ColorDrawable(0));

        myFriendsListAdapter = new MyFriendsListAdapter(this.context, 1);
        multiColumnPullToRefreshListView.setAdapter(myFriendsListAdapter);
        // The first load is sent as a refresh (actionType 1), so its result replaces the adapter's
        // contents and ends the refresh state.
        addItemToContainer(currentPage, 1);
        itemOnClick();
        initBackground();
    }

    /**
     * Fetches one page of fans (up to 100 per page): actionType 1 puts it in place of the listed
     * fans and ends the pull-to-refresh state, 2 appends it and ends the load-more state. With no
     * connection or a failed request it shows no rows and only ends the state.
     */
    protected void addItemToContainer(int page, final int actionType) {
        // When offline, no request is sent, and the pending state is still ended so the list does
        // not keep its spinner.
        if (NetWorkStateUtil.isNoConnected(context)) {
            ActivityUtil.show(getActivity(), "亲，你的网络不给力哟");
            stopLoading(actionType);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", "" + page);
        params.put("pageSize", "100");
        // The reply comes back later through doResponse, which reads the decoded body from
        // getDesJsonMessage().
        OkHttpClientUtil.volleyPost(MData.url + "usercenter/listFans", params, new DesVolleyResponseListener() {
            @Override
            public void doResponse() {
                // The reply can arrive after the fragment has left its activity; returning here
                // keeps getActivity() and the list views from being used while detached.
                if (!isAdded()) return;
                try {
                    // A null body, one without "code" or a code other than 200 renders nothing and
                    // only ends the state.
                    if(getDesJsonMessage() == null || !getDesJsonMessage().has("code")){
                        stopLoading(actionType);
                        return;
                    }
                    if (getDesJsonMessage().getInt("code") == 200) {
                        // Fills the itemDataObjects field, which the next lines read.
                        parseJson2List(getDesJsonMessage());
                        // An empty page still goes through renderView, so a refresh that finds no
                        // fans clears the list.
                        if (itemDataObjects.size() <= 0) {
                            ActivityUtil.showToast(getActivity(), "没有更多数据了");
                        }
                        renderView(itemDataObjects, actionType);
                    } else {
                        stopLoading(actionType);
                    }
                } catch (JSONException e) {
                    // Reached when "data" or "list" is missing, or when "code" can't be read as an
                    // int.
                    e.printStackTrace();
                    stopLoading(actionType);
                }
            }
        });
    }

    // a request that brought no page: end its state; load-more gives back the page it took
    private void stopLoading(int actionType) {
        if (actionType == 1) {
            multiColumnPullToRefreshListView.stopRefresh();
        } else {
            multiColumnPullToRefreshListView.stopLoadMore();
            currentPage--;
        }
    }
    //有数据时显示更多内容区域
    private void initBackground() {
        // Shows view_more_content only if the adapter already holds rows when this runs; otherwise
        // the area keeps the visibility the layout gives it.
        if(myFriendsListAdapter.getCount() > 0) {
            LinearLayout view_more_content = (LinearLayout) multiColumnPullToRefreshListView.findViewById(R.id.view_more_content);
            view_more_content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rows parsed from the latest successful reply; each parse replaces this with a new list.
     */
    private LinkedList<ItemDataObject> itemDataObjects;

    private void parseJson2List(JSONObject jsonObject) throws JSONException {
        itemDataObjects = new LinkedList<ItemDataObject>();
        // Expects {"data":{"list":[...]}}; a missing key throws JSONException, which doResponse
        // catches.
        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject userJsonObj = jsonArray.getJSONObject(i);
            // Each entry becomes a UserDO wrapped in an ItemDataObject, the item type that both
            // the adapter and the click handler use.
            UserDO userDO = JsonObjectConvertUtil.parserUserJson(userJsonObj);
            ItemDataObject itemDataObject = new ItemDataObject();
            itemDataObject.setData(userDO);
            itemDataObjects.add(itemDataObject);
        }
    }

    /**
     * 更新adapter，并通知更新
     */
    public void renderView(List<ItemDataObject> itemDataObjects, int actionType) {
        // A refresh (page 1) puts its fans in place of the listed ones; load-more appends. Any
        // other actionType value changes nothing.
        if (actionType == 1) {
            // Resetting here makes load-more restart at page 2: with pages 1 to 3 shown, a refresh
            // sets 1, and the next pull-up asks for page 2.
            currentPage = 1;
            // Clearing the adapter's own list first is what makes a refresh replace rows instead
            // of appending them.
            myFriendsListAdapter.getItemDataObjects().clear();
            myFriendsListAdapter.addData(itemDataObjects);
            myFriendsListAdapter.notifyDataSetChanged();
            // 更新完后调用该方法結束刷新
            multiColumnPullToRefreshListView.stopRefresh();
        } else if (actionType == 2) {
            multiColumnPullToRefreshListView.stopLoadMore();
            myFriendsListAdapter.addData(itemDataObjects);
            myFriendsListAdapter.notifyDataSetChanged();
        }
    }

    private void itemOnClick(){
        multiColumnPullToRefreshListView.setOnItemClickListener(new PinterestAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PinterestAdapterView<?> parent, View view, int position, long id) {
                PinterestListView gv = (PinterestListView) parent;
                // The item comes from the list view at the tapped position; a null item opens
                // nothing.
                ItemDataObject itemDataObject = (ItemDataObject) gv.getItemAtPosition(position);
                if (itemDataObject != null) {
                    UserDO userDO = (UserDO) itemDataObject.getData();
                    Intent intent = new Intent(getActivity(), UserProductListActivity.class);
                    Bundle bundle=new Bundle();
                    // putSerializable requires UserDO to implement Serializable.
                    bundle.putSerializable("productUserDO", userDO);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    public void onRefresh() {
        // Refresh reloads page 1.
        addItemToContainer(1, 1);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one shown (a refresh sets it back to 1).
        currentPage = currentPage + 1;
        addItemToContainer(currentPage, 2);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
