/*
 * Shows material search results in a pull-to-refresh multi-column list. It fetches pages of up to
 * 100 materials by keyword and type from the server's material/getMaterialByType endpoint.
 * onCreate reads the keyword and sort type from the fragment arguments, and initView wires the
 * list and adapter and starts the first load. onRefresh and onLoadMore send later loads through
 * addItemToContainer. Each response is parsed into ItemDataObject rows that wrap MaterialDO and
 * goes to renderView on success or stopLoading on failure, and these share currentPage with
 * onLoadMore to track the page in play. Tapping a row opens the material detail screen.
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

import com.selmero.adapter.IndexMaterialListAdapter;
import com.selmero.data.DesVolleyResponseListener;
import com.selmero.model.ItemDataObject;
import com.selmero.model.MaterialDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.tshirtdiy.R;
import com.selmero.tshirtdiy.activity.ItemMaterialDetailActivity;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.JsonObjectConvertUtil;
import com.selmero.utils.NetWorkStateUtil;
import com.selmero.utils.StringUtils;
import com.selmero.widget.pinterest.MultiColumnPullToRefreshListView;
import com.selmero.widget.pinterest.PinterestAdapterView;
import com.selmero.widget.pinterest.PinterestListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search results screen for materials, paged from the server and shown in a pull-to-refresh
 * multi-column list. Pull-down refresh reloads page 1 in place of the rows; load-more appends the next page.
 */
public class SearchResultMaterialFragment extends Fragment implements
		MultiColumnPullToRefreshListView.IPinterestListViewListener {
	public String TAG = SearchResultMaterialFragment.class.getName();
	private static final String MY_PAGE_NAME = "searchResult";
	/**
	 * Argument keys read in onCreate; a Bundle built for newInstance must use these same keys.
	 */
	public static String SORT_TYPE_TAG = "sortType";
	public static String KEY_WORD_TAG = "keyword";
	private Context context;
	public MultiColumnPullToRefreshListView multiColumnPullToRefreshListView = null;
	private View view;
	/**
	 * Page last requested or shown: onLoadMore raises it before asking, stopLoading lowers it
	 * again on failure, and a successful action-1 load resets it to 1.
	 */
	private int currentPage = 1;
	private String keyword;
	/**
	 * Sent as the request's type parameter unless it equals -100, which leaves type out of the
	 * search.
	 */
	private int sortType = 1;
	public IndexMaterialListAdapter indexMaterialListAdapter;

	/**
	 * The arguments must carry the keyword and sort type, because onCreate reads the Bundle
	 * without a null check.
	 */
	public static SearchResultMaterialFragment newInstance(Bundle bundle) {
		SearchResultMaterialFragment newFragment = new SearchResultMaterialFragment();
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context outlives this fragment, and it is what the adapter and the
		// network check are given.
		context = this.getActivity().getApplicationContext();
		Bundle bundle = this.getArguments();
		sortType = bundle.getInt(SORT_TYPE_TAG);
		keyword = bundle.getString(KEY_WORD_TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.search_fragment, container, false);
		initView();
		return view;
	}

	public void initView() {
		multiColumnPullToRefreshListView = (MultiColumnPullToRefreshListView) view
				.findViewById(R.id.search_items);
		// Both pull gestures are on, and setXListViewListener routes them to this fragment's
		// onRefresh and onLoadMore.
		multiColumnPullToRefreshListView.setPullLoadEnable(true);
		multiColumnPullToRefreshListView.setPullRefreshEnable(true);
		multiColumnPullToRefreshListView.setVerticalScrollBarEnabled(false);
		multiColumnPullToRefreshListView.setXListViewListener(this);
		// A ColorDrawable of 0 is fully transparent, so pressed rows show no selector highlight.
		multiColumnPullToRefreshListView.setSelector(new ColorDrawable(0));
		indexMaterialListAdapter = new IndexMaterialListAdapter(context, 3);
		multiColumnPullToRefreshListView.setAdapter(indexMaterialListAdapter);
		// The first load uses action 1, so it replaces any rows and ends with stopRefresh, as a
		// pull-down refresh does.
		addItemToContainer(currentPage, 1);
		itemOnClick();
		initBackground();
	}

	/**
	 * actionType 1 puts page 1 in place of the rows and stops the refresh spinner, and 2 appends
	 * and stops load-more. When offline or on a failed request, only the spinner is stopped.
	 */
	protected void addItemToContainer(int page, final int actionType) {
		if (NetWorkStateUtil.isNoConnected(context)) {
			ActivityUtil.show(getActivity(), "亲，你的网络不给力哟");
			stopLoading(actionType);
		} else {
			OkHttpClientUtil
					.volleyPost(
							MData.url + "material/getMaterialByType",
							getSearchRequestParams(page),
							new DesVolleyResponseListener() {
								@Override
								public void doResponse() {
									// The response can arrive after the fragment has left its
									// activity; returning here keeps it from touching views or a
									// null getActivity().
									if (!isAdded()) return;
									try {
										JSONObject jsonObject = getDesJsonMessage();
										// Only a body with code 200 counts as success; any other
										// code, a null body or an exception while parsing is shown
										// as a failed fetch.
										if (jsonObject != null
												&& jsonObject.has("code")
												&& jsonObject.getInt("code") == 200) {
											List<ItemDataObject> itemDataObjectList = new ArrayList<ItemDataObject>();
											// Rows sit under data.list; each JSON object becomes
											// one MaterialDO wrapped in an ItemDataObject, in
											// server order.
											JSONArray jsonArray = jsonObject
													.getJSONObject("data")
													.getJSONArray("list");
											for (int i = 0; i < jsonArray
													.length(); i++) {
												ItemDataObject itemDataObject = new ItemDataObject();
												JSONObject json = jsonArray
														.getJSONObject(i);
												MaterialDO materialDO = JsonObjectConvertUtil
														.parseJson2Material(json);
												itemDataObject
														.setData(materialDO);
												itemDataObjectList
														.add(itemDataObject);
											}
											renderView(itemDataObjectList,
													actionType);
										} else {
											ActivityUtil
													.show(getActivity(),
															"获取商品失败,你的网络不给力哟");
											stopLoading(actionType);
										}
									} catch (Exception e) {
										ActivityUtil.show(getActivity(),
												"获取商品失败,你的网络不给力哟");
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
			// Undoes the increment from onLoadMore so a retry asks for the same page: if page 3
			// fails, currentPage drops from 3 to 2 and the next load-more requests 3 again.
			currentPage--;
		}
	}

	private void itemOnClick() {
		multiColumnPullToRefreshListView
				.setOnItemClickListener(new PinterestAdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(PinterestAdapterView<?> parent,
							View view, int position, long id) {
						PinterestListView gv = (PinterestListView) parent;
						ItemDataObject itemDataObject = (ItemDataObject) gv
								.getItemAtPosition(position);
						// A tap on a row with no item does nothing.
						if (itemDataObject != null) {
							showItemDetail(itemDataObject);
						}
					}
				});
	}

	private void showItemDetail(ItemDataObject itemDataObject) {
		// A null material shows a toast instead of opening the detail screen.
		MaterialDO materialDO = (MaterialDO) itemDataObject.getData();
		if (materialDO == null) {
			ActivityUtil.showToast(context, "素材不存在");
		} else {
			Bundle bundle = new Bundle();
			// The detail activity receives this string resource id under ACTIVITY_NAME_KEY along
			// with the serialized material.
			bundle.putInt("ACTIVITY_NAME_KEY",
					R.string.activity_name_of_index);
			Intent intent = new Intent(getActivity(),
					ItemMaterialDetailActivity.class);
			intent.putExtra("materialDO", materialDO);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	private void initBackground() {
		// This runs right after the first request is sent, so the view-more area appears only if
		// the adapter already holds rows at that moment.
		if (indexMaterialListAdapter.getCount() > 0) {
			LinearLayout viewMoreContent = (LinearLayout) multiColumnPullToRefreshListView
					.findViewById(R.id.view_more_content);
			viewMoreContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Results from started activities are not handled here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onRefresh() {
		// Refresh reloads page 1.
		addItemToContainer(1, 1);
	}

	@Override
	public void onLoadMore() {
		// Pre-increment: from currentPage 1 the request is for page 2, and currentPage holds 2
		// while it is in flight.
		addItemToContainer(++currentPage, 2);
	}

	public void renderView(List<ItemDataObject> itemDataObjectList,
			int actionType) {
		// An empty page still goes through the branches below, so a refresh empties the list and a
		// load-more stops its footer, with the toast in both cases.
		if (itemDataObjectList != null && itemDataObjectList.size() <= 0) {
			ActivityUtil.showToast(getActivity(), "没有更多数据了");
		}
		if (actionType == 1) {
			// Action 1 only ever loads page 1, so the counter resets here and the next load-more
			// requests page 2.
			currentPage = 1;
			// Clearing the adapter's own list before addData makes page 1 replace the rows instead
			// of extending them.
			indexMaterialListAdapter.getItemDataObjects().clear();
			indexMaterialListAdapter.addData(itemDataObjectList);
			indexMaterialListAdapter.notifyDataSetChanged();
			multiColumnPullToRefreshListView.stopRefresh();
		} else if (actionType == 2) {
			multiColumnPullToRefreshListView.stopLoadMore();
			indexMaterialListAdapter.addData(itemDataObjectList);
			indexMaterialListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private Map<String, String> getSearchRequestParams(int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		// Each page asks for 100 rows.
		params.put("rows", String.valueOf(100));
		// The keyword is sent only when StringUtils.isNotEmpty accepts it.
		if (StringUtils.isNotEmpty(keyword)) {
			params.put("keyword", keyword);
		}
		if (sortType != -100) {
			params.put("type", String.valueOf(sortType));
		}
		return params;
	}
}
