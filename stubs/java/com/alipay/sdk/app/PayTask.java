/*
 * Stand-in for the Alipay SDK's PayTask (billing, not rebuilt): pay() answers in Alipay's
 * resultStatus={..};memo={..};result={..} form. It answers unpaid (6001, cancelled) unless a
 * test has set a paid answer with answer("9000"); a paid answer echoes the order string.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String status = "6001";

	/** Sets the status the next payments answer; tests only. */
	public static void answer(String resultStatus) {
		status = resultStatus;
	}

	public PayTask(Activity activity) {
	}

	/**
	 * showLoading is ignored here; Alipay's call blocks while its payment screen is up.
	 */
	public String pay(String payInfo, boolean showLoading) {
		if (status.equals("9000"))
			return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
		return "resultStatus={" + status + "};memo={操作已经取消。};result={}";
	}
}
