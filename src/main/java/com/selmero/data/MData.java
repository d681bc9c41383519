/*
 * Process-wide mutable settings. The static block sets url first, then derives serverURL by
 * appending the interface path.
 */
package com.selmero.data;

public class MData {

	public static String userid = null;
	public static String serverURL = null;
	public static String url = null;
	public static String imgUrl = null;
	static {
		 url  =  "http://api.app.example/";
		serverURL = url + "system/Interface";
		imgUrl="";
	}

}
