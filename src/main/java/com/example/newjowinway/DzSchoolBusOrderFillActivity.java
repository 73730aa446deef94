/*
 * Collects a custom school-bus order. The route, departure time, stop description and fare come
 * from the launching intent. A student is chosen on a passenger picker (request 10) and a coupon
 * on a discount screen (request 15), and each result recomputes the amount due from the fare, the
 * student's balance and the coupon. The student id, balance, discount and the two coupon ids are
 * fields set in onActivityResult and read by submit. Submitting sends one HTTP GET and, on return
 * code "0", opens the payment screen with the server's order number and total.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.model.PassengerModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.ToastUtil;
import com.example.widgets.CustomProgressDialog;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 定制校车下单
 */
public class DzSchoolBusOrderFillActivity extends FinalActivity implements View.OnClickListener {

	private String vsid;
	private String lineid;
	/**
	 * Fare from the "price" extra, 0 if absent; every amount-due calculation starts from it.
	 */
	private float price;
	/**
	 * Balance of the picked student, 0 until the picker returns; it is subtracted from the fare.
	 */
	private float balance;
	private String L_id;
	/**
	 * Stays empty until the passenger picker returns a student, and is sent as-is in the order
	 * request.
	 */
	private String s_id = ""; // 乘坐人编号

	private String username = "";
	private CustomProgressDialog progress;
	private String s_item;
	/**
	 * Raw discountParameter from the coupon screen: an amount off for card type "0000", otherwise
	 * a multiplier.
	 */
	private String discount = "0";
	private Myshared myshared = null;
	@ViewInject(id = R.id.xcdzgj_youhui)
	private TextView dzgj_youhui;
	/**
	 * "empty" is sent when no coupon applies; picking a coupon sets one of discountID or cardID
	 * and resets the other to "empty".
	 */
	private String discountID = "empty";
	private String cardID = "empty";
	private String school_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dz_school_bus_order_fill);

		initView();
	}

	@ViewInject(click = "btnClick", id = R.id.head_back)
	TextView tv_back;
	@ViewInject(click = "btnClick", id = R.id.head_text)
	TextView tv_title;
	@ViewInject(click = "btnClick", id = R.id.dzschoolorder_start)
	TextView dzschoolorder_start;
	@ViewInject(click = "btnClick", id = R.id.dzschoolorder_des)
	TextView dzschoolorder_des;
	@ViewInject(click = "btnClick", id = R.id.dzschoolorder_time)
	TextView dzschoolorder_time;
	@ViewInject(click = "btnClick", id = R.id.dzschoolorder_xq)
	TextView dzschoolorder_xq;
	@ViewInject(click = "btnClick", id = R.id.xc_order_fill_lkxz)
	TextView xc_order_fill_lkxz;

	@ViewInject(id = R.id.xcdzgj_hbyh)
	private LinearLayout hbyh; // 红包
	@ViewInject(click = "btnClick", id = R.id.dzschoolorder_xsxx)
	ImageView xsxx;
	@ViewInject(click = "btnClick", id = R.id.dz_sb_order_fill_tv_1)
	TextView dz_sb_order_fill_tv_1;
	@ViewInject(click = "btnClick", id = R.id.dz_sb_order_fill_tv_send)
	TextView submitOrder;

	/** 学生信息 */
	@ViewInject(click = "btnClick", id = R.id.xc_order_s_info)
	TextView xc_order_s_info;

	@ViewInject(click = "btnClick", id = R.id.xc_order_jy)
	TextView xc_order_jy;

	/** 应付金额 */
	@ViewInject(click = "btnClick", id = R.id.xc_order_yf_price)
	TextView xc_order_yf_price;
	/** 联络人姓名 */
	@ViewInject(click = "btnClick", id = R.id.xc_order_jhr_name)
	TextView xc_order_jhr_name;
	/** 联络人电话 */
	@ViewInject(click = "btnClick", id = R.id.xc_order_jhr_id)
	TextView xc_order_jhr_id;
	@ViewInject(click = "btnClick", id = R.id.xc_order_lkxz_checkbox)
	CheckBox xc_order_lkxz_checkbox;
	@ViewInject(click = "btnClick", id = R.id.dz_xc_order_fill_jhr_layout)
	LinearLayout dz_xc_order_fill_jhr_layout;
	@ViewInject(click = "btnClick", id = R.id.dz_xc_order_f_stu_inf_layout)
	LinearLayout dz_xc_order_f_stu_inf_layout;

	/**
	 * Uses the injected view fields, so it runs only after setContentView in onCreate.
	 */
	private void initView() {
		tv_title.setText("定制校车订单填写");
		myshared = new Myshared(this);
		// The stored user id is sent as both username and telephone.
		username = myshared.getString("userid", "");

		dzschoolorder_start.setText(getIntent().getStringExtra("selStart"));
		dzschoolorder_des.setText(getIntent().getStringExtra("selEnd"));

		// selTime must be at least two characters long: the first two are hours and the rest
		// minutes, so "0730" shows as "07 : 30". A null or shorter value throws here.
		String time1 = getIntent().getStringExtra("selTime");
		String hour = time1.substring(0, 2);
		String min = time1.substring(2, time1.length());
		dzschoolorder_time.setText(hour + " : " + min);
		dzschoolorder_xq.setText(getIntent().getStringExtra("s_item"));

		L_id = getIntent().getStringExtra("L_id");

		vsid = getIntent().getStringExtra("vsid");
		price = getIntent().getFloatExtra("price", 0);
		lineid = getIntent().getStringExtra("lineid");
		school_id = getIntent().getStringExtra("school_id");
		dz_sb_order_fill_tv_1.setText("¥ " + price);

		submitOrder.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		xsxx.setOnClickListener(this);
		hbyh.setOnClickListener(this);
		xc_order_fill_lkxz.setOnClickListener(this);
		// balance is still 0 at this point, so this shows "¥ 0.0" until a student is picked.
		xc_order_jy.setText("¥ " + balance);
	}

	/**
	 * The request is sent only when the notice checkbox is ticked and a student has been picked;
	 * otherwise a toast names the missing step.
	 */
	private void submit() {
		if (xc_order_lkxz_checkbox.isChecked()) {
			// Empty student text means the picker has not returned a student yet.
			if (xc_order_s_info.getText().toString().equals("")) {
				ToastUtil.show(getApplicationContext(), "请选择学生信息");
			} else {
				FinalHttp fh = new FinalHttp();
				AjaxParams params = new AjaxParams();

				params.put("meraccount", "123");
				params.put("method", "GETPAYING");
				params.put("v", "123");
				params.put("refid", "123");
				params.put("secretkey", "123");
				params.put("username", username);
				params.put("telephone", username);
				params.put("L_id", L_id);
				params.put("ofg", "T");
				params.put("vsid", vsid);
				params.put("s_id", s_id);
				params.put("cityshortname", "青岛");
				params.put("it_b_pay", "60");
				params.put("discountID", discountID);
				params.put("cardID", cardID);
				params.put("cardTypeID", "empty");
				// Parameters are appended as a query string, and the full URL is logged.
				Log.i("www", StringUrl.xcorder_insert + "?" + params.toString());
				fh.get(StringUrl.xcorder_insert + "?" + params.toString(), new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						progress.dismiss();
						Log.i("www", errorNo + strMsg);

					}

					@Override
					public void onStart() {
						// The dialog is created only here, so the dismiss calls in onFailure and
						// onSuccess depend on onStart having run first.
						progress = new CustomProgressDialog(DzSchoolBusOrderFillActivity.this, "正在加载中",
								R.anim.frame);
						progress.show();
					}

					@Override
					public void onSuccess(Object t) {
						progress.dismiss();
						if ("".equals(t.toString()) || t == null) {
							return;
						} else {

							String s = AnalyJson.getReturnValue(t.toString());
							// "0" opens PayActivity with the server's total (zje) and order number
							// (ddh), not the locally shown amount. "9001" means an unpaid order
							// exists and "9005" means too few seats left; any other code is shown
							// as a timeout.
							if (s.equals("0")) {
								String zje = AnalyJson.getStringResult(t.toString(), "zje");
								String orderID = AnalyJson.getStringResult(t.toString(), "ddh");
								Intent intent = new Intent();
								intent.setClass(DzSchoolBusOrderFillActivity.this, PayActivity.class);
								intent.putExtra("icon", "dzxc");
								intent.putExtra("orderID", orderID);
								intent.putExtra("price", zje);
								intent.putExtra("detail", dzschoolorder_xq.getText().toString());
								startActivity(intent);
							} else if (s.equals("9001")) {
								ToastUtil.show(getApplicationContext(), "有未付款订单");
							} else if (s.equals("9005")) {
								ToastUtil.show(getApplicationContext(), "剩余座位不足");
							} else {
								ToastUtil.show(getApplicationContext(), "网络连接超时");
							}

						}
					}

				});
			}
		} else {
			ToastUtil.show(getApplicationContext(), "请阅读并同意旅客须知");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the picker may be closed without returning a result
		if (data == null) {
			return;
		}

		// Request 10 is the passenger picker opened from the student-info icon.
		if (requestCode == 10) {

			dz_xc_order_f_stu_inf_layout.setVisibility(View.VISIBLE);
			dz_xc_order_fill_jhr_layout.setVisibility(View.VISIBLE);
			int index = data.getIntExtra("index", 0);
			// An index of 1 skips the update and keeps whatever was picked before.
			if (index != 1) {
				List<PassengerModel> list = (List<PassengerModel>) data.getSerializableExtra("qpr");
				if (!list.isEmpty()) {
					// Only the first returned passenger is used, even if the list holds more.
					s_id = list.get(0).getId();
					String s_name = list.get(0).getPassName(); // 乘车人名字
					String s_sex = list.get(0).getPassId(); // 乘车人身份证
					String con_name = list.get(0).getPassengerIDKey(); // 联系人
					String con_telep = list.get(0).getPassTelep(); // 联系人电话
					balance = list.get(0).getPrice(); // 可用余额
					xc_order_s_info.setText(s_name + "(" + s_sex + ")");
					xc_order_jhr_name.setText(con_name);
					xc_order_jhr_id.setText(con_telep);
					xc_order_jy.setText("¥ " + balance);
					// Amount due is the fare minus the balance, unrounded: a fare of 120 with a
					// balance of 20 shows "100.0".
					xc_order_yf_price.setText(price-balance+"");
				}

			}

		} else if (requestCode == 15) {
			// Coupon data is read only when the discount screen returns result code 24.
			if (resultCode == 24) {

				Map<String, String> map = (Map<String, String>) data.getSerializableExtra("youhui");
				if (!map.isEmpty()) {
					String cardType = map.get("cardTypeID");
					discount = map.get("discountParameter");
					if (cardType.equals("0000")) {
						String thisprice = price - balance + "";
						dzgj_youhui.setText("¥" + discount);
						// Coupon type "0000" treats discountParameter as an amount taken off price
						// minus balance, so picking again does not stack, then rounds to two
						// decimals: 87.456 becomes round(8745.6) = 8746, then 87.46.
						float totalPrice = Float.parseFloat(thisprice) - Float.parseFloat(discount);
						float b = (float) Math.round(totalPrice * 100) / 100;
						xc_order_yf_price.setText(b + "");
						discountID = map.get("discountcardno");
						cardID = "empty";
						xc_order_jy.setText("¥ " + balance);
					} else {

						// The parameter is a multiplier here: 0.8 shows as "8.0折", and with a fare
						// of 120 and a balance of 20 the amount due is (120 - 20) * 0.8 = 80.0,
						// not rounded.
						dzgj_youhui.setText(Float.parseFloat(discount) * 10 + "折");
						Log.i("www", price + "--" + balance + "--"+discount);
						xc_order_yf_price.setText((price -balance) * Float.parseFloat(discount) + "");
						// A non-"0000" coupon is sent as cardID, so discountID goes back to
						// "empty".
						cardID = map.get("discountcardno");
						discountID = "empty";
						xc_order_jy.setText("¥ " + balance);
					}
				}

			}
		}
	}

	@Override
	public void onClick(View view) {
		// Only views registered with setOnClickListener(this) in initView reach this method; the
		// others name btnClick in their annotations.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.dz_sb_order_fill_tv_send:
			submit();
			break;
		case R.id.dzschoolorder_xsxx:
			intent.setClass(this, ChoosePassenger.class);
			intent.putExtra("icon", "xsxx");
			intent.putExtra("school_id", school_id);
			startActivityForResult(intent, 10);
			break;
		case R.id.xc_order_fill_lkxz:
			Intent intent1 = new Intent(this, AllXzActivity.class);
			intent1.putExtra("icon", 4);
			startActivity(intent1);
			break;
		case R.id.xcdzgj_hbyh:
			// The amount-due text acts as a gate: the coupon screen opens only when it is neither
			// empty nor "0".
			String totalPrice = xc_order_yf_price.getText().toString();
			if (totalPrice.equals("0") || totalPrice == null || totalPrice.isEmpty()) {
				ToastUtil.show(getApplicationContext(), "请添加学生信息");
			} else {
				// 红包优惠券
				intent.setClass(this, TicketOrderYouhui.class);
				intent.putExtra("username", username);
				intent.putExtra("cityID", "青岛");
				intent.putExtra("cc", lineid);
				intent.putExtra("ServiceTypeID", "02");
				// Passes the amount currently shown, which may already include an earlier coupon,
				// while the result handler recomputes from the fare minus the balance.
				intent.putExtra("orderPrice", totalPrice);
				intent.putExtra("type", "dzxc");
				startActivityForResult(intent, 15);
			}

			break;
		default:
			break;
		}

	}
}
