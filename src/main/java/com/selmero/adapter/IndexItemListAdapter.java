/*
 * Binds the product waterfall's three row kinds to three layouts. mapData2Id picks a layout from
 * the row's type, and the base adapter inflates it and sets the root's id to that layout id.
 * view2Holder reads the id to build the matching holder, and bindView casts both the holder and
 * the row's data by type. The timestamp formatting is shared as bindTime with the material list
 * adapter.
 */
package com.selmero.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.selmero.model.ItemDataObject;
import com.selmero.model.ItemDataObjectType;
import com.selmero.model.ItemInfoDO;
import com.selmero.tshirtdiy.R;
import com.selmero.view.AllConnerRoundImageView;
import com.selmero.view.RoundImageView;
import com.selmero.view.TopConnerRoundImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Product waterfall. Rows come in three kinds, ITEM (a product with its author), UPDATE_TIME (a
 * timestamp) and H5_OR_SEARCH (a picture only); only products can be clicked.
 */
public class IndexItemListAdapter extends DynamicBaseAdapter {

	public IndexItemListAdapter(Context context, int viewTypeCount) {
		super(context, viewTypeCount);
	}

	@Override
	protected int mapData2Id(ItemDataObject itemDataObject) {
		// Any type other than the two checked below, ITEM included, gets the product layout.
		int layout = R.layout.pinterest_content_item;
		if (itemDataObject.getType() == ItemDataObjectType.UPDATE_TIME) {
			layout = R.layout.index_update_time_view;
		} else if (itemDataObject.getType() == ItemDataObjectType.H5_OR_SEARCH) {
			layout = R.layout.pinterest_content_image;
		}
		return layout;
	}

	@Override
	protected ViewHolder view2Holder(View view) {
		ViewHolder holder;
		// The base adapter set the root's id to its layout id just before this call, so the id
		// tells which layout was inflated.
		int viewId = view.getId();
		if (viewId == R.layout.index_update_time_view) {
			holder = new TimeViewHolder();
			((TimeViewHolder) holder).timeTextView = (TextView) view.findViewById(R.id.homepage_update_time_time);
			((TimeViewHolder) holder).dateTextView = (TextView) view.findViewById(R.id.homepage_update_time_date);
			((TimeViewHolder) holder).weekTextView = (TextView) view.findViewById(R.id.homepage_update_time_week);
		} else if (viewId == R.layout.pinterest_content_image) {
			holder = new ImageViewHolder();
			((ImageViewHolder) holder).itemPicView = (AllConnerRoundImageView) view.findViewById(R.id.item_pic);
		} else {
			// The product holder is also the fallback for any other id, matching the default in
			// mapData2Id.
			holder = new ItemViewHolder();
			((ItemViewHolder) holder).itemPicView = (TopConnerRoundImageView) view.findViewById(R.id.item_pic);
			((ItemViewHolder) holder).itemTitleView = (TextView) view.findViewById(R.id.item_title);
			((ItemViewHolder) holder).itemPriceView = (TextView) view.findViewById(R.id.item_price);
			((ItemViewHolder) holder).itemOrgPriceView = (TextView) view.findViewById(R.id.item_org_price);
			((ItemViewHolder) holder).authorUserName = (TextView) view.findViewById(R.id.author_name);
			((ItemViewHolder) holder).authorUserPicView = (RoundImageView) view.findViewById(R.id.author_pic);
		}
		return holder;
	}

	@Override
	protected void bindView(ViewHolder viewHolder, ItemDataObject itemData) {
		if (itemData.getType() == ItemDataObjectType.UPDATE_TIME) {
			// A timestamp row's data must be a Date, and a picture or product row's data an
			// ItemInfoDO; the casts throw otherwise.
			bindTime((TimeViewHolder) viewHolder, (Date) itemData.getData());
		} else if (itemData.getType() == ItemDataObjectType.H5_OR_SEARCH) {
			setImageDrawable(((ItemInfoDO) itemData.getData()).getPicUrl(), ((ImageViewHolder) viewHolder).itemPicView);
		} else {
			ItemInfoDO itemInfoDO = (ItemInfoDO) itemData.getData();
			ItemViewHolder holder = (ItemViewHolder) viewHolder;
			// The print title is shown when it is not null; otherwise the plain title.
			holder.itemTitleView.setText(itemInfoDO.getPrintTitle() != null ? itemInfoDO.getPrintTitle() : itemInfoDO.getTitle());
			// A price gets the yuan sign in front, so "59" shows as ¥59; a null price leaves the
			// field empty.
			holder.itemPriceView.setText(itemInfoDO.getPrice() == null ? "" : "¥".concat(itemInfoDO.getPrice()));
			holder.itemOrgPriceView.setText(itemInfoDO.getOrgPrice() == null ? "" : "¥".concat(itemInfoDO.getOrgPrice()));
			// setFlags replaces all paint flags, so anti-aliasing is passed again together with
			// the strike-through.
			holder.itemOrgPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			holder.authorUserName.setText(itemInfoDO.getAuthorNick());
			setImageDrawable(itemInfoDO.getPicUrl(), holder.itemPicView);
			setImageDrawable(itemInfoDO.getAuthorPic(), holder.authorUserPicView);
		}
	}

	/**
	 * Shows a timestamp row as time, date and "周" plus the weekday's character.
	 */
	static void bindTime(TimeViewHolder holder, Date updateTime) {
		// A new SimpleDateFormat is made on each call, in the default locale, giving for example
		// 14:05 and 03/08.
		holder.timeTextView.setText(new SimpleDateFormat("HH:mm").format(updateTime));
		holder.dateTextView.setText(new SimpleDateFormat("MM/dd").format(updateTime));
		// In Locale.CHINA the full weekday name is three characters, such as 星期三. Its third
		// character (index 2) follows 周, giving 周三.
		holder.weekTextView.setText("周" + new SimpleDateFormat("EEEE", Locale.CHINA).format(updateTime).substring(2, 3));
	}
}
