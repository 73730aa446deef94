/*
 * Stand-in for the SwiftPass SDK's PayPlugin (billing, not rebuilt): there is no WeChat to hand
 * the payment to, so nothing is paid; the last request is kept.
 */
package com.switfpass.pay.activity;

import android.app.Activity;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {
	public static RequestMsg last;

	public static void unifiedAppPay(Activity activity, RequestMsg msg) {
		last = msg;
	}
}
