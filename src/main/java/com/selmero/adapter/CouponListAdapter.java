/*
 * Binds coupon rows for a list. mData holds ItemDataObject wrappers whose payload is a CouponDO,
 * and mapData2Id gives every row the same coupon_list_item layout. view2Holder caches the five
 * child views of an inflated row in a CouponViewHolder, and bindView copies the coupon's name, end
 * time, status, value and image into them. A Handler can be stored and read back through its
 * accessors.
 */
package com.selmero.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmero.model.CouponDO;
import com.selmero.model.ItemDataObject;
import com.selmero.tshirtdiy.R;

import java.util.LinkedList;

public class CouponListAdapter extends DynamicBaseAdapter{
	
	private Handler handler;

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public CouponListAdapter(Context context,int viewTypeCount) {
		super(context,viewTypeCount);
		// This is a LinkedList, so getItem(position) walks the list on each call.
		mData = new LinkedList<ItemDataObject>();
	}

	@Override
	protected int mapData2Id(ItemDataObject data) {
		return R.layout.coupon_list_item;
	}

	@Override
	protected ViewHolder view2Holder(View view) {
		CouponViewHolder couponViewHolder = new CouponViewHolder();
		couponViewHolder.couponStatusTextView=(TextView) view.findViewById(R.id.coupon_status);
		couponViewHolder.couponItemImage=(ImageView) view.findViewById(R.id.coupon_image);
		couponViewHolder.couponItemName=(TextView) view.findViewById(R.id.coupon_name);
		couponViewHolder.couponItemOver=(TextView) view.findViewById(R.id.coupon_time_out);
		couponViewHolder.couponValueView=(TextView) view.findViewById(R.id.coupon_value);
		return couponViewHolder;
	}

	@Override
	protected void bindView(ViewHolder viewHolder, ItemDataObject data) {
		 CouponDO couponDO= (CouponDO) data.getData();
		 CouponViewHolder couponViewHolder = (CouponViewHolder) viewHolder;
		 couponViewHolder.couponItemName.setText(couponDO.getCouponName());
		 couponViewHolder.couponItemOver.setText(couponDO.getCouponEnd());
		 couponViewHolder.couponStatusTextView.setText(couponDO.getCouponStatus());
		 // The value gets the fixed label and yuan sign as a prefix; String.concat throws on a
		 // null argument, so CouponDO must supply a value.
		 couponViewHolder.couponValueView.setText("价值:¥".concat(couponDO.getCouponValue()));
		 // With no image URL setImageDrawable shows the empty placeholder, not a recycled row's picture.
			 setImageDrawable(couponDO.getCouponImage(),couponViewHolder.couponItemImage);	 
	}

	@Override
	public int getCount() {
        return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the wrapper, not the CouponDO inside it.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	
	class CouponViewHolder extends ViewHolder
	{
		private TextView couponStatusTextView;
		private ImageView couponItemImage;
		private TextView couponItemName;
		private TextView couponItemOver;
		private TextView couponValueView;
	}
}
