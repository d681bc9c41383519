/*
 * Takes an order id from the launching intent, asks the server to prepare an Alipay payment for
 * it, and hands the returned signed parameters to the Alipay SDK. GetPayInfoTask posts the id to
 * the order/aliPrePay endpoint in the background. On code 200, its onPostExecute turns the
 * response's data object into a query string with getOrderInfo and starts a second AsyncTask that
 * calls payV2. That task's result status chooses a toast, and then the loading dialog is closed
 * and the activity finishes. On a null response, a non-200 code or a JSON error, only a toast is
 * shown.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import com.selmero.data.MData;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.selmero.model.PayResult;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.utils.ActivityUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @Description:  支付宝支付
 */
public class AliPayActivity extends FragmentActivity {
	private String orderId;
	private AliPayActivity thisActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		// An empty TextView is the whole layout, so the screen stays blank while the payment runs.
		TextView mTvCode = new TextView(this);
		thisActivity =this;
		mTvCode.setText("");// 不显示文本信息
		setContentView(mTvCode);
		
		// If the extra is missing, a null orderId goes into the request map.
		orderId = getIntent().getStringExtra("orderId");
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId",orderId);
		new GetPayInfoTask(this,"正在连接支付宝...").execute(map);
	}
	
	/**
	 * Joins ten fields of the server's data object as key=value pairs separated by &, with each
	 * value URL-encoded. For example, an app_id of "a b" becomes app_id=a+b. A missing key makes
	 * getString throw JSONException, which the caller reports as a toast.
	 */
	private String getOrderInfo(JSONObject jsonParams)
			throws JSONException {
		
		String alipayOrderInfo = "";

		alipayOrderInfo = "app_id="+ URLEncoder.encode(jsonParams.getString("app_id"));

		alipayOrderInfo += "&method=" + URLEncoder.encode(jsonParams.getString("method"));

		alipayOrderInfo += "&format="
				+ URLEncoder.encode(jsonParams.getString("format"));

		alipayOrderInfo += "&charset="
				+ URLEncoder.encode(jsonParams.getString("charset"));

		alipayOrderInfo += "&sign_type="
				+ URLEncoder.encode(jsonParams.getString("sign_type"));

		// 服务器异步通知页面路径
		alipayOrderInfo += "&notify_url="
				+ URLEncoder.encode(jsonParams.getString("notify_url"));

		alipayOrderInfo += "&biz_content="
				+ URLEncoder.encode(jsonParams.getString("biz_content"));

		alipayOrderInfo += "&sign="
				+ URLEncoder.encode(jsonParams.getString("sign"));

		alipayOrderInfo += "&timestamp="
				+ URLEncoder.encode(jsonParams.getString("timestamp"));

		alipayOrderInfo += "&version="
				+ URLEncoder.encode(jsonParams.getString("version"));

		return alipayOrderInfo;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	class GetPayInfoTask extends TaskWithLoading<Object, JSONObject, Object>{
		protected GetPayInfoTask(Activity activity, String msg) {
			super(activity, msg);
		}

		@Override
		protected Object doInBackground(Object... params) {
			Map<String, String> map = (Map<String, String>)params[0];
			JSONObject response = null;
			try {
				// Any exception from the request is printed and leaves response null, which
				// onPostExecute treats as a network error.
				response =  OkHttpClientUtil.doPostJSON(MData.url + "order/aliPrePay", map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			JSONObject reJson = (JSONObject)result;
			if(reJson==null){
				ActivityUtil.showToast(thisActivity, "网络错误");
			}else{
				try {
					if(reJson.has("code") && reJson.getInt("code")==200){
						// payInfo is final so that the anonymous task below can read it.
						final String payInfo = getOrderInfo(reJson.getJSONObject("data"));
						AsyncTask<String, Integer, Object> payTask = new AsyncTask<String, Integer, Object>(){
			            	protected ProgressDialog loading;
			    			@Override
			    			protected void onPreExecute() {
			    				super.onPreExecute();
			    				loading = ActivityUtil.getLoadingDialog(thisActivity, "连接到支付宝，请稍后...");
			    			}
			    			// payV2 blocks until the user leaves the Alipay flow, so it runs here
			    			// off the UI thread. Passing true asks the SDK to show its own loading
			    			// view.
			    			@Override
			    			protected Object doInBackground(String... params) {
			    				// 构造PayTask 对象
								PayTask alipay = new PayTask(AliPayActivity.this);
								// 调用支付接口，获取支付结果
								Map<String,String> result = alipay.payV2(payInfo, true);
			    				return result;
			    			}
			    			@Override
			    			protected void onPostExecute(Object result) {
			    				super.onPostExecute(result);
			    				Map<String,String> payResult = (Map<String,String>)result;
			    				PayResult resultObj = new PayResult(payResult);
								// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
								String resultInfo = resultObj.getResultStatus();
								// 判断resultStatus 为9000则代表支付成功
								if (TextUtils.equals(resultInfo, "9000")) {
									// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
									Toast.makeText(AliPayActivity.this, "支付成功", Toast.LENGTH_SHORT)
											.show();
								} else {
									// 判断resultStatus 为非"9000"则代表可能支付失败
									// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
									if (TextUtils.equals(resultInfo, "8000")) {
										Toast.makeText(AliPayActivity.this, "支付结果确认中",
												Toast.LENGTH_SHORT).show();

									} else {
										// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
										Toast.makeText(AliPayActivity.this, "支付失败", Toast.LENGTH_SHORT)
												.show();

									}
								}
								// Runs after every status branch, so the screen closes once the
								// SDK returns any result.
								loading.dismiss();
								finish();
			    			}
			    		};
			    		payTask.execute();
					}else{
						ActivityUtil.showToast(thisActivity, reJson.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ActivityUtil.showToast(thisActivity, e.getMessage());
				}
			}
		}
	}
}
