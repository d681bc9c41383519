/*
 * Pairs a category id with its display name, both strings.
 */
package com.selmero.tshirtdiy;

/**
 * @Description: 分类
 */
class MateType {
	public String prty_id;
	public String prty_name;
	public MateType(String id,String name)
		{
			this.prty_id = id;
			this.prty_name = name;
		}
}
