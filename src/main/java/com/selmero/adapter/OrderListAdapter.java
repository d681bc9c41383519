/*
 * Shows a list of orders, one layout per entry, and passes pay-button taps to a Handler the owner
 * supplies. bindView fills each row from the OrderDO in the entry and shows the pay button only
 * when the state name equals the unpaid label. A tap sends message 1, with the order id under
 * auctionId, to the handler given through setHandler, so setHandler must be called before any tap.
 */
package com.selmero.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmero.model.ItemDataObject;
import com.selmero.model.OrderDO;
import com.selmero.tshirtdiy.R;

import java.util.LinkedList;

public class OrderListAdapter extends DynamicBaseAdapter {
	
/**
 * Receives the pay-button messages. It is set by the owner and read only when a tap happens,
 * through getHandler.
 */
private Handler handler;
	
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public OrderListAdapter(Context context, int viewTypeCount) {
		super(context,viewTypeCount);
		// Starts with an empty LinkedList, so the list shows nothing until entries are added to
		// mData.
		mData = new LinkedList<ItemDataObject>();
	}

	@Override
	protected int mapData2Id(ItemDataObject itemDataObject) {
		// Every entry uses this one layout, whatever its type.
		return R.layout.order_list_item;
	}

	@Override
	protected ViewHolder view2Holder(View view) {
		OrderViewHolder orderHolder=new OrderViewHolder();
		orderHolder.orderIdTextView = (TextView) view.findViewById(R.id.order_id_text);
		orderHolder.orderStatusTextView = (TextView) view.findViewById(R.id.status);
		orderHolder.orderItemImage = (ImageView) view.findViewById(R.id.image);
		orderHolder.orderItemName = (TextView) view.findViewById(R.id.name);
		orderHolder.orderItemPrice = (TextView) view.findViewById(R.id.price);
		orderHolder.orderItemNumber = (TextView) view.findViewById(R.id.number);
		orderHolder.orderTotalPrice = (TextView) view.findViewById(R.id.total_price);
		orderHolder.payTextViewBtn=(TextView) view.findViewById(R.id.button);
		return orderHolder;
	}

	@Override
	protected void bindView(ViewHolder viewHolder, ItemDataObject itemData) {
		final OrderDO orderDO=(OrderDO)itemData.getData();
		OrderViewHolder orderHolder=(OrderViewHolder)viewHolder;
		// Each OrderDO value is set on its view as returned, with no labels or formatting added.
		orderHolder.orderIdTextView.setText(orderDO.getOrderId());
		orderHolder.orderTotalPrice.setText(orderDO.getOrderPrice());
		orderHolder.orderItemNumber.setText(orderDO.getOrderNum());
		orderHolder.orderItemName.setText(orderDO.getOrderAbout());
		orderHolder.orderStatusTextView.setText(orderDO.getOrderStateName());
		orderHolder.orderItemPrice.setText(orderDO.getOrderProductPrice());
		setImageDrawable(orderDO.getOrderPic(), orderHolder.orderItemImage);
		// The check needs the exact unpaid state name, so any other name, or null, hides the
		// button. INVISIBLE keeps the button's space in the row.
		if ("未付款".equals(orderDO.getOrderStateName())) {
			orderHolder.payTextViewBtn.setVisibility(View.VISIBLE);
		}else {
			orderHolder.payTextViewBtn.setVisibility(View.INVISIBLE);
		}
		// The listener is set on every bind, even while the button is invisible. It captures this
		// row's orderDO, so a recycled row pays for the order it now shows.
		orderHolder.payTextViewBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg=new Message();
				// The receiving handler must check what equals 1 and read the order id from the
				// auctionId key of the bundle.
				msg.what=1;
				Bundle data=new Bundle();
				data.putString("auctionId", orderDO.getOrderId());
				msg.setData(data);
				getHandler().sendMessage(msg);
			}
		});
	}

	/**
	 * Keeps the eight views found once per row, so bindView does not search the layout again.
	 */
	class OrderViewHolder extends ViewHolder {
		private TextView orderIdTextView;
		private TextView orderTotalPrice;
		private TextView orderItemName;
		private TextView orderItemNumber;
		private TextView orderItemPrice;
		private TextView orderStatusTextView;
		private TextView payTextViewBtn;
		private ImageView orderItemImage;
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}
}
