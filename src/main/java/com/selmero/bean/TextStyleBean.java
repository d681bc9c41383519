/*
 * Carries one named text style. setStyle applies only its color and shadow to a TextView; textsize
 * is not applied.
 */
package com.selmero.bean;

import android.widget.TextView;

public class TextStyleBean {
	public int id;
	public String name;
	public String tag;
	public float textsize;
	public int textcolor;
	public int shadow_color;
	public float shadow_offsetx;
	public float shadow_offsety;
	public float shadow_radius;

	public void setStyle(TextView tv) {
		tv.setTextColor(this.textcolor);
		tv.setShadowLayer(this.shadow_radius, this.shadow_offsetx,
				this.shadow_offsety, this.shadow_color);
	}
}
