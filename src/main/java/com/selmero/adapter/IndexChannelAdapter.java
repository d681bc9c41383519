/*
 * Binds channel tiles that show a name and a round picture. Each ItemDataObject in mData carries
 * an ItemInfoDO, every tile uses index_category_item, and view2Holder caches its title and image
 * views.
 */
package com.selmero.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmero.model.ItemDataObject;
import com.selmero.model.ItemInfoDO;
import com.selmero.tshirtdiy.R;
import com.selmero.view.RoundImageView;

import java.util.LinkedList;

public class IndexChannelAdapter extends DynamicBaseAdapter {
	
	public IndexChannelAdapter(Context context,int viewTypeCount) {
		super(context,viewTypeCount);
		mData = new LinkedList<ItemDataObject>();
	}

	@Override
	protected int mapData2Id(ItemDataObject data) {
		return R.layout.index_category_item;
	}

	@Override
	protected ViewHolder view2Holder(View view) {
		ChannelViewHolder channelViewHolder=new ChannelViewHolder();
		channelViewHolder.title=(TextView) view.findViewById(R.id.index_cate_itemTitle);
		channelViewHolder.image=(RoundImageView) view.findViewById(R.id.index_cate_itemImage);
		return channelViewHolder;
	}

	@Override
	protected void bindView(ViewHolder viewHolder, ItemDataObject data) {
		ItemInfoDO itemInfoDO = (ItemInfoDO) data.getData();
		ChannelViewHolder channelViewHolder =(ChannelViewHolder) viewHolder;
		channelViewHolder.title.setText(itemInfoDO.getName());
		String url = itemInfoDO.getPicUrl();
		// Unlike the title, the image goes through the inherited setImageDrawable helper.
		setImageDrawable(url, channelViewHolder.image);
	}
	
	/**
	 * Appends in the given order and keeps duplicates; no change notification is sent here.
	 */
	public void addItems(LinkedList<ItemDataObject> datas)
	{
		mData.addAll(datas);
	}

	class ChannelViewHolder extends ViewHolder {
		public TextView title;
    	/**
    	 * Declared as ImageView, although view2Holder stores a RoundImageView in it.
    	 */
    	public ImageView image;
    }
}
