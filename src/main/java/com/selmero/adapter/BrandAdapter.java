/*
 * Shows the brands of one category as a sectioned list with a pinned header. The constructor and
 * setData wrap the category's brand list into one (title, brands) section in data. Every position
 * method walks that section list with a running offset to map a flat row position to a section and
 * an index inside it. getAmazingView renders one brand row, bindSectionHeader switches between the
 * section title and a divider line, and configurePinnedHeader fades the floating header by alpha.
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
import com.selmero.model.BrandVo;
import com.selmero.model.ItemCatVo;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.StringUtils;
import com.selmero.utils.VolleySingleton;
import com.selmero.widget.amazing.AmazingAdapter;

import java.util.ArrayList;
import java.util.List;

public class BrandAdapter extends AmazingAdapter
{
	/**
	 * Sections in display order, each pairing a header title with its rows; the code here only
	 * ever builds zero or one section.
	 */
	private List<Pair<String, List<BrandVo>>> data;
	private Context context;

	public BrandAdapter(Context context,ItemCatVo itemCatVo)
	{
        this.context = context;
        // A category with null brandVos leaves data empty, so getCount is 0 and getSections
        // returns an empty array.
        data = new ArrayList<Pair<String, List<BrandVo>>>();
        List<BrandVo> list_data = itemCatVo.brandVos;
        if (list_data != null)
        {
        	data.add(new Pair<String, List<BrandVo>>(itemCatVo.sName, list_data));
		} 
	}
	
	public void setData(ItemCatVo itemCatVo)
	{
        List<BrandVo> list_data = itemCatVo.brandVos;
        if (list_data != null)
        {
        	// The list is replaced only when brands exist; a null brandVos keeps the brands shown
        	// before, and no change notification is sent here.
        	data = new ArrayList<Pair<String, List<BrandVo>>>();
        	data.add(new Pair<String, List<BrandVo>>(itemCatVo.sName, list_data));
		} 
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
	public BrandVo getItem(int position)
	{
		// c is the first flat position of section i. For example, with section sizes 3 and 5,
		// position 4 skips section 0 (c becomes 3) and returns index 1 of section 1. Out-of-range
		// positions return null.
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
			view.findViewById(R.id.iv_gcp_getcarbybrand_carseries_line)
					.setVisibility(View.GONE);
			view.findViewById(R.id.tv_gcpcarseries_section_header_in).setVisibility(View.VISIBLE);
			final TextView lSectionTitle = (TextView) view.findViewById(R.id.tv_gcpcarseries_section_header_in);
			lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
			lSectionTitle.setPadding(context.getResources().getDimensionPixelSize(R.dimen.global_text_size_30), 0, 0, 0);
		} 
		else
		{
			view.findViewById(R.id.tv_gcpcarseries_section_header_in)
					.setVisibility(View.GONE);
			view.findViewById(R.id.iv_gcp_getcarbybrand_carseries_line)
					.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent)
	{
		View res = convertView;
		if (res == null)
			res = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.brand_list_item, null);

		final ImageView ivCarSeriesIcon = (ImageView) res.findViewById(R.id.iv_gcpcarseries_icon);
		ivCarSeriesIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		final TextView tvCarSeriesName = (TextView) res
				.findViewById(R.id.tv_gcpcarseries_seriesname);
		final BrandVo brandVo = getItem(position);
		String icon = brandVo.sIcon;
		// Only values starting with http are fetched, at most 200x200, with item_image_empty shown
		// while loading and item_image_fail shown on error. Anything else gets the empty
		// placeholder, which also replaces a recycled row's old image.
		if (StringUtils.isNotEmpty(icon) && icon.startsWith("http")) 
		{
			  ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();
			  ImageLoader.ImageListener listener = ImageLoader.getImageListener(ivCarSeriesIcon,R.drawable.item_image_empty, R.drawable.item_image_fail);
			  imageLoader.get(icon, listener, 200, 200);
		}
		else
		{
			ivCarSeriesIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.item_image_empty));
		}

		String bName = brandVo.sName;
		// Names longer than 8 characters are cut to 8 plus an ellipsis, so a 10-character name
		// shows as 11 characters; a null name goes to setText unchanged.
		if(bName!=null&&bName.length()>8)
		{
			tvCarSeriesName.setText(bName.substring(0, 8).concat("..."));
		}
		else
		{
			tvCarSeriesName.setText(brandVo.sName);
		}
		
		return res;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha)
	{
		final TextView lSectionHeader = (TextView) header;
		lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
		lSectionHeader.setPadding(context.getResources().getDimensionPixelSize(R.dimen.global_text_size_30), 0, 0, 0);
		// alpha fills the top byte of an ARGB int, so alpha 255 gives 0xFFBBFFBB and 0x80 gives
		// the same color half transparent; the text fades as black with the same alpha.
		lSectionHeader.setBackgroundColor(alpha << 24 | (0xbbffbb));
		lSectionHeader.setTextColor(alpha << 24 | (0x000000));
	}

	@Override
	public int getPositionForSection(int section)
	{
		// Out-of-range sections are clamped: section 7 with two sections maps to section 1, which
		// returns row 3 when the sizes are 3 and 5. With no sections the clamp gives -1, no loop
		// pass matches, and 0 is returned.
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
		// Uses the same offset walk as getItem but returns the section index, or -1 for a position
		// beyond all rows.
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
