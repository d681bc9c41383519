/*
 * Lists items as rows showing an image, a title and a price, using the hooks DynamicBaseAdapter
 * declares. Every row uses one layout. view2Holder keeps a row's three child views in a
 * UserItemsViewHolder. bindView fills those views from the ItemInfoDO carried by each
 * ItemDataObject.
 */
package com.selmero.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmero.model.ItemDataObject;
import com.selmero.model.ItemInfoDO;
import com.selmero.tshirtdiy.R;

import java.util.LinkedList;

public class UserItemsListAdapter extends DynamicBaseAdapter{

	class UserItemsViewHolder extends ViewHolder{
		public ImageView itemImageView;
		public TextView itemTitleView;
		public TextView itemPriceView;
	}
	
	public UserItemsListAdapter(Context context, int viewTypeCount) {
		super(context, viewTypeCount);
		// The list starts empty, so getCount is zero until data is added.
		mData = new LinkedList<ItemDataObject>();
	}

	@Override
	protected int mapData2Id(ItemDataObject data) {
		// Every data object maps to the same layout, whatever viewTypeCount was passed in.
		return R.layout.item_trace_list_item;
	}

	@Override
	protected ViewHolder view2Holder(View view) {
		UserItemsViewHolder vh = new UserItemsViewHolder();
		vh.itemImageView = (ImageView) view.findViewById(R.id.itemImage);
		vh.itemTitleView = (TextView) view.findViewById(R.id.itemTitle);
		vh.itemPriceView = (TextView) view.findViewById(R.id.itemPrice);
		return vh;
	}

	@Override
	protected void bindView(ViewHolder viewHolder, ItemDataObject data) {
		// Assumes every payload is an ItemInfoDO; any other type throws ClassCastException here.
		ItemInfoDO itemInfo = (ItemInfoDO) data.getData();
		UserItemsViewHolder vh = (UserItemsViewHolder) viewHolder;
		vh.itemTitleView.setText(itemInfo.getTitle());
		vh.itemPriceView.setText("￥"+itemInfo.getPrice());
		// The picture is loaded from its URL through the inherited setImageDrawable.
		setImageDrawable(itemInfo.getPicUrl(), vh.itemImageView);
	}
	
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
}
