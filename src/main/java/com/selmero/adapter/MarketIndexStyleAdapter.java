/*
 * Binds style tiles into the market_index_style_item layout, each tile an ItemDataObject wrapping
 * a StyleDo. view2Holder caches the name and picture views, and bindView fills them from
 * getStyleName and getStylePic.
 */
package com.selmero.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmero.model.ItemDataObject;
import com.selmero.model.StyleDo;
import com.selmero.tshirtdiy.R;

import java.util.LinkedList;

public class MarketIndexStyleAdapter extends DynamicBaseAdapter
{
	public MarketIndexStyleAdapter(Context context,int viewTypeCount)
	{
		super(context,viewTypeCount);
		mData = new LinkedList<ItemDataObject>();
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the wrapper, not the StyleDo; LinkedList.get walks the list on each call.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Unlike the other DynamicBaseAdapter subclasses here, this one uses the row position as
		// the id.
		return position;
	}

	@Override
	protected ViewHolder view2Holder(View view)
	{
		StyleViewHolder styleViewHolder =  new StyleViewHolder();
		styleViewHolder.styleNameView=(TextView) view.findViewById(R.id.tv_style_name);
		styleViewHolder.styleImageView=(ImageView) view.findViewById(R.id.style_Item_Image);
		return styleViewHolder;
	}

	@Override
	protected void bindView(ViewHolder viewHolder, ItemDataObject data)
	{
		StyleDo styleDo=(StyleDo) data.getData();
		StyleViewHolder styleViewHolder = (StyleViewHolder) viewHolder;
		styleViewHolder.styleNameView.setText(styleDo.getStyleName());
		String url=styleDo.getStylePic();
		setImageDrawable(url, styleViewHolder.styleImageView);
	}

	@Override
	protected int mapData2Id(ItemDataObject data)
	{
		return  R.layout.market_index_style_item;
	}

	/**
	 * Public, unlike the other adapters' holders, so code outside this package can name the type.
	 */
	public class StyleViewHolder extends ViewHolder
	{
		public TextView styleNameView;
		public ImageView styleImageView;
	}
}
