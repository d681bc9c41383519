/*
 * Shows categories as a sectioned list with a pinned header and one highlighted row. The caller
 * supplies the (section title, categories) pairs, and all position methods walk them with a
 * running offset to turn a flat row position into a section and an index. getAmazingView draws
 * each category's icon and name. It picks the icon background by comparing the row with
 * iSelectItem, which setItemSelectPosition changes before redrawing the list.
 */
package com.selmero.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selmero.model.ItemCatVo;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.StringUtils;
import com.selmero.utils.VolleySingleton;
import com.selmero.widget.amazing.AmazingAdapter;

import java.util.List;

public class ItemCatAdapter extends AmazingAdapter
{
	private List<Pair<String, List<ItemCatVo>>> data;
	private Context context;
	/**
	 * -1 means no row is highlighted, since row positions start at 0. The selection is a flat
	 * position, not a category, so it stays on that row if data changes.
	 */
	private  int iSelectItem=-1;

	public ItemCatAdapter(Context context,List<Pair<String, List<ItemCatVo>>> data)
	{
		// Keeps the caller's list itself, so later changes to it show after the next redraw. The
		// list must be non-null, since every position method calls data.size().
		this.data=data;
        this.context = context;
	}
	
	public void setItemSelectPosition(int position)
	{
		iSelectItem=position;
		// Redraws the visible rows so the old highlight is cleared and the new one drawn.
		notifyDataSetChanged();
	}

	public int getSelectItemPosition()
	{
		return iSelectItem;
	}
	
	@Override
	public int getCount()
	{
		int res = 0;
		for (int i = 0; i < data.size(); i++)
		{
			res += data.get(i).second.size();
		}
		return res;
	}

	@Override
	public ItemCatVo getItem(int position)
	{
		int c = 0;
		for (int i = 0; i < data.size(); i++)
		{
			if (position >= c && position < c + data.get(i).second.size())
			{
				return data.get(i).second.get(position - c);
			}
			c += data.get(i).second.size();
		}
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	protected void onNextPageRequested(int page)
	{
	}

	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader)
	{
		if (displaySectionHeader)
		{
			view.findViewById(R.id.iv_gcp_getcarbybrand_carbrand_line)
					.setVisibility(View.GONE);
			view.findViewById(R.id.car_brand_section_in).setVisibility(View.VISIBLE);
			final TextView lSectionTitle = (TextView) view.findViewById(R.id.car_brand_section_in);
			lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
		} 
		else
		{
			view.findViewById(R.id.car_brand_section_in)
					.setVisibility(View.GONE);
			view.findViewById(R.id.iv_gcp_getcarbybrand_carbrand_line)
					.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent)
	{
		View res = convertView;
		if (res == null)
			res = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cat_list_item, null);
		final ImageView icon = (ImageView) res.findViewById(R.id.iv_gcpcarbrand_brandicon);
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		final TextView name = (TextView) res.findViewById(R.id.tv_gcpcarbrand_brandname);
		// Both branches set the background on every bind, so a recycled row does not carry a stale
		// highlight.
		if(iSelectItem==position)
		{
			icon.setBackgroundResource(R.drawable.brand_logobg02);
		}
		else
		{
			icon.setBackgroundResource(R.drawable.brand_logobg01);
		}
		final ItemCatVo itemCatVo=getItem(position);
		String iconstr = itemCatVo.sIcon;
		// Only http URLs load through Volley, capped at 200x200 and using the empty and failure
		// drawables; other icons get the empty placeholder.
		if (StringUtils.isNotEmpty(iconstr) && iconstr.startsWith("http")) 
		{
			  ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();
			  ImageLoader.ImageListener listener = ImageLoader.getImageListener(icon,R.drawable.item_image_empty, R.drawable.item_image_fail);
			  imageLoader.get(iconstr, listener, 200, 200);			
		}else
		{
			icon.setImageDrawable(context.getResources().getDrawable(R.drawable.item_image_empty));
		}	
		name.setText(itemCatVo.sName);
		return res;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha)
	{
		final TextView lSectionHeader = (TextView) header;
		// Only the title is set; alpha is ignored, so the pinned header does not fade here.
		lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
	}

	@Override
	public int getPositionForSection(int section)
	{
		// Clamps the section into range. With an empty data list the clamp yields -1, nothing
		// matches, and 0 is returned.
		if (section < 0)
			section = 0;
		if (section >= data.size())
			section = data.size() - 1;
		int c = 0;
		for (int i = 0; i < data.size(); i++)
		{
			if (section == i)
			{
				return c;
			}
			c += data.get(i).second.size();
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position)
	{
		int c = 0;
		for (int i = 0; i < data.size(); i++)
		{
			if (position >= c && position < c + data.get(i).second.size())
			{
				return i;
			}
			c += data.get(i).second.size();
		}
		return -1;
	}

	@Override
	public String[] getSections()
	{
		final String[] res = new String[data.size()];
		for (int i = 0; i < data.size(); i++)
		{
			res[i] = data.get(i).first;
		}
		return res;
	}	

}
