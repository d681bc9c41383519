package com.selmero.model;

import java.util.Map;

/**
 * The result map of an Alipay payment: resultStatus "9000" paid, "8000" pending, others failed.
 */
public class PayResult {

	private String resultStatus;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null)
			return;
		resultStatus = rawResult.get("resultStatus");
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
