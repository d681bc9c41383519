/*
 * Shows a paged, pull-to-refresh list loaded from the server. onCreateView builds the list view
 * and adapter and requests page 1, and each pull down or pull up then asks addItemToContainer for
 * another page. addItemToContainer posts the request, turns each element of data.list into an
 * ItemDataObject through parseRow, appends the rows to the adapter and stops the matching progress
 * indicator. listPath, newListAdapter and parseRow are the hooks a subclass overrides to reuse
 * this flow for another list.
 */
package com.selmero.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmero.adapter.DynamicBaseAdapter;
import com.selmero.adapter.MyGainsListAdapter;
import com.selmero.data.DesVolleyResponseListener;
import com.selmero.data.MData;
import com.selmero.model.ItemDataObject;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.JsonObjectConvertUtil;
import com.selmero.utils.NetWorkStateUtil;
import com.selmero.widget.pinterest.MultiColumnPullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收益：我设计的商品的销售记录
 */
public class MyGainsListFragment extends Fragment implements MultiColumnPullToRefreshListView.IPinterestListViewListener {

    private View view;
    private Context context;
    public MultiColumnPullToRefreshListView multiColumnPullToRefreshListView;
    public DynamicBaseAdapter listAdapter;
    /**
     * The page last requested. onCreateView asks for page 1, and onRefresh and onLoadMore each add
     * one before their request, so the first pull of either kind asks for page 2.
     */
    private int currentPage = 1;

    public static MyGainsListFragment newInstance(Bundle bundle) {
        MyGainsListFragment fragment = new MyGainsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is stored here, before onCreateView runs, because onCreateView
        // passes it to newListAdapter and to the network check.
        context = this.getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_posts_fragment, container, false);
        multiColumnPullToRefreshListView = (MultiColumnPullToRefreshListView) view.findViewById(R.id.my_posts_items);
        multiColumnPullToRefreshListView.setPullLoadEnable(true);
        multiColumnPullToRefreshListView.setPullRefreshEnable(true);
        multiColumnPullToRefreshListView.setVerticalScrollBarEnabled(false);
        multiColumnPullToRefreshListView.setXListViewListener(this);
        multiColumnPullToRefreshListView.setSelector(new ColorDrawable(0));
        // The adapter must exist before the first request, because the response callback appends
        // its rows to listAdapter.
        listAdapter = newListAdapter(context);
        multiColumnPullToRefreshListView.setAdapter(listAdapter);
        addItemToContainer(currentPage, 1);
        return view;
    }

    /**
     * 分页获取列表数据，actionType 1下拉刷新，2上拉加载
     */
    protected void addItemToContainer(int page, final int actionType) {
        // With no connection the user sees a message and no request is made.
        if (NetWorkStateUtil.isNoConnected(context)) {
            ActivityUtil.show(getActivity(), "亲，你的网络不给力哟");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", "" + page);
        // Up to 100 rows are asked for per page. The page number is sent as a string, so page 3
        // becomes "3".
        params.put("pageSize", "100");
        OkHttpClientUtil.volleyPost(MData.url + listPath(), params, new DesVolleyResponseListener() {
            @Override
            public void doResponse() {
                JSONObject jsonObject = getDesJsonMessage();
                try {
                    // Rows are taken only from a reply with code 200. A null reply or any other
                    // code adds nothing, but the indicator below is still stopped.
                    if (jsonObject != null && jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                        LinkedList<ItemDataObject> itemDataObjects = new LinkedList<ItemDataObject>();
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ItemDataObject itemDataObject = new ItemDataObject();
                            itemDataObject.setData(parseRow(jsonArray.getJSONObject(i)));
                            itemDataObjects.add(itemDataObject);
                        }
                        // An empty page still reaches addData and notifyDataSetChanged, after the
                        // user is told there is no more data.
                        if (itemDataObjects.size() <= 0) {
                            ActivityUtil.showToast(getActivity(), "没有更多数据了");
                        }
                        listAdapter.addData(itemDataObjects);
                        listAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A malformed row or a missing data.list drops the whole page, because rows
                    // reach the adapter only after the loop finishes.
                    e.printStackTrace();
                }
                // actionType picks which indicator to stop: 1 ends the pull-down refresh, and any
                // other value (2 from onLoadMore) ends load-more.
                if (actionType == 1) {
                    multiColumnPullToRefreshListView.stopRefresh();
                } else {
                    multiColumnPullToRefreshListView.stopLoadMore();
                }
            }
        });
    }

    protected String listPath() {
        return "usercenter/listGains";
    }

    protected DynamicBaseAdapter newListAdapter(Context context) {
        return new MyGainsListAdapter(context, 1);
    }

    /**
     * Converts one element of data.list into the object stored as the row's payload. A
     * JSONException thrown here drops the whole page.
     */
    protected Object parseRow(JSONObject json) throws JSONException {
        return JsonObjectConvertUtil.parseJson2Gains(json);
    }

    @Override
    public void onRefresh() {
        addItemToContainer(++currentPage, 1);
    }

    @Override
    public void onLoadMore() {
        addItemToContainer(++currentPage, 2);
    }
}
