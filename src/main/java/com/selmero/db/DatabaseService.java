/*
 * A started service that keeps the application context and only logs its lifecycle. onBind returns
 * null, so clients cannot bind to it.
 */
package com.selmero.db;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class DatabaseService extends Service {

	Context context;
	@Override
	public void onCreate() {
		super.onCreate();
		this.context = getApplicationContext();
		Log.d("DatabaseService：", "onCreate");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Does no work for the start intent.
		Log.d("DatabaseService：", "onStart");

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("DatabaseService：", "onDestroy");
	}
}
