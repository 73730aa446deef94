/*
 * Stand-in for UnionPay's UPPayAssistEx (billing, not rebuilt): startPay opens the payment
 * screen (com.unionpay.uppay.PayActivity) for a result, as the real plugin does.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		Intent intent = new Intent(context, com.unionpay.uppay.PayActivity.class);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		((Activity) context).startActivityForResult(intent, 10);
		// Always 0 here; the real call reports a missing plugin.
		return 0;
	}
}
