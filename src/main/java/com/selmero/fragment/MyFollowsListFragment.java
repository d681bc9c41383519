/*
 * Fragment that lists the users the current account follows in a pull-to-refresh multi-column
 * list, requested from the follow-list endpoint with 100 users per page. onCreateView calls
 * initView, which wires the list, adapter and listener and loads page 1 as a refresh. The response
 * callback checks for code 200, parseJson2List rebuilds itemDataObjects from data.list, and
 * renderView either replaces or appends the adapter's rows. currentPage is advanced by onLoadMore
 * and stepped back by stopLoading when a load-more fails; tapping a user opens that user's product
 * list.
 */
package com.selmero.fragment;

import android.content.Context;
import com.selmero.data.MData;
import android.content.Intent;
import android.graphics.Color;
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
 * 我的关注列表数据主页
 */
public class MyFollowsListFragment extends Fragment implements
		MultiColumnPullToRefreshListView.IPinterestListViewListener {
	private Context context;
	public MultiColumnPullToRefreshListView multiColumnPullToRefreshListView;
	public MyFriendsListAdapter myFriendsListAdapter;
	/**
	 * Holds only the users of the latest successful response; each parse puts a new list here.
	 */
	private LinkedList<ItemDataObject> itemDataObjects;
	/**
	 * Page last asked for by load-more; a refresh response sets it back to 1.
	 */
	private int currentPage = 1;
	private View view;
	public static MyFollowsListFragment newInstance(Bundle bundle) {
		MyFollowsListFragment newFragment = new MyFollowsListFragment();
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_posts_fragment, container, false);
        initView();
		return view;
	}

	/**
	 * @Title: initView
	 * @Description: 初始化列表视图并加载第一页
	 * @return void
	 */
	public void initView() {
	  multiColumnPullToRefreshListView = (MultiColumnPullToRefreshListView) view.findViewById(R.id.my_posts_items);
 	  multiColumnPullToRefreshListView.setPullLoadEnable(true);  
	  multiColumnPullToRefreshListView.setPullRefreshEnable(true);  // 设置下拉刷新
	  multiColumnPullToRefreshListView.setVerticalScrollBarEnabled(false);// 不显示滚动条
	  multiColumnPullToRefreshListView.setXListViewListener(this);
	  multiColumnPullToRefreshListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	  myFriendsListAdapter = new MyFriendsListAdapter(context, 1); 
	  multiColumnPullToRefreshListView.setAdapter(myFriendsListAdapter);
	  // The first page goes in as a refresh (actionType 1), so rendering clears the adapter and
	  // stops the refresh indicator.
	  addItemToContainer(currentPage, 1); // 初始化
	  itemOnClick();  
	}
 
	/**
	 * @Title: addItemToContainer
	 * @Description: 获取我的关注列表
	 * @param @param pageNo
	 * @param @param actionType
	 * @return void
	 */
	protected void addItemToContainer(int pageNo, final int actionType) { 
		if(NetWorkStateUtil.isNoConnected(context)) {
			// 检测当前的网络连接
			ActivityUtil.show(getActivity(), "\u4eb2\uff0c\u4f60\u7684\u7f51\u7edc\u4e0d\u7ed9\u529b\u54df");
			stopLoading(actionType);
		} else { 
		Map<String, String> getServiceParams = new HashMap<String, String>();
		// The page number is sent as text; the page size is fixed at 100.
		getServiceParams.put("page",""+pageNo);
		getServiceParams.put("pageSize", "100");

		OkHttpClientUtil.volleyPost(
				MData.url + "usercenter/listFocus",
				getServiceParams, new DesVolleyResponseListener() {

					@Override
					public void doResponse() {
						// getActivity() returns null once the fragment is detached, so a late
						// response is dropped here.
						if (!isAdded()) return;
						try { 
							// Responses with no code or a non-200 code only stop the pull spinner.
							if (this.getDesJsonMessage() != null
									&& this.getDesJsonMessage().has("code")
									&& this.getDesJsonMessage().getInt("code") == 200) {
								
								// getJSONObject and getJSONArray throw a JSONException when data
								// or list is missing, and the catch below stops the indicator.
								parseJson2List(this.getDesJsonMessage());
								  
								// An empty page still goes on to renderView, so an empty refresh
								// clears the list shown.
								if(itemDataObjects.size()<=0) {
									ActivityUtil.showToast(getActivity(), "\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
								}
								
								renderView(itemDataObjects, actionType); 

							} else {
								stopLoading(actionType);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							stopLoading(actionType);
						}
					}

				});
		}
	}

	/**
	 * A request that brought no page: stops its spinner, and load-more gives back the page it took.
	 */
	private void stopLoading(int actionType) {
		if (actionType == 1) {
			multiColumnPullToRefreshListView.stopRefresh();
		} else {
			multiColumnPullToRefreshListView.stopLoadMore();
			// Example: load-more advanced currentPage from 2 to 3; a failure sets it back to 2.
			currentPage--;
		}
	}
 
	private void initBackground() {
		LinearLayout viewMoreContentLayout = (LinearLayout) multiColumnPullToRefreshListView.findViewById(R.id.view_more_content);
		viewMoreContentLayout.setVisibility(View.VISIBLE); 
	} 
	
	/**
	 * @Title: parseJson2List 解析JSON字段到List
	 * @param @param jsonObject
	 * @param @throws JSONException
	 * @return void
	 */
	private void parseJson2List(JSONObject jsonObject) throws JSONException {
		// A fresh list on every call, so users from earlier pages are never carried over.
		itemDataObjects = new LinkedList<ItemDataObject>();
		
		// The response must hold a data object whose list array has one JSON object per user.
		JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
		for(int i = 0; i < jsonArray.length(); i++) {
			JSONObject userJsonObj = jsonArray.getJSONObject(i);
			UserDO userDO = JsonObjectConvertUtil.parserUserJson(userJsonObj); 
			
			ItemDataObject itemDataObject = new ItemDataObject();
			itemDataObject.setData(userDO);
			
			itemDataObjects.add(itemDataObject);
		}  
	}

	/**
	 * @Title: renderView
	 * @Description: 展示关注的用户
	 * @param @param itemDataObjects
	 * @param @param actionType
	 * @return void 
	 */
	public void renderView(List<ItemDataObject> itemDataObjects, int actionType) {
		
		// A refresh (page 1) puts its users in place of the listed ones; load-more appends them.
		if (actionType == 1) {
			// Any refresh response, even an empty one, resets currentPage to 1.
			currentPage = 1;
			myFriendsListAdapter.getItemDataObjects().clear();
			myFriendsListAdapter.addData(itemDataObjects);  
			myFriendsListAdapter.notifyDataSetChanged();
			multiColumnPullToRefreshListView.stopRefresh();

		} else if (actionType == 2) {

			// Load-more stops its indicator first, then appends the page's users after the current
			// rows.
			multiColumnPullToRefreshListView.stopLoadMore();
			myFriendsListAdapter.addData(itemDataObjects);
			myFriendsListAdapter.notifyDataSetChanged();
			
		}
	}

	private void itemOnClick() {
		// 设置Item点击
		multiColumnPullToRefreshListView
				.setOnItemClickListener(new PinterestAdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(PinterestAdapterView<?> parent,
							View view, int position, long id) {
						PinterestListView gv = (PinterestListView) parent;
						// 获取列表绑定的数据
						ItemDataObject itemDataObject = (ItemDataObject) gv
								.getItemAtPosition(position);
						if(itemDataObject != null) {
							// Each row must carry UserDO data; it is passed to
							// UserProductListActivity serialized under the "productUserDO" key.
							UserDO userDO = (UserDO) (itemDataObject.getData()); 
							// 打开该用户的作品列表
							Intent intent = new Intent(getActivity(),
									UserProductListActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("productUserDO", userDO);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
	}

	public void onRefresh() {  
		// Refresh reloads page 1.
		addItemToContainer(1, 1); 
	}

	public void onLoadMore() {   
		// Pre-increment: currentPage moves from 1 to 2 before page 2 is requested.
		addItemToContainer(++currentPage, 2); 
	}

	/**
	 * Only the superclass behavior runs; there is nothing to pause here.
	 */
	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}


}
