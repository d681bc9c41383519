/*
 * Holds one sticker record as plain strings; its field names match MetaActivity.MetaBean, and it
 * is Serializable.
 */
package com.selmero.tshirtdiy;

import java.io.Serializable;

/**
 * @Description:  储存贴纸信息的bean
 */
class MateDate implements Serializable{
	public String mate_id;
	public String mate_remark;
	public String mate_name;
	public String mate_url;
	public String mate_urlsmall;
	public String mate_typeid;
	public String mate_typename;
	public String mate_styleid;
	public String mate_stylename;
	public String mate_fashionid;
	public String mate_fashionname;
}
