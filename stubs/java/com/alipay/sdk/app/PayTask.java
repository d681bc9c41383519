/*
 * Stand-in for the Alipay SDK's PayTask (billing): it always answers unpaid, resultStatus 6001 (the user left the
 * payment). A test that needs "paid" shadows payV2 in the test sources.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "6001");
		return result;
	}
}
