package com.selmero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.selmero.model.ItemDataObject;
import com.selmero.model.ItemDataObjectType;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Adapter over a list of ItemDataObject rows. A subclass names each row's layout (mapData2Id),
 * builds a holder from an inflated row (view2Holder) and fills it (bindView). An inflated row's
 * root view carries its layout id as its view id, and its holder as its tag.
 */
public abstract class DynamicBaseAdapter extends BaseAdapter {
	protected Context mContext;
	protected List<ItemDataObject> mData;
	private final int mViewTypeCount;
	/** Layout ids in the order first seen; the index is the row's view type. */
	private final List<Integer> mLayoutIds = new ArrayList<Integer>();

	protected DynamicBaseAdapter(Context context, int viewTypeCount) {
		this.mContext = context;
		this.mViewTypeCount = Math.max(1, viewTypeCount);
		this.mData = new LinkedList<ItemDataObject>();
	}

	/** Layout resource id of the row showing data. */
	protected abstract int mapData2Id(ItemDataObject data);

	/** Holder for a row just inflated from a layout; the row's id is that layout's id. */
	protected abstract ViewHolder view2Holder(View view);

	protected abstract void bindView(ViewHolder holder, ItemDataObject data);

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Timestamp rows (type UPDATE_TIME) are not clickable.
	 */
	@Override
	public boolean isEnabled(int position) {
		return ((ItemDataObject) getItem(position)).getType() != ItemDataObjectType.UPDATE_TIME;
	}

	@Override
	public int getViewTypeCount() {
		return mViewTypeCount;
	}

	@Override
	public int getItemViewType(int position) {
		Integer layout = mapData2Id((ItemDataObject) getItem(position));
		int type = mLayoutIds.indexOf(layout);
		if (type < 0 && mLayoutIds.size() < mViewTypeCount) {
			mLayoutIds.add(layout);
			type = mLayoutIds.size() - 1;
		}
		return type < 0 ? IGNORE_ITEM_VIEW_TYPE : type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemDataObject data = (ItemDataObject) getItem(position);
		int layout = mapData2Id(data);
		View view = convertView;
		ViewHolder holder;
		if (view != null && view.getId() == layout && view.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(mContext).inflate(layout, parent, false);
			view.setId(layout);
			holder = view2Holder(view);
			holder.contentView = view;
			view.setTag(holder);
		}
		holder.bindedDo = data;
		bindView(holder, data);
		return view;
	}

	/**
	 * Loads the picture at url into view; an empty url shows the empty placeholder.
	 */
	public static void setImageDrawable(String url, ImageView view) {
		if (view == null) {
			return;
		}
		if (url == null || url.length() == 0) {
			view.setImageResource(R.drawable.item_image_empty);
			return;
		}
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(view, R.drawable.item_image_empty, R.drawable.item_image_fail);
		VolleySingleton.getInstance().getImageLoader().get(url, listener);
	}

	/** Appends the rows; null adds nothing. */
	public void addData(List<ItemDataObject> data) {
		if (data != null) {
			mData.addAll(data);
		}
	}

	/** Puts the rows before the present ones, keeping their order; null adds nothing. */
	public void addItemTop(List<ItemDataObject> data) {
		if (data != null) {
			mData.addAll(0, data);
		}
	}

	/** Appends the rows; null adds nothing. */
	public void addItemLast(List<ItemDataObject> data) {
		addData(data);
	}

	public List<ItemDataObject> getItemDataObjects() {
		return mData;
	}

	public void setItemDataObjects(List<ItemDataObject> itemDataObjects) {
		this.mData = itemDataObjects;
	}
}
