/*
 * Reports a successful payment, adding the order number when the "orderid" extra is present. It
 * offers two exits, to the main screen or to the order list. Both clear the activities above the
 * target and close this screen.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 支付结果：支付成功后显示，可返回首页或查看订单
 */
public class PayResultActivity extends FinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.head_text) private TextView title;
	@ViewInject(id = R.id.pay_finsh) private TextView pay_finsh;
	@ViewInject(id = R.id.pay_result_back_to_main) private Button backToMain;
	@ViewInject(id = R.id.pay_result_to_dd) private Button toOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.pay_result);
		title.setText("支付结果");
		// 支付宝带回 result 与 orderid，银联不带参数
		String orderid = getIntent().getStringExtra("orderid");
		// Without an order id the text is only the success line; with one, the order id goes on a
		// second line.
		pay_finsh.setText(orderid == null ? "支付成功" : "支付成功\n订单号：" + orderid);
		backToMain.setOnClickListener(this);
		toOrder.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Any click other than the back-to-main button opens the order list.
		if (v.getId() == R.id.pay_result_back_to_main)
			intent.setClass(this, MainActivity.class);
		else
			intent.setClass(this, MineOrderListActivity.class);
		// CLEAR_TOP removes activities above the target if it is already in the task, so back does
		// not return into the payment flow.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
