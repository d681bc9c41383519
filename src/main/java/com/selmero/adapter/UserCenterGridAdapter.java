/*
 * Backs a grid of four fixed entries, each a label and an icon, which the constructor adds in
 * display order. getCount, getItem and getView all index the same list. getView inflates the item
 * layout only when no recycled view is passed in. It then fills the text and image views from the
 * entry at that position.
 */
package com.selmero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmero.model.UserCenterGridDO;
import com.selmero.tshirtdiy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 我得tab的美工项目的显示
 */

public class UserCenterGridAdapter extends BaseAdapter{
	
	/**
	 * Public and mutable: getCount reads its size each time, so an entry added later also gets a
	 * cell.
	 */
	public List<UserCenterGridDO> dataList = new ArrayList<UserCenterGridDO>();
	private Context mContext;
	public UserCenterGridAdapter(Context context){
		this.mContext=context;
		dataList.add(new UserCenterGridDO("my_fashion", "我的潮流", R.drawable.my_new_fashion));
		dataList.add(new UserCenterGridDO("my_order", "我的订单", R.drawable.my_new_orders));
		dataList.add(new UserCenterGridDO("my_coup", "我的优惠券", R.drawable.my_new_coup));
		dataList.add(new UserCenterGridDO("my_get_money", "我的价值", R.drawable.my_new_money));
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			// Inflated against parent with attachToRoot false, because the grid attaches the
			// returned view itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.user_center_grid_item, parent,false);
		}
		
		// Both child views are looked up on every call, for new and recycled rows alike.
		TextView tv = BaseViewHolder.get(convertView, R.id.tv_item);
		ImageView iv = BaseViewHolder.get(convertView, R.id.iv_item);
		
		UserCenterGridDO item=dataList.get(position);
		// The icon is set as the view's background, not its image source.
		iv.setBackgroundResource(item.getImage());
		tv.setText(item.getText());
		return convertView;
	}
	
	
}
