/*
 * Collects the details for booking seats on one trip and submits the order. The trip details
 * arrive as Intent extras in init(), which copies them into fields and labels. The plus and minus
 * buttons change passCount, and each change recomputes the displayed total. A ChoosePassenger
 * result sets the ticket collector fields. The submit button checks those fields, the count and
 * the checkbox, then sends one HTTP GET and opens PayActivity when the server reports success.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.PassengerAdapter;
import com.example.model.PassengerModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every click on the registered views goes to onClick, which dispatches on the view id.
 */
public class CjkcOrderActivity extends FinalActivity implements View.OnClickListener {
	/**
	 * Number of passengers booked. It stays between 0 and the seat count from the "site" extra,
	 * because the buttons only step it by one inside those bounds.
	 */
	private int passCount = 0;
	private String cc, startCity, endCity, date, time, goStart, goEnd, goStartBm,
			goEndBm, price, cxbm, qdzbm, zdzbm, xlbh, city;
	/**
	 * perPrice is parsed once from the price extra; totalPrice is recomputed from it on every
	 * count change.
	 */
	private float perPrice, totalPrice;
	private String username;
	private Myshared myshared = null;
	/**
	 * An empty string means no ticket collector has been chosen yet, so submit stays blocked until
	 * onActivityResult fills it.
	 */
	private String PassengerID = "";
	private String getticketname, getticketCredentialsNo;
	private String sitePinYp, lc;
	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.cjkc_pinche_order_jian)
	private TextView jian;
	@ViewInject(id = R.id.cjkc_pinche_order_add)
	private TextView add;
	@ViewInject(id = R.id.cjyz_pin_order_fill_lkxz)
	private TextView cjyz_pin_order_fill_lkxz;
	@ViewInject(id = R.id.cjyz_pin_order_checkbox_lkxz)
	private CheckBox cjyz_pin_order_checkbox_lkxz;
	@ViewInject(id = R.id.cjkc_pinche_order_addqpr)
	private TextView cjkc_pinche_order_addqpr;
	@ViewInject(id = R.id.cjkc_pinche_qpr_listView)
	private ListView qpr_listView;
	@ViewInject(id = R.id.cjkc_pinche_order_qprtelep)
	private EditText qprTelep;
	@ViewInject(id = R.id.cjkc_pinche_order_pass_count)
	private TextView cjkc_pinche_order_pass_count;
	@ViewInject(id = R.id.cjkc_pin_order_submit)
	private Button cjkc_pin_order_submit;
	@ViewInject(id = R.id.cjkc_pin_order_start_tx)
	private TextView cjkc_pin_order_start_tx;
	@ViewInject(id = R.id.cjkc_pin_order_end_tx)
	private TextView cjkc_pin_order_end_tx;
	@ViewInject(id = R.id.cjkc_pin_order_date)
	private TextView cjkc_pin_order_date;
	@ViewInject(id = R.id.cjkc_pin_order_time)
	private TextView cjkc_pin_order_time;
	@ViewInject(id = R.id.cjkc_pin_order_gostart)
	private TextView cjkc_pin_order_gostart;
	@ViewInject(id = R.id.cjkc_pin_order_goend)
	private TextView cjkc_pin_order_goend;
	@ViewInject(id = R.id.ckjc_pin_order_perprice_tx)
	private TextView ckjc_pin_order_perprice_tx;
	@ViewInject(id = R.id.cjkc_pin_order_totalprice)
	private TextView cjkc_pin_order_totalprice;
	@ViewInject(id = R.id.ckjc_pin_order_cc_tx)
	private TextView ckjc_pin_order_cc_tx;
	private PassengerAdapter qprAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.cjkc_order_activity);
		init();
	}

	private void init() {
		cc = super.getIntent().getStringExtra("cc");
		startCity = super.getIntent().getStringExtra("startCity");
		endCity = super.getIntent().getStringExtra("endCity");
		date = super.getIntent().getStringExtra("date");
		time = super.getIntent().getStringExtra("time");
		goStartBm = super.getIntent().getStringExtra("goStartBm");
		goEndBm = super.getIntent().getStringExtra("goEndBm");
		goStart = super.getIntent().getStringExtra("goStart");
		goEnd = super.getIntent().getStringExtra("goEnd");
		price = super.getIntent().getStringExtra("price");
		qdzbm = super.getIntent().getStringExtra("qdzbm");
		cxbm = super.getIntent().getStringExtra("cxbm");
		zdzbm = super.getIntent().getStringExtra("zdzbm");
		xlbh = super.getIntent().getStringExtra("xlbh");
		city = super.getIntent().getStringExtra("city");
		// Float.parseFloat throws if the price extra is missing or not numeric, so the screen
		// cannot open without it.
		perPrice = Float.parseFloat(price);
		sitePinYp = super.getIntent().getStringExtra("site");
		lc = super.getIntent().getStringExtra("lc");

		ckjc_pin_order_cc_tx.setText(cc);
		cjkc_pin_order_start_tx.setText(startCity);
		cjkc_pin_order_end_tx.setText(endCity);
		cjkc_pin_order_date.setText(date);
		cjkc_pin_order_time.setText(time);
		cjkc_pin_order_gostart.setText(goStart);
		cjkc_pin_order_goend.setText(goEnd);
		ckjc_pin_order_perprice_tx.setText(price + " 元/人");
		myshared = new Myshared(this);
		username = myshared.getString("userid", "");
		title.setText("订单填写");
		back.setOnClickListener(this);
		jian.setOnClickListener(this);
		add.setOnClickListener(this);
		cjyz_pin_order_fill_lkxz.setOnClickListener(this);
		cjkc_pinche_order_addqpr.setOnClickListener(this);
		cjkc_pin_order_submit.setOnClickListener(this);

	}

	// Total rounded to two decimals
	private void setTotalPrice() {
		totalPrice = passCount * perPrice;
		float b = (float) Math.round(totalPrice * 100) / 100;
		cjkc_pin_order_totalprice.setText(String.valueOf(b));
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.cjkc_pinche_order_jian:
			// The count is never lowered below zero, so the total never goes negative.
			if (passCount > 0) {
				passCount--;
				cjkc_pinche_order_pass_count.setText(passCount + " 人");
				setTotalPrice();
			}

			break;
		case R.id.cjkc_pinche_order_add:
			// Passenger count is limited by the available seats
			if (passCount < Integer.parseInt(sitePinYp)) {
				passCount++;
				cjkc_pinche_order_pass_count.setText(passCount + " 人");
				setTotalPrice();
			}
			break;
		case R.id.cjkc_pinche_order_addqpr:
			// Price "0" and icon "qpr" are sent to the chooser. Request code 11 is the code that
			// onActivityResult matches.
			Intent ip = new Intent(this, ChoosePassenger.class);
			ip.putExtra("price", "0");
			ip.putExtra("icon", "qpr");
			startActivityForResult(ip, 11);
			break;
		case R.id.cjyz_pin_order_fill_lkxz:
			Intent ic = new Intent(this, AllXzActivity.class);
			ic.putExtra("icon", 5);
			startActivity(ic);
			break;
		case R.id.cjkc_pin_order_submit:
			// The order of the checks sets which message the user sees first: collector, then
			// passenger count, then the terms checkbox.
			if (PassengerID.isEmpty() || PassengerID.equals("")) {
				ToastUtil.show(CjkcOrderActivity.this, "请选择取票人");
				return;
			}
			if (passCount == 0) {
				ToastUtil.show(CjkcOrderActivity.this, "请添加乘客人数");
				return;
			}
			if (!cjyz_pin_order_checkbox_lkxz.isChecked()) {
				ToastUtil.show(CjkcOrderActivity.this, "请阅读并同意服务须知");
				return;
			}
			submit();
			break;
		default:
			break;
		}

	}

	private void submit() {
		// date comes as yyyy-MM-dd, the service expects yyyyMMdd
		String year = date.substring(0, 4);
		String month = date.substring(5, 7);
		String day = date.substring(8, date.length());
		String rq = year + month + day;
		// The request parameters are URL-encoded by AjaxParams.toString() and appended to the URL
		// as a query string, so all of them travel in a GET request.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("timestamp", "585624");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");

		params.put("username", username);
		params.put("PassengerID", PassengerID);
		params.put("getticketname", getticketname);
		params.put("getticketCredentialsNo", getticketCredentialsNo);
		params.put("getticketCredentialsType", "1");
		// The collector's phone is read from the text field at submit time. Any edit made after
		// choosing the collector is the value that gets sent.
		params.put("getticketElectronicNo", qprTelep.getText().toString().trim());
		params.put("getticketpassword", "123456");
		params.put("qdzbm", qdzbm);
		params.put("zdzbm", zdzbm);
		params.put("qdzmc", startCity);
		params.put("zdzmc", endCity);
		params.put("sk_sid1", goStartBm);
		params.put("xk_sid2", goEndBm);
		params.put("ofg", "T");
		params.put("cc", cc);
		params.put("xlbh", xlbh);
		params.put("rq", rq);
		params.put("lc", lc);
		params.put("cpbm", cxbm);
		// The seat count is sent as a string. PayActivity later receives the same count as an int
		// extra.
		params.put("amount", String.valueOf(passCount));
		params.put("upaddress", "X");
		params.put("InsuranceCount", "0");
		params.put("discountID", "empty");
		params.put("cardTypeID", "empty");
		params.put("cardID", "empty");
		params.put("it_b_pay", "15");
		params.put("specialservices", "无");
		params.put("cityshortname", city);
		Log.i("www", StringUrl.CjyzPinCarOrder);
		fh.get(StringUrl.CjyzPinCarOrder + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						ToastUtil.show(CjkcOrderActivity.this, "提交失败");
						Log.i("www", errorNo + strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						// Only the code "0000" is treated as success. Any other code shows the
						// server's return message in a toast.
						if (AnalyJson.getCode(t.toString()).equals("0000")) {
							List<JSONObject> lists = AnalyJson.analyJson(t
									.toString());
							try {
								// The total and order id are read from the first object of the
								// parsed list. The total comes from the server, not from the
								// locally computed totalPrice.
								String pricetotal = lists.get(0).getString(
										"pricetotal");
								String orderid = lists.get(0).getString(
										"orderid");
								Intent si = new Intent(CjkcOrderActivity.this,
										PayActivity.class);
								si.putExtra("start", startCity);
								si.putExtra("end", endCity);
								si.putExtra("amount", passCount);
								si.putExtra("zje", pricetotal);
								si.putExtra("orderID", orderid);
								si.putExtra("icon", "cjyz");
								startActivity(si);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							String msg = AnalyJson.getGjReturnValue(t
									.toString());
							ToastUtil.show(CjkcOrderActivity.this, msg);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request code 11 and result code 21 must match. Any other result leaves the
		// collector fields unchanged.
		if (requestCode == 11 && resultCode == 21) {
			// This is an unchecked cast of the serializable extra. The code needs a non-null list
			// with at least one entry, because list.get(0) is read below.
			List<PassengerModel> list = (List<PassengerModel>) data
					.getSerializableExtra("qpr");
			qprAdapter = new PassengerAdapter(this, list, qpr_listView);
			qprAdapter.setIcon(1);
			qpr_listView.setVisibility(View.VISIBLE);
			qpr_listView.setAdapter(qprAdapter);
			// The list height is set after the adapter is attached, so the list can be measured
			// with its rows.
			StringUtil.setListViewHeight(qpr_listView, this);
			qprTelep.setText(list.get(0).getPassTelep());

			// The first chosen passenger is the ticket collector
			PassengerID = list.get(0).getPassengerIDKey();
			getticketname = list.get(0).getPassName();
			getticketCredentialsNo = list.get(0).getPassId();

			// Flagging the first entry happens after the adapter was built from the same list. The
			// adapter only reflects the flag if it reads the entries at display time.
			list.get(0).setIsdefaultgetticket(1);
		}
	}
}
