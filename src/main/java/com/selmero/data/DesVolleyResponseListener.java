/*
 * Decrypts each Volley JSON response before handing it to the subclass. onResponse decrypts the
 * "message" field, parses the plaintext into a "data" entry on the same object, and marks failures
 * with code "-200". It then stores the object and calls doResponse, where subclasses read it back
 * through getDesJsonMessage.
 */
package com.selmero.data;

import com.android.volley.Response;
import com.selmero.constant.DESUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DesVolleyResponseListener implements Response.Listener<JSONObject> {
    private JSONObject desJsonMessage;

    public JSONObject getDesJsonMessage() {
        return desJsonMessage;
    }

    public void setDesJsonMessage(JSONObject desJsonMessage) {
        this.desJsonMessage = desJsonMessage;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {

        String str = "";
        try {
            str = DESUtil.decryptDES(jsonObject.getString("message"), "CHANGEME");
        } catch (Exception e) {
            // A missing field or failed decryption still ends in exactly one doResponse call, with
            // the raw response plus the error code.
            dowithException(jsonObject);
            setDesJsonMessage(jsonObject);
            doResponse();
            return;
        }

        // Plaintext that starts with neither bracket adds no "data" entry and no error code.
        if (str.startsWith("[")) {
            try {
                JSONArray jsonResp = new JSONArray(str);
                jsonObject.put("data", jsonResp);
            } catch (JSONException e) {
                dowithException(jsonObject);
            }
        } else if (str.startsWith("{")) {
            try {
                JSONObject jsonResp = new JSONObject(str);
                jsonObject.put("data", jsonResp);
            } catch (JSONException e) {
                dowithException(jsonObject);
            }
        }
        setDesJsonMessage(jsonObject);
        doResponse();

    }

    private void dowithException(JSONObject jsonObject) {
        try {
            jsonObject.put("code", "-200");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public abstract void doResponse();
}
