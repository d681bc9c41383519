/*
 * Background task that reads a Map<String,String> from its first parameter and returns null, while
 * the base class shows and later dismisses the loading dialog.
 */
package com.selmero.task;

import android.app.Activity;

import java.util.Map;

import org.json.JSONObject;

public class FocusMyTask extends TaskWithLoading<Object, JSONObject, Object> {

    protected FocusMyTask(Activity activity, String msg) {
        super(activity, msg);
    }

    @Override
    protected Object doInBackground(Object... params) {
        Map<String,String> map = (Map<String, String>) params[0];


        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
    }
}
