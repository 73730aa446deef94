/*
 * Stand-in for UnionPay's payment screen (billing, not rebuilt): it pays nothing and answers
 * "cancel" in the result's "pay_result", as when the user leaves without paying.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra("pay_result", "cancel"));
		finish();
	}
}
