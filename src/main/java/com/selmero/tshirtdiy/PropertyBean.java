package com.selmero.tshirtdiy;

import java.util.List;

/**
 * 筛选属性 (InterfaceCode 100109): one row of the style filter drawer.
 */
public class PropertyBean {
	public String prab_fileMemo;
	public String prab_fileName;
	public List<PropertyItemBean> items;

	/**
	 * "&lt;prab_fileName&gt;=&lt;checked prab_id,...&gt;" after a "&amp;", or "" when nothing is checked.
	 */
	public String formatUrlParams() {
		StringBuffer buf = new StringBuffer();
		if (items != null) {
			for (PropertyItemBean item : items) {
				if (item.isChecked) {
					buf.append(buf.length() == 0 ? "" : ",").append(item.prab_id);
				}
			}
		}
		return buf.length() == 0 ? "" : "&" + prab_fileName + "=" + buf;
	}

	/**
	 * 已选取值的名称, "全部" when nothing is checked.
	 */
	public String getItemsName() {
		StringBuffer buf = new StringBuffer();
		if (items != null) {
			for (PropertyItemBean item : items) {
				if (item.isChecked) {
					buf.append(buf.length() == 0 ? "" : ",").append(item.prab_name);
				}
			}
		}
		return buf.length() == 0 ? "全部" : buf.toString();
	}
}
