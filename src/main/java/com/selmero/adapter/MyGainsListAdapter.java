/*
 * Lists the user's sales, one layout per entry, each row showing a product picture, title, order
 * code, order time, prices, quantity and buyer. view2Holder finds the nine views once. bindView
 * fills them from the GainsDO in each entry of mData, shortens long titles, and loads the picture
 * through Volley at a maximum of 200 by 200 pixels.
 */
package com.selmero.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selmero.model.GainsDO;
import com.selmero.model.ItemDataObject;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.StringUtils;
import com.selmero.utils.VolleySingleton;

import java.util.LinkedList;

public class MyGainsListAdapter extends DynamicBaseAdapter {
	
	public MyGainsListAdapter(Context context, int viewTypeCount) {
		super(context,viewTypeCount);
		// Starts with an empty LinkedList, so the list shows nothing until entries are added to
		// mData.
		mData = new LinkedList<ItemDataObject>();
	}

	@Override
	protected int mapData2Id(ItemDataObject itemData) {
		// Every entry uses this one layout, whatever its type.
		return R.layout.my_gains_list_item;
	}

	@Override
	protected ViewHolder view2Holder(View view) {
		GainsViewHolder holder = new GainsViewHolder();
		holder.productImgView = (ImageView) view.findViewById(R.id.g_product_img);
		holder.productTitleTextView = (TextView) view.findViewById(R.id.g_product_name);
		holder.orderCodeView = (TextView) view.findViewById(R.id.g_order_id_text);
		holder.orderTimeView = (TextView) view.findViewById(R.id.g_order_time_txt);
		holder.singlePriceTextView = (TextView) view.findViewById(R.id.single_price_txt);
		holder.diyPriceTextView = (TextView) view.findViewById(R.id.price_txt);
		holder.productNumTextView = (TextView) view.findViewById(R.id.g_product_count);
		holder.productNumTextView2 = (TextView) view.findViewById(R.id.g_product_count_2);
		holder.buyerTextView = (TextView) view.findViewById(R.id.buyer_txt);
		return holder;
	}

	@Override
	protected void bindView(ViewHolder viewHolder,final ItemDataObject itemData) {
		 GainsDO gainsDO = (GainsDO)itemData.getData();
		 GainsViewHolder holder = (GainsViewHolder) viewHolder;
		// Titles longer than 15 characters are cut to 15 plus "...". An empty title hides the
		// view, and a non-empty one shows it again on a recycled row.
		if(StringUtils.isNotEmpty(gainsDO.getProductTitle())){
			String title = gainsDO.getProductTitle();
			if(title!=null && title.length()>15){
				title = title.substring(0, 15).concat("...");
			}
			holder.productTitleTextView.setText(title);
			holder.productTitleTextView.setVisibility(View.VISIBLE);
		}else{
			holder.productTitleTextView.setVisibility(View.GONE);
		}
		holder.orderCodeView.setText(
					gainsDO.getOrderCode()
				);
		if(StringUtils.isNotEmpty(gainsDO.getPicUrl()) && gainsDO.getPicUrl().startsWith("http://")) {
			 ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();
			 ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.productImgView, R.drawable.item_image_empty, R.drawable.item_image_fail);
			 imageLoader.get(gainsDO.getPicUrl(), listener, 200, 200);
		}else{
			holder.productImgView.setImageResource(R.drawable.item_image_empty);
		}
		// The order time is shown through its toString after an order-time label, so its format is
		// whatever that type's toString gives.
		holder.orderTimeView.setText("下单时间:".concat(  gainsDO.getOrderTime().toString() ));
		// Both prices are set as the strings GainsDO returns; no currency sign is added here.
		holder.singlePriceTextView.setText(gainsDO.getSinglePrice());
		holder.diyPriceTextView.setText(gainsDO.getDiyPrice());
		// The same quantity fills two views, both through toString.
		holder.productNumTextView.setText(gainsDO.getProductNum().toString());
		holder.productNumTextView2.setText(gainsDO.getProductNum().toString());
		holder.buyerTextView.setText("买家:".concat(gainsDO.getBuyerName() ));
	}
	
	/**
	 * Keeps the nine views found once per row, so bindView does not search the layout again.
	 */
	class GainsViewHolder extends ViewHolder {
		public ImageView productImgView;// 产品图
		public TextView productNumTextView;// 数量
		public TextView productNumTextView2;// 数量2
		public TextView singlePriceTextView;// 单价
		public TextView diyPriceTextView;// 小计
		public TextView productTitleTextView;// 标题
		public TextView buyerTextView;// 买家
		public TextView orderCodeView;
		public TextView orderTimeView;// 时间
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
