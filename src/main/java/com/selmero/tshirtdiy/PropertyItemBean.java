/*
 * A filter value. PropertyBean joins the prab_id and prab_name of the checked ones.
 */
package com.selmero.tshirtdiy;

/**
 * 筛选属性的一个取值 (InterfaceCode 100110).
 */
public class PropertyItemBean {
	public String prab_id;
	public String prab_fileMemo;
	public String prab_fileName;
	public String prab_name;
	public String prab_sort;
	public boolean isChecked = false;
}
