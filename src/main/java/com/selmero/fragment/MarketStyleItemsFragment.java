/*
 * Lists the products of one style in a pull-to-refresh, load-more waterfall. onCreate reads the
 * StyleDo from the "styleDo" argument, which newInstance leaves out, so the caller must put it in
 * the bundle before onCreate runs. onCreateView wires up the list and requests page 1. Each
 * request posts page, rows and classId. The parsed rows go to the top on refresh or to the bottom
 * on load-more, then the matching indicator is stopped and the adapter notified.
 */
package com.selmero.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmero.adapter.IndexItemListAdapter;
import com.selmero.data.DesVolleyResponseListener;
import com.selmero.data.MData;
import com.selmero.model.ItemDataObject;
import com.selmero.model.ItemInfoDO;
import com.selmero.model.StyleDo;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.tshirtdiy.R;
import com.selmero.tshirtdiy.activity.ItemDetailActivity;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.JsonObjectConvertUtil;
import com.selmero.utils.NetWorkStateUtil;
import com.selmero.widget.pinterest.MultiColumnPullToRefreshListView;
import com.selmero.widget.pinterest.PinterestAdapterView;
import com.selmero.widget.pinterest.PinterestListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 某个款式（商品分类）下的商品列表，参数"styleDo"
 */
public class MarketStyleItemsFragment extends Fragment implements MultiColumnPullToRefreshListView.IPinterestListViewListener {

	private MultiColumnPullToRefreshListView itemListView;
	private IndexItemListAdapter indexItemListAdapter;
	private StyleDo styleDo;
	/**
	 * The last page requested. Refresh and load-more both increase it before requesting, so after
	 * the first load the next request of either kind asks for page 2.
	 */
	private int currentPage = 1;

	public static MarketStyleItemsFragment newInstance() {
		MarketStyleItemsFragment newFragment = new MarketStyleItemsFragment();
		newFragment.setArguments(new Bundle());
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		styleDo = (StyleDo) getArguments().getSerializable("styleDo");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.market_style_items_fragment, container, false);
		itemListView = (MultiColumnPullToRefreshListView) view.findViewById(R.id.market_style_item_list);
		itemListView.setPullRefreshEnable(true);
		itemListView.setPullLoadEnable(true);
		itemListView.setXListViewListener(this);
		itemListView.setVerticalScrollBarEnabled(false);
		itemListView.setSelector(new ColorDrawable(0));
		// Three view types, one for each layout that IndexItemListAdapter can return.
		indexItemListAdapter = new IndexItemListAdapter(getActivity(), 3);
		itemListView.setAdapter(indexItemListAdapter);
		itemListView.setOnItemClickListener(new PinterestAdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PinterestAdapterView<?> parent, View view, int position, long id) {
				ItemDataObject itemDataObject = (ItemDataObject) ((PinterestListView) parent).getItemAtPosition(position);
				// A null row is ignored; any other row's data is cast to ItemInfoDO.
				if (itemDataObject != null) {
					showItemDetail((ItemInfoDO) itemDataObject.getData());
				}
			}
		});
		// The first load is sent as load-more (2), so its rows are appended and stopLoadMore is
		// the indicator that gets stopped.
		addItemToContainer(currentPage, 2);
		return view;
	}

	private void showItemDetail(ItemInfoDO itemInfoDO) {
		Bundle bundle = new Bundle();
		// Carries a string resource id, not the text itself.
		bundle.putInt("ACTIVITY_NAME_KEY", R.string.activity_name_of_market);
		bundle.putLong("itemId", itemInfoDO.getItemId());
		bundle.putString("userId", itemInfoDO.getUserId());
		Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * @param actionType 1刷新,2加更多
	 */
	private void addItemToContainer(int page, final int actionType) {
		if (NetWorkStateUtil.isNoConnected(getActivity())) {
			ActivityUtil.show(getActivity(), "亲，你的网络不给力哟");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		// Twenty rows per page; pages start at 1.
		params.put("rows", "20");
		params.put("classId", styleDo.getStyleId());
		OkHttpClientUtil.volleyPost(MData.url + "diyproduct/getProductInfo", params, new DesVolleyResponseListener() {
			@Override
			public void doResponse() {
				try {
					// Parses the text from getDesJsonMessage into rows. Any exception while
					// parsing or rendering shows the failure toast instead.
					renderItemsView(JsonObjectConvertUtil.parseItemsJsonObject(getDesJsonMessage()), actionType);
				} catch (Exception e) {
					ActivityUtil.show(getActivity(), "获取商品失败,你的网络不给力哟");
				}
			}
		});
	}

	private void renderItemsView(List<ItemDataObject> itemDataObjectList, int actionType) {
		// An empty page still runs the steps below, so the indicator stops and the adapter is
		// notified with nothing added.
		if (itemDataObjectList.size() <= 0) {
			ActivityUtil.showToast(getActivity(), "没有更多数据了");
		}
		if (actionType == 1) {
			indexItemListAdapter.addItemTop(itemDataObjectList);
			itemListView.stopRefresh();
		} else {
			indexItemListAdapter.addItemLast(itemDataObjectList);
			itemListView.stopLoadMore();
		}
		// Called after either branch, because addItemTop and addItemLast only change the adapter's
		// list.
		indexItemListAdapter.notifyDataSetChanged();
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
