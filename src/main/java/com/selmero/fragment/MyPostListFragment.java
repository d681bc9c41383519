/*
 * Lists posts fetched page by page from the usercenter/getUserContent endpoint in a
 * pull-to-refresh multi-column list, and opens a post's detail list when one is tapped. initView
 * wires up the list, its adapter and the click handler, then asks for page 1 as a refresh.
 * onRefresh and onLoadMore both call addItemToContainer, whose callback parses the posts inline
 * and hands them to renderView, or ends the pending state through stopLoading. currentPage is
 * advanced by onLoadMore, wound back by a failed load-more, and reset to 1 by a successful
 * refresh.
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

import com.selmero.adapter.QuanzChannelPostListAdapter;
import com.selmero.data.DesVolleyResponseListener;
import com.selmero.model.ItemDataObject;
import com.selmero.model.PostDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.tshirtdiy.R;
import com.selmero.tshirtdiy.activity.QuanziPostDetailListActivity;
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
 * 展示我的帖子
 *
 */
public class MyPostListFragment extends Fragment implements MultiColumnPullToRefreshListView.IPinterestListViewListener {

    /**
     * Root inflated in onCreateView; initView searches it for the list, so it must be set first.
     */
    private View view;

    /**
     * android上下文环境
     */
    private Context context;
    public MultiColumnPullToRefreshListView multiColumnPullToRefreshListView;

    public QuanzChannelPostListAdapter quanzChannelPostListAdapter;

    /**
     * Last page requested; the request from initView fetches page 1, so it starts there.
     */
    private int currentPage = 1;

    public static MyPostListFragment newInstance(Bundle bundle) {
        MyPostListFragment fragment = new MyPostListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept for the network check; getActivity() is non-null because
        // onCreate follows attach.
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
        // Colour 0 is transparent, so a tapped cell shows no highlight.
        multiColumnPullToRefreshListView.setSelector(new ColorDrawable(0));

        // Unlike the network check, the adapter is given the activity rather than the application
        // context.
        quanzChannelPostListAdapter = new QuanzChannelPostListAdapter(getActivity(), 1);
        multiColumnPullToRefreshListView.setAdapter(quanzChannelPostListAdapter);
        // Page 1 is sent as a refresh, so its rows replace whatever the adapter holds and the
        // refresh state ends.
        addItemToContainer(currentPage, 1);
        itemOnClick();

        initBackground();
    }


    /**
     * Fetches one page of the user's posts (up to 100 per page): actionType 1 puts it in place of
     * the listed posts and stops the pull-to-refresh indicator, 2 appends it and stops load-more.
     * Without a connection or on a failed request it only stops the indicator.
     */
    protected void addItemToContainer(int page, final int actionType) {
        // When offline, no request is sent, but the pending indicator is still stopped.
        if (NetWorkStateUtil.isNoConnected(context)) {
            ActivityUtil.show(getActivity(), "亲，你的网络不给力哟");
            stopLoading(actionType);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", "" + page);
        params.put("pageSize", "100");
        // The reply arrives later in doResponse, which reads the decoded body through
        // getDesJsonMessage().
        OkHttpClientUtil.volleyPost(MData.url + "usercenter/getUserContent", params, new DesVolleyResponseListener() {
            @Override
            public void doResponse() {
                // A reply that arrives after the fragment has left its activity is dropped, so
                // getActivity() and the list views are not used while detached.
                if (!isAdded()) return;
                JSONObject jsonObject = getDesJsonMessage();
                // A null body, a missing "code", or a code other than 200 leaves the list unchanged
                // and stops the indicator.
                if (jsonObject == null || !jsonObject.has("code")) {
                    // No return follows this call: a null body then skips the block below, and a
                    // body without "code" passes the null check but is skipped by the has("code")
                    // test.
                    stopLoading(actionType);
                }
                if (jsonObject != null) {
                    try {
                        if (jsonObject.has("code")) {
                            if (jsonObject.getInt("code") == 200) {
                                // Expects {"data":{"list":[...]}}; a missing key throws
                                // JSONException, which is handled below.
                                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                                itemDataObjects = new LinkedList<ItemDataObject>();
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    ItemDataObject itemDataObject = new ItemDataObject();
                                    // Each entry becomes a PostDO wrapped in an ItemDataObject,
                                    // the type that the adapter and the click handler both read.
                                    PostDO postDO = JsonObjectConvertUtil.parseJson2PostDO(jsonArray.getJSONObject(i));

                                    itemDataObject.setData(postDO);
                                    itemDataObjects.add(itemDataObject);
                                }
                                // An empty page still reaches renderView, so a refresh with no
                                // posts clears the list.
                                if (itemDataObjects.size() <= 0) {
                                    ActivityUtil.showToast(getActivity(), "没有更多数据了");
                                }
                                renderView(itemDataObjects, actionType);
                            } else {
                                stopLoading(actionType);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The exception's own message is shown to the user as a toast.
                        ActivityUtil.showToast(getActivity(), e.getMessage());
                        stopLoading(actionType);
                    }
                }
            }
        });
    }

    // a request that brought no page: stop its indicator; load-more gives back the page it took
    private void stopLoading(int actionType) {
        if (actionType == 1) {
            multiColumnPullToRefreshListView.stopRefresh();
        } else {
            multiColumnPullToRefreshListView.stopLoadMore();
            // Winding back lets the next pull-up retry the same page: currentPage 3 becomes 4 in
            // onLoadMore, the request fails, it drops back to 3, and the next pull asks for 4
            // again.
            currentPage--;
        }
    }
    /**
     * Posts parsed from the latest successful reply; each parse replaces this with a new list.
     */
    private LinkedList<ItemDataObject> itemDataObjects;

    private void itemOnClick() {
        multiColumnPullToRefreshListView.setOnItemClickListener(new PinterestAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PinterestAdapterView<?> parent, View view, int position, long id) {
                PinterestListView gv = (PinterestListView) parent;
                // The item at the tapped position comes from the list view; a null item opens
                // nothing.
                ItemDataObject itemDataObject = (ItemDataObject) gv.getItemAtPosition(position);
                if (itemDataObject != null) {
                    PostDO postDO = (PostDO) itemDataObject.getData();
                    Bundle bundle = new Bundle();
                    // putSerializable requires PostDO to implement Serializable.
                    bundle.putSerializable("postDo", postDO);
                    Intent intent = new Intent(getActivity(), QuanziPostDetailListActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    //有数据时显示更多内容区域
    private void initBackground() {
        // Shows view_more_content only if the adapter holds rows at the moment this runs;
        // otherwise the layout's visibility stays.
        if(quanzChannelPostListAdapter.getCount() > 0) {
            LinearLayout view_more_content = (LinearLayout) multiColumnPullToRefreshListView.findViewById(R.id.view_more_content);
            view_more_content.setVisibility(View.VISIBLE);
        }
    }



    /**
     * 更新adapter，并通知更新
     */
    public void renderView(List<ItemDataObject> itemDataObjects, int actionType) {
        // actionType 1 (refresh, page 1) puts its posts in place of the listed ones; branch 2
        // appends, its load-more indicator stopped before the data is added.
        if (actionType == 1) {
            // Resetting makes the next load-more ask for page 2 whatever page was reached before
            // the refresh.
            currentPage = 1;
            // Clearing the adapter's backing list first turns the add below into a replacement
            // rather than an append.
            quanzChannelPostListAdapter.getItemDataObjects().clear();
            quanzChannelPostListAdapter.addData(itemDataObjects);
            quanzChannelPostListAdapter.notifyDataSetChanged();
            // 更新完后调用该方法結束刷新
            multiColumnPullToRefreshListView.stopRefresh();
        } else if (actionType == 2) {
            // Unlike the refresh branch, the indicator stops before the rows are added and the
            // adapter is notified.
            multiColumnPullToRefreshListView.stopLoadMore();
            quanzChannelPostListAdapter.addData(itemDataObjects);
            quanzChannelPostListAdapter.notifyDataSetChanged();
        }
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
