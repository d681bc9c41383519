package com.selmero.pay;

import java.net.URLEncoder;
import java.util.Map;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.selmero.model.PayResult;

/**
 * Pays an amount through Alipay: builds the order, hands it to PayTask on a worker thread and reports the
 * result code ("9000" = paid) to the callback on the handler's thread.
 */
public class AliPayment {

	public interface AliPayCallBack {
		void payBack(boolean isSuccess, String resultStatus);
	}

	private Activity activity;
	private Handler handler;
	private AliPayCallBack callBack;

	public AliPayment(Activity activity, Handler handler, AliPayCallBack callBack) {
		this.activity = activity;
		this.handler = handler;
		this.callBack = callBack;
	}

	public void gotoAliPay(String subject, String body, float price) throws Exception {
		final String orderInfo = "out_trade_no=" + System.currentTimeMillis()
				+ "&subject=" + URLEncoder.encode(subject, "UTF-8")
				+ "&body=" + URLEncoder.encode(body, "UTF-8")
				+ "&total_fee=" + String.format("%.2f", price);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
				final String resultStatus = new PayResult(result).getResultStatus();
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.payBack("9000".equals(resultStatus), resultStatus);
					}
				});
			}
		}).start();
	}
}
