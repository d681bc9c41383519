/*
 * Shows channels as list rows, with every item drawn from the single quanzi_list_item layout.
 * view2Holder finds the row's picture, title, member-count and description views once. bindView
 * then casts each ItemDataObject's payload to QzChannelDO and writes its values into those views.
 * Items are read from the inherited mData, which starts as an empty LinkedList.
 */
package com.selmero.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selmero.model.ItemDataObject;
import com.selmero.model.QzChannelDO;
import com.selmero.tshirtdiy.R;
import com.selmero.view.RoundImageView;

import java.util.LinkedList;

public class QuanziListAdapter extends DynamicBaseAdapter {

    public QuanziListAdapter( Context ctx,int viewTypeCount) {
        super(ctx,viewTypeCount);
        mData = new LinkedList<ItemDataObject>();
    }


    @Override
    protected int mapData2Id(ItemDataObject data) {

        return R.layout.quanzi_list_item;
    }


    @Override
    protected ViewHolder view2Holder(View v) {

        // The ids must exist in the row layout, or bindView will hit a null field.
        ChannelItemsViewHolder holder =new ChannelItemsViewHolder();
        holder.channelPicView=(RoundImageView)v .findViewById(R.id.channel_pic);
        holder.channelTitleView = (TextView) v .findViewById(R.id.channel_title);
        holder.memberCountView = (TextView) v .findViewById(R.id.member_count);
        holder.channelDescView = (TextView) v .findViewById(R.id.channel_desc);
        return holder;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, ItemDataObject data) {
        QzChannelDO channel = (QzChannelDO)data.getData();
        ChannelItemsViewHolder holder = (ChannelItemsViewHolder)viewHolder;
        holder.channelTitleView.setText(channel.getName());
        // The member count gets the 人 suffix, so 12 shows "12人".
        holder.memberCountView.setText(channel.getMemberCount()+"人");
        holder.channelDescView.setText(channel.getDesc());
        // The picture is loaded through the inherited setImageDrawable, keyed by the channel's pic
        // value.
        setImageDrawable(channel.getPic(),holder.channelPicView);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int pos) {
        return mData.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    class ChannelItemsViewHolder extends ViewHolder {
        public RoundImageView channelPicView;
        public TextView channelTitleView;
        public TextView memberCountView;
        public TextView channelDescView;
    }
}
