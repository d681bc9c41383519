/*
 * Holds a single rounded-corner image view for subclasses and package classes.
 */
package com.selmero.adapter;

import com.selmero.view.AllConnerRoundImageView;

public class ImageViewHolder extends  ViewHolder{
	
	protected AllConnerRoundImageView itemPicView;

}
