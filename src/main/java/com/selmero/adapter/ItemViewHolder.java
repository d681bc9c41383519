/*
 * Plain field holder with no behavior; the fields are protected, so only subclasses and classes in
 * this package can fill or read them, and each starts null.
 */
package com.selmero.adapter;

import android.widget.TextView;

import com.selmero.view.RoundImageView;
import com.selmero.view.TopConnerRoundImageView;

/**
 * 商品信息ViewHolder实现
 */
public class ItemViewHolder extends ViewHolder{
	protected TopConnerRoundImageView itemPicView;   // 商品图片(上圆角形图)
	protected TextView itemTitleView;  // 商品名称
	protected TextView itemPriceView;  // 商品价格
	protected TextView itemOrgPriceView;  //原始价格
	protected RoundImageView authorUserPicView;  // 发布人头像(圆形图)
	protected TextView authorUserName;  //发布人昵称
	protected TextView delBtnView; //删除按钮
}
