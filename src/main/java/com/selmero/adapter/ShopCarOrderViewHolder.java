/*
 * Holds one cart row's child views, looked up once in ShopCarOrderListAdapter.view2Holder and
 * written by its bindView and click handlers.
 */
package com.selmero.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class ShopCarOrderViewHolder extends ViewHolder {
  public TextView itemIdView;
  public TextView itemCountView;
  public ImageView itemImageView;
  public TextView itemNameView;
  public TextView itemPriceView;
  public TextView itemColorView;
  public TextView itemSizeView;
  public TextView itemZZNameView;
  public TextView delBtnView;
  public ImageView itemZZPicView;
  public ImageView addCountView;
  public ImageView delCountView;
}
