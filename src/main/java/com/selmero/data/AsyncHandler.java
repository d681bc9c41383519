/*
 * Carries HTTP results to the thread whose Looper this handler was created on. sendSuccess and
 * sendFailure post an HttpBean under code 1 or 0, and handleMessage unpacks it there and calls the
 * matching abstract callback.
 */
package com.selmero.data;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public abstract class AsyncHandler extends Handler {
	Activity mActivity = null;

	public AsyncHandler(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Codes other than 0 and 1 are ignored.
		switch (msg.what) {
		case 0:
			onFailure((HttpBean) msg.obj);
			break;
		case 1:
			HttpBean b = (HttpBean) msg.obj;
			// getMessage() passes the fixed error text instead of the server message when the
			// bean's code is not FLAGSUCCESS.
			onSuccess(b.getMessage(), b.content, b.success);
			break;
		}
	}

	public void sendSuccess(HttpBean bean) {
		Message msg = obtainMessage();
		msg.what = 1;
		msg.obj = bean;
		sendMessage(msg);
	}

	public void sendFailure(HttpBean bean) {
		Message msg = obtainMessage();
		msg.what = 0;
		msg.obj = bean;
		sendMessage(msg);
	}

	public abstract void onSuccess(String message, String content,
			boolean success);

	public abstract void onFailure(HttpBean bean);
}
