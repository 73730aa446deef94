/*
 * Shows a ticket order's details from the launching Intent and lets the user send a refund request
 * for it. init copies the extras into the injected views, works out the fee, and stores the user
 * id and order id in fields that tuiPiao later sends. tuiPiao builds the query from the checked
 * reasons and issues an asynchronous GET. Its callback reports the outcome only by toast. onClick
 * handles just the back button.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.utils.AnalyJson;
import com.example.utils.StringUrl;
import com.example.utils.ToastUtil;

import java.text.DecimalFormat;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 确认退票
 */
public class TuiPiaoActivity extends FinalActivity implements View.OnClickListener {

	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.check1)
	private CheckBox check1;
	@ViewInject(id = R.id.check2)
	private CheckBox check2;
	@ViewInject(id = R.id.check3)
	private CheckBox check3;
	@ViewInject(id = R.id.ticketorder_tuipiao_cc)
	private TextView ticketorder_tuipiao_cc;
	@ViewInject(id = R.id.ticketorder_tuipiao_orderid)
	private TextView ticketorder_tuipiao_orderid;
	@ViewInject(id = R.id.ticketorder_tuipiao_start)
	private TextView ticketorder_tuipiao_start;
	@ViewInject(id = R.id.ticketorder_tuipiao_des)
	private TextView ticketorder_tuipiao_des;
	@ViewInject(id = R.id.ticketorder_tuipiao_time)
	private TextView ticketorder_tuipiao_time;
	@ViewInject(id = R.id.ticketorder_tuipiao_date)
	private TextView ticketorder_tuipiao_date;
	@ViewInject(id = R.id.tuipiao_dd_price)
	private TextView tuipiao_dd_price;
	@ViewInject(id = R.id.tuipiao_shiji_price)
	private TextView tuipiao_shiji_price;
	@ViewInject(id = R.id.tuipiao_sxf)
	private TextView tuipiao_sxf;
	/**
	 * Filled from the "orderid" extra in init. This is a different extra from "outorderID", which
	 * is only displayed.
	 */
	private String orderID = "";

	/**
	 * Rebuilt from the checked boxes on every tuiPiao call.
	 */
	private String refundreason = "";// 退票原因
	private String username;//用户id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.order_tuipiao);
		init();
	}

	private void init() {
		Intent intent = super.getIntent();
		title.setText("确认退票");
		back.setOnClickListener(this);
		username = intent.getStringExtra("username");
		ticketorder_tuipiao_cc.setText(intent.getStringExtra("cc"));
		ticketorder_tuipiao_orderid.setText(intent.getStringExtra("outorderID"));
		ticketorder_tuipiao_start
				.setText(intent.getStringExtra("start"));
		ticketorder_tuipiao_des.setText(intent.getStringExtra("end"));
		ticketorder_tuipiao_time.setText(intent.getStringExtra("time"));
		ticketorder_tuipiao_date.setText(intent.getStringExtra("data"));
		tuipiao_dd_price.setText(intent.getStringExtra("price"));
		tuipiao_shiji_price.setText(intent.getStringExtra("prefundPrice"));
		// The fee is the order price minus the refundable amount. Both extras must be parseable
		// numbers, since a missing or malformed one makes parseFloat throw and onCreate fail. For
		// example, "50" and "45.5" give 4.5, which is shown as "4.50".
		Float shouxufeiF = Float.parseFloat(intent.getStringExtra("price"))
				- Float.parseFloat(intent.getStringExtra("prefundPrice"));
		DecimalFormat decimalFormat = new DecimalFormat("0.00");// 格式化小数
		String shouxufei = decimalFormat.format(shouxufeiF);// 返回的是String类型
		tuipiao_sxf.setText(shouxufei);
		orderID = intent.getStringExtra("orderid");
	}

	/**
	 * 退票
	 * 
	 * @param view
	 */
	public void tuiPiao(View view) {
		// Sends the refund request using the ids init stored and the checkboxes' state at the time
		// of the tap. The screen stays open whatever the reply is.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "REFUND");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("username", username);
		params.put("orderid", orderID);
		String content="";
		// Reset so a repeated tap doesn't append to an earlier attempt's reasons. Labels of
		// checked boxes are joined in box order with no separator, so boxes 1 and 3 give label 1
		// followed directly by label 3. With none checked, an empty reason is sent.
		refundreason = "";
		if (check1.isChecked()) {
			content = check1.getText().toString();
			refundreason = refundreason + content;
		}
		if (check2.isChecked()) {
			content = check2.getText().toString();
			refundreason = refundreason + content;
		}
		if (check3.isChecked()) {
			content = check3.getText().toString();
			refundreason = refundreason + content;
		}
		params.put("refundreason", refundreason);
		// The parameters are serialised into the query string of a GET rather than sent as a body.
		Log.i("www",StringUrl.refund + "?" + params.toString());
		fh.get(StringUrl.refund + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Only logged; a network failure shows the user nothing.
						Log.i("www", errorNo + strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						Log.i("www", t.toString());
						String result1 =AnalyJson.getStringResult(t.toString(), "jyxsp_order_refundreturnvalue");
						String result2 =AnalyJson.getStringResult(t.toString(), "ExpKpydRefundreturnvalue");
						String result3 =AnalyJson.getStringResult(t.toString(), "ExpOrderRefundIsvaildreturnvalue");
						// The refund counts as accepted only when all three return values in the
						// reply are "0". Any other value in any of them shows the failure toast.
						if(result1.equals("0")&&result2.equals("0")&&result3.equals("0")){
							ToastUtil.show(getApplicationContext(), "您的退款申请已受理,系统将在10个工作日内核实退款，请留意查收");
						}else {
							ToastUtil.show(getApplicationContext(), "退款申请提交失败");
						}
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		default:
			break;
		}
	}

}
