/*
 * Binds a simple product list in which each ItemDataObject in mData carries an ItemInfoDO. Its
 * title, price and picture are shown in the tb99baoyou_item_list_item layout: view2Holder caches
 * those three views and bindView fills them on each bind.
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

public class Item99BaoyouAdapter extends DynamicBaseAdapter
{
	public Item99BaoyouAdapter(Context context,int viewTypeCount)
	{
		super(context,viewTypeCount);
		mData=new LinkedList<ItemDataObject>();
	}

	@Override
	protected int mapData2Id(ItemDataObject data)
	{
		return R.layout.tb99baoyou_item_list_item;
	}

	@Override
	protected ViewHolder view2Holder(View view)
	{
		Item99BaoyouViewHolder item99BaoyouViewHolder=new Item99BaoyouViewHolder();
		item99BaoyouViewHolder.itemImageView=(ImageView) view.findViewById(R.id.tb99baoyouItemImage);
		item99BaoyouViewHolder.itemTitleView=(TextView) view.findViewById(R.id.tb99baoyouItemTitle);
		item99BaoyouViewHolder.itemPriceView=(TextView) view.findViewById(R.id.tb99baoyouItemPrice);
		return item99BaoyouViewHolder;
	}

	@Override
	protected void bindView(ViewHolder viewHolder, ItemDataObject data)
	{
		ItemInfoDO itemInfoDO=(ItemInfoDO) data.getData();
		Item99BaoyouViewHolder item99BaoyouViewHolder = (Item99BaoyouViewHolder) viewHolder;
		// The title is shown in full, without the 18-character cut that IndexMidItemAdapter
		// applies.
		item99BaoyouViewHolder.itemTitleView.setText(itemInfoDO.getTitle());
		// A null price shows the fixed text ￥9.9; otherwise the raw price gets a yuan prefix, so
		// 12.5 becomes ￥12.5.
		item99BaoyouViewHolder.itemPriceView.setText(itemInfoDO.getPrice()==null?"￥9.9":"￥"+itemInfoDO.getPrice());
		setImageDrawable(itemInfoDO.getPicUrl(),item99BaoyouViewHolder.itemImageView);
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the wrapper, not the ItemInfoDO inside it.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0.
		return 0;
	}
	
	class Item99BaoyouViewHolder extends ViewHolder
	{
		public TextView itemTitleView;
		public TextView itemPriceView;
		public ImageView itemImageView;
	}
}
