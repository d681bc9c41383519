/*
 * Background task that posts its first parameter as the form field "token" to MData.url through
 * OkHttpClientUtil.doPost and returns the JSON reply. Any exception is printed and the result is
 * null, and the base class dismisses its loading dialog on completion.
 */
package com.selmero.task;

import android.app.Activity;
import com.selmero.data.MData;

import com.selmero.okhttp.OkHttpClientUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Deprecated
public class CheckTokenTask extends TaskWithLoading<Object, JSONObject, Object> {

    protected CheckTokenTask(Activity activity, String msg) {
        super(activity, msg);
    }

    @Override
    protected Object doInBackground(Object... params) {
        // params[0] must be a String, or this cast throws ClassCastException.
        String token = (String) params[0];
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        JSONObject response=null;
        try {
            response = OkHttpClientUtil.doPost(MData.url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
    }
}
