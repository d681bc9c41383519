/*
 * Wraps one HTTP result as an error code plus the message, success flag and data text parsed from
 * a JSON reply. getMessage gives the server message only when the code is FLAGSUCCESS, and
 * otherwise a fixed text chosen by errorCodeToString.
 */
package com.selmero.data;

import org.json.JSONObject;

public class HttpBean {

	public static int FLAGNETERROR = 1;
	public static int FLAGDATAERROR = 2;
	public static int FLAGSUCCESS = 0;
	public static int FLAGUNKNOWN = -1;

	private int errorCode = FLAGUNKNOWN;

	public String message = "";
	public boolean success = false;

	public String content;

	public HttpBean(int errorCode) {
		this.errorCode = errorCode;
	}

	public HttpBean(int errorCode, String data) {
		this.errorCode = errorCode;
		JSONObject jo;
		try {
			jo = new JSONObject(data);
			if (jo.has("message"))
				this.message = jo.getString("message");
			if (jo.has("success"))
				this.success = jo.getBoolean("success");
			if (jo.has("data"))
				this.content = jo.getString("data");
			errorCode = FLAGSUCCESS;
		} catch (Exception e) {
			this.errorCode = FLAGDATAERROR;
			success = false;
		}
	}

	public boolean isHttpSuccess() {
		return errorCode == FLAGSUCCESS;
	}

	public String errorCodeToString() {
		String errorString;
		if (errorCode == FLAGNETERROR) {
			errorString = "网络异常!";
		} else if (errorCode == FLAGDATAERROR) {
			errorString = "数据解析异常!";
		} else if (errorCode == FLAGSUCCESS) {
			errorString = "操作成功";
		} else {
			errorString = "其他异常!";
		}
		return errorString;
	}

	public String getMessage() {
		return errorCode == FLAGSUCCESS ? message : errorCodeToString();
	}

}
