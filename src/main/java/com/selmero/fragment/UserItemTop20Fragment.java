/*
 * Fills a LinearLayout with one row for each item passed in the fragment arguments, and opens
 * ItemDetailActivity for the item whose row is tapped. The argument key comes from getItemsTag,
 * which MaterialItemsTop20Fragment overrides, so the same code serves both lists. An absent or
 * empty list shows the empty-text view instead of rows.
 */
package com.selmero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selmero.adapter.UserItemsListAdapter;
import com.selmero.model.ItemDataObject;
import com.selmero.model.ItemInfoDO;
import com.selmero.tshirtdiy.R;
import com.selmero.tshirtdiy.activity.ItemDetailActivity;

import java.util.List;

/**
 * 商品详情下方：作者的其他作品，点击进入商品详情
 */
public class UserItemTop20Fragment extends Fragment {
	public static String USER_ITEM_TOP20_TAG = "userItemTop20";

	public static UserItemTop20Fragment newInstance(Bundle bundle) {
		UserItemTop20Fragment newFragment = new UserItemTop20Fragment();
		newFragment.setArguments(bundle);
		return newFragment;
	}

	/**
	 * 参数中商品列表的key
	 */
	protected String getItemsTag() {
		return USER_ITEM_TOP20_TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.item_top20_fragment, container, false);
		LinearLayout itemsLayout = (LinearLayout) view.findViewById(R.id.item_top20_list);
		List<ItemDataObject> items = (List<ItemDataObject>) getArguments().getSerializable(getItemsTag());
		if (items == null || items.isEmpty()) {
			view.findViewById(R.id.item_top20_empty_txt).setVisibility(View.VISIBLE);
			return view;
		}
		// 列表放在详情页的ScrollView里，所以逐行加入而不用ListView
		UserItemsListAdapter adapter = new UserItemsListAdapter(getActivity(), 1);
		adapter.addData(items);
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, itemsLayout);
			// The adapter position i is also used as the index into items, which relies on the
			// adapter holding exactly these rows in this order. Each payload must be an
			// ItemInfoDO.
			final ItemInfoDO itemInfoDO = (ItemInfoDO) items.get(i).getData();
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showItemDetail(itemInfoDO);
				}
			});
			itemsLayout.addView(row);
		}
		return view;
	}

	private void showItemDetail(ItemInfoDO itemInfoDO) {
		// The detail page receives the item id and the author's userId. getItemId is unboxed by
		// putLong, so tapping an item that has no id throws NullPointerException.
		Bundle bundle = new Bundle();
		bundle.putInt("ACTIVITY_NAME_KEY", R.string.activity_name_of_index);
		bundle.putLong("itemId", itemInfoDO.getItemId());
		bundle.putString("userId", itemInfoDO.getUserId());
		Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
