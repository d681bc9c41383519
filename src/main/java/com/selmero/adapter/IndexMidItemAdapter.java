/*
 * Binds product rows for the index page's middle list. Each ItemDataObject in mData carries an
 * ItemInfoDO, every row uses one layout, and view2Holder caches six child views. bindView sets the
 * title, price views, strike flags, location and sales visibility on every call, including the
 * fallback and hidden states, so a recycled row does not keep another product's values in them.
 */
package com.selmero.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmero.model.ItemDataObject;
import com.selmero.model.ItemInfoDO;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.StringUtils;

import java.util.LinkedList;

public class IndexMidItemAdapter extends DynamicBaseAdapter {
	
	public IndexMidItemAdapter(Context context,int viewTypeCount) {
		super(context,viewTypeCount);
		mData = new LinkedList<ItemDataObject>();
	}

	@Override
	protected int mapData2Id(ItemDataObject data) {
		return R.layout.index_mids_item_list_item;
	}

	@Override
	protected ViewHolder view2Holder(View view) {
		IndexMidItemViewHolder indexMidItemViewHolder = new IndexMidItemViewHolder();
		indexMidItemViewHolder.itemImageView=(ImageView) view.findViewById(R.id.index_mid_ItemImage);
		indexMidItemViewHolder.itemTitleView=(TextView) view.findViewById(R.id.index_mid_ItemTitle);
		indexMidItemViewHolder.itemPriceView=(TextView) view.findViewById(R.id.index_mid_ItemPrice);
		indexMidItemViewHolder.itemPromotionPriceView=(TextView) view.findViewById(R.id.index_mid_promotionPrice);
		indexMidItemViewHolder.itemLocationView=(TextView) view.findViewById(R.id.item_location);
		indexMidItemViewHolder.itemVolumeView=(TextView) view.findViewById(R.id.item_volume);
		return indexMidItemViewHolder;
	}

	@Override
	protected void bindView(ViewHolder viewHolder, ItemDataObject data) {
		 ItemInfoDO itemInfoDO = (ItemInfoDO) data.getData();
		 IndexMidItemViewHolder indexMidItemViewHolder = (IndexMidItemViewHolder) viewHolder;
		 // Titles over 18 characters become the first 18 plus an ellipsis, so 25 characters show
		 // as 21; shorter or null titles pass through unchanged.
		 String title=itemInfoDO.getTitle();
		 if(title!=null&&title.length()>18)
		 {
			 indexMidItemViewHolder.itemTitleView.setText(title.substring(0, 18).concat("..."));
		 }
		 else
		 {
			 indexMidItemViewHolder.itemTitleView.setText(title);
		 }
		 // When a price exists the original-price view gets a strikethrough; otherwise the paint
		 // flags and the promotion price are cleared so a recycled row loses the strike and the old price.
		 if(StringUtils.isNotEmpty(itemInfoDO.getPrice()))
		 {
		 // setFlags replaces the whole flag set, so anti-aliasing is added back together with the
		 // strike here and is dropped as well in the else branch.
		 indexMidItemViewHolder.itemPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		 indexMidItemViewHolder.itemPromotionPriceView.setText("￥"+itemInfoDO.getPrice());
		 }else
		 {
			indexMidItemViewHolder.itemPriceView.getPaint().setFlags(0);		
			indexMidItemViewHolder.itemPromotionPriceView.setText("");
		 }
		 // The struck original price (originalPrice) shows; a null one shows the fixed text "￥9.9".
		 indexMidItemViewHolder.itemPriceView.setText(itemInfoDO.getProductPrice() == null ? "￥9.9" : "￥" + itemInfoDO.getProductPrice());
		 // A null location shows as empty text rather than the previous row's location.
		 indexMidItemViewHolder.itemLocationView.setText(itemInfoDO.getLocation()==null?"":itemInfoDO.getLocation());
		 // The volume view is hidden for zero sales and shown again for positive sales on a recycled row.
		 if(itemInfoDO.getMonthlySales()>0)
		 {
			 // The sales count is spliced into the fixed text, so 35 gives 已有35人购买.
			 indexMidItemViewHolder.itemVolumeView.setText("已有"+itemInfoDO.getMonthlySales()+"人购买");	 
			 indexMidItemViewHolder.itemVolumeView.setVisibility(View.VISIBLE);
		 }
		 else
		 {
			 indexMidItemViewHolder.itemVolumeView.setVisibility(View.GONE);
		 }
		 setImageDrawable(itemInfoDO.getPicUrl(),indexMidItemViewHolder.itemImageView);
	}

	@Override
	public int getCount() {
        return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the wrapper, not the ItemInfoDO; LinkedList.get walks the list, so each lookup
		// takes time linear in position.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	
	class IndexMidItemViewHolder extends ViewHolder
	{
		public TextView itemTitleView;
		public TextView itemPriceView;
		public ImageView itemImageView;
		public TextView itemPromotionPriceView;
		public TextView itemLocationView;
		public TextView itemVolumeView;
	}

}
