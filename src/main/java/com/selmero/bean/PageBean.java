package com.selmero.bean;

/**
 * PN starts at 1, so pages are counted from one.
 */
public class PageBean {
	public int TotalNum=0;//总记录数
	public int PageSize=0;//每页数量
	public int PN=1;//当前页
	public int PageCount=0;//总页数
}
