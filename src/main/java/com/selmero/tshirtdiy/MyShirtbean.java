package com.selmero.tshirtdiy;

/**
 * 我的衣柜: one saved design, a row of diy.db's mydiy table (DBHelper.getMyShirtList).
 */
public class MyShirtbean {
	public int id;
	public String name;
	public String remark;
	public String jsonFile;
	public String img_result;
	public String img_effect;
}
