/*
 * Binds the material waterfall, which has two row kinds: timestamp rows, built and filled as in
 * the product adapter, and material rows. The two-argument addItemTop creates the timestamp rows,
 * putting one above each non-empty batch it places at the top. Nothing here notifies the list
 * view, so callers still call notifyDataSetChanged afterwards.
 */
package com.selmero.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selmero.model.ItemDataObject;
import com.selmero.model.ItemDataObjectType;
import com.selmero.model.MaterialDO;
import com.selmero.tshirtdiy.R;
import com.selmero.view.RoundImageView;
import com.selmero.view.TopConnerRoundImageView;

import java.util.Date;
import java.util.List;

/**
 * Material waterfall: material rows (MaterialDO) and, above each refreshed batch, a row with the
 * time of the refresh. Only material rows can be clicked.
 */
public class IndexMaterialListAdapter extends DynamicBaseAdapter {

	public IndexMaterialListAdapter(Context context, int viewTypeCount) {
		super(context, viewTypeCount);
	}

	/**
	 * Puts the rows before the present ones under a row showing updateTime; an empty or null list
	 * adds nothing.
	 */
	public void addItemTop(List<ItemDataObject> data, Date updateTime) {
		// An empty or null batch adds no timestamp row, so an empty refresh leaves the list
		// unchanged.
		if (data != null && data.size() > 0) {
			addItemTop(data);
			ItemDataObject timeData = new ItemDataObject();
			timeData.setType(ItemDataObjectType.UPDATE_TIME);
			timeData.setData(updateTime);
			// Inserted after the batch, so the timestamp ends up at index 0, directly above the
			// rows just added.
			mData.add(0, timeData);
		}
	}

	@Override
	protected int mapData2Id(ItemDataObject itemDataObject) {
		// Any type other than UPDATE_TIME is treated as a material row.
		return itemDataObject.getType() == ItemDataObjectType.UPDATE_TIME ? R.layout.index_update_time_view
				: R.layout.pinterest_content_material;
	}

	@Override
	protected ViewHolder view2Holder(View view) {
		if (view.getId() == R.layout.index_update_time_view) {
			TimeViewHolder holder = new TimeViewHolder();
			holder.timeTextView = (TextView) view.findViewById(R.id.homepage_update_time_time);
			holder.dateTextView = (TextView) view.findViewById(R.id.homepage_update_time_date);
			holder.weekTextView = (TextView) view.findViewById(R.id.homepage_update_time_week);
			return holder;
		}
		// This holder fills no original-price view, so itemOrgPriceView stays unset for material
		// rows.
		ItemViewHolder holder = new ItemViewHolder();
		holder.itemPicView = (TopConnerRoundImageView) view.findViewById(R.id.item_pic);
		holder.itemTitleView = (TextView) view.findViewById(R.id.item_title);
		holder.itemPriceView = (TextView) view.findViewById(R.id.item_price);
		holder.authorUserName = (TextView) view.findViewById(R.id.author_name);
		holder.authorUserPicView = (RoundImageView) view.findViewById(R.id.author_pic);
		return holder;
	}

	@Override
	protected void bindView(ViewHolder viewHolder, ItemDataObject itemData) {
		if (itemData.getType() == ItemDataObjectType.UPDATE_TIME) {
			IndexItemListAdapter.bindTime((TimeViewHolder) viewHolder, (Date) itemData.getData());
			return;
		}
		MaterialDO materialDO = (MaterialDO) itemData.getData();
		ItemViewHolder holder = (ItemViewHolder) viewHolder;
		holder.itemTitleView.setText(materialDO.getMateName());
		// A null or empty price shows nothing; "25" shows as ¥25.
		holder.itemPriceView.setText(materialDO.getMatePrice() == null || materialDO.getMatePrice().length() == 0 ? ""
				: "¥".concat(materialDO.getMatePrice()));
		holder.authorUserName.setText(materialDO.getAuthorUserName());
		// The small picture is used when it is non-empty, else the full-size one.
		setImageDrawable(materialDO.getMateUrlsmall() != null && materialDO.getMateUrlsmall().length() > 0
				? materialDO.getMateUrlsmall() : materialDO.getMateUrl(), holder.itemPicView);
		setImageDrawable(materialDO.getAuthorUserPic(), holder.authorUserPicView);
	}
}
