/*
 * A broadcast receiver whose onReceive ignores every intent it is given.
 */
package com.selmero.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.volley.RequestQueue;

public class UploadReciever extends BroadcastReceiver {
	private RequestQueue requestQueue;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
