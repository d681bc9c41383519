/*
 * Creates a full-size image view for each page on demand, loading the picture URL of the item's
 * ItemInfoDO through DynamicBaseAdapter, and removes that view when the pager drops the page. The
 * view itself is the key the pager keeps for the page.
 */
package com.selmero.widget.autoscrollpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selmero.adapter.DynamicBaseAdapter;
import com.selmero.model.ItemDataObject;
import com.selmero.model.ItemInfoDO;

import java.util.List;

/**
 * One page per item, showing the picture of the item's ItemInfoDO.
 */
public class ImagePagerAdapter extends PagerAdapter {
	private Context context;
	private List<ItemDataObject> itemDataObjects;

	public ImagePagerAdapter(Context context, List<ItemDataObject> itemDataObjects) {
		this.context = context;
		this.itemDataObjects = itemDataObjects;
	}

	@Override
	public int getCount() {
		return itemDataObjects == null ? 0 : itemDataObjects.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so identity comparison matches a page view to
		// its key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The cast requires each item's data to be an ItemInfoDO; null data passes a null URL on
		// to the image loading.
		ItemInfoDO itemInfoDO = (ItemInfoDO) itemDataObjects.get(position).getData();
		DynamicBaseAdapter.setImageDrawable(itemInfoDO == null ? null : itemInfoDO.getPicUrl(), imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
