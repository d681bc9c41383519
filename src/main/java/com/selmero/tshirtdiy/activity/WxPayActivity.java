/*
 * Starts a WeChat payment for the order given as the "orderId" intent extra; this activity sets no
 * layout of its own. On creation it posts the order id to the server's weixinPrePay endpoint. A
 * 200 reply's data object supplies the signed fields of a PayReq, which a second background task
 * sends through the WeChat SDK's IWXAPI. After that hand-off the activity sets RESULT_OK and
 * finishes. Errors in the request or its reply are shown as toasts, and the activity is left open.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import com.selmero.data.MData;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.utils.ActivityUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPayActivity extends Activity {

    private String orderId;

    private IWXAPI api;
    private WxPayActivity thisActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The API handle is created before the task starts, because the nested task's
        // doInBackground uses it to send the payment request.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        thisActivity = this;
        orderId = getIntent().getStringExtra("orderId");
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
      // Fires directly from onCreate, so every creation of this activity requests a new prepay
      // order.
      new UnifiedOrder4WXTask(this,"正在连接微信支付").execute(map);
    }

    class UnifiedOrder4WXTask extends TaskWithLoading<Object, JSONObject, Object> {
        protected UnifiedOrder4WXTask(Activity activity, String msg) {
            super(activity, msg);
        }

        @Override
        protected Object doInBackground(Object... params) {
            Map<String, String> map = (Map<String, String>) params[0];
            JSONObject response = null;
            try {
                // Exceptions are swallowed, so a failed call reaches onPostExecute as null.
                response = OkHttpClientUtil.doPostJSON(MData.url + "order/weixinPrePay", map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            JSONObject response = (JSONObject) o;
            if (response == null) {
                ActivityUtil.showToast(thisActivity, "请求错误");
            } else {
                try {
                    // Only a 200 reply is read for the "data" object; any other reply shows the
                    // server's msg.
                    if (response.has("code") && response.getInt("code") == 200) {
                        JSONObject data = response.getJSONObject("data");
                        // A second task builds and sends the PayReq off the main thread, with its
                        // own dialog from ActivityUtil.getLoadingDialog.
                        new AsyncTask<Object, Void, Object>() {
                            protected ProgressDialog loading;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                loading = ActivityUtil.getLoadingDialog(thisActivity, "连接到微信支付，请稍后...");
                            }

                            @Override
                            protected Object doInBackground(Object... params) {
                                JSONObject wxData = (JSONObject) params[0];
                                PayReq req = new PayReq();
                                try {
                                    // Each field is copied by the server's key name. A single
                                    // missing key aborts the task with false, and nothing is sent.
                                    req.appId = wxData.getString("appid");
                                    req.partnerId = wxData.getString("partnerid");
                                    req.prepayId = wxData.getString("prepayid");
                                    req.nonceStr = wxData.getString("noncestr");
                                    req.timeStamp = wxData.getString("timestamp");
                                    req.packageValue = wxData.getString("package");
                                    req.sign = wxData.getString("sign");
                                    req.extData = "app data";
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return false;
                                }
                                // Returns the boolean the SDK gives for sending the request.
                                return api.sendReq(req);
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                super.onPostExecute(o);
                                loading.dismiss();
                                // The returned value is not checked: RESULT_OK is set and the
                                // activity closes once this task ends.
                                setResult(RESULT_OK);
                                thisActivity.finish();
                            }
                        }.execute(data);
                    } else {
                        ActivityUtil.showToast(thisActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ActivityUtil.showToast(thisActivity, e.getMessage());
                }
            }
        }
    }
}
