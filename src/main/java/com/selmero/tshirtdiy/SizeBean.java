/*
 * A size option holding its sizeid and sizename as public strings.
 */
package com.selmero.tshirtdiy;

/**
 * 尺码 (InterfaceCode 100108).
 */
public class SizeBean {
	public String sizeid;
	public String sizename;
}
