/*
 * Collects a whole-vehicle intercity booking and submits it as an order. Trip data arrives as
 * Intent extras in init and is shown read-only: stops, route number, car type, price, seat limit
 * and mileage. The passenger and pick-up address come back from child screens through
 * onActivityResult, and the pick-up time comes from the time picker. onClick checks the form in a
 * fixed order and only then calls submit, which sends every field as a query string. On a "0000"
 * reply it opens PayActivity with the returned order id and total. Fields that onActivityResult
 * fills are shared state that submit reads later.
 */
package com.example.newjowinway;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.model.PassengerModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.ToastUtil;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CjkcZhenCheActivity extends FinalActivity implements View.OnClickListener{

	@ViewInject(id=R.id.head_back)
	private TextView head_back;
	@ViewInject(id=R.id.head_text)
	private TextView head_text;
	@ViewInject(id=R.id.cjkc_zhenche_chexing)
	private TextView cjkc_zhenche_chexing;//车型
	@ViewInject(id=R.id.cjkc_zhengche_price)
	private TextView cjkc_zhengche_price;//单价
	@ViewInject(id=R.id.cjkc_zhengche_count)
	private TextView cjkc_zhengche_count;//限乘人数
	@ViewInject(id=R.id.cjkc_zhengche_start)
	private TextView cjkc_zhengche_start;//出发地
	@ViewInject(id=R.id.cjkc_zhengche_des)
	private TextView cjkc_zhengche_des;//目的地
	@ViewInject(id=R.id.cjkc_zhengche_et_telep)
	private TextView cjkc_zhengche_et_telep;//被贷人手机号
	@ViewInject(id=R.id.cjkc_zhengche_et_passname)
	private TextView cjkc_zhengche_et_passname;//被贷人姓名
	@ViewInject(id=R.id.cjkc_zhengche_et_add)
	private ImageView cjkc_zhengche_et_add;//加号
	@ViewInject(id=R.id.cjkc_zhengche_date)
	private TextView cjkc_zhengche_date;//日期
	@ViewInject(id=R.id.cjkc_zhengche_pass_count)
	private EditText cjkc_zhengche_pass_count;//乘车人数
	@ViewInject(id=R.id.cjkc_zhengche_tx_geton_place)
	private EditText cjkc_zhengche_tx_geton_place;//上客地点
	@ViewInject(id=R.id.cjkc_zhengche_specialneed_ed)
	private EditText cjkc_zhengche_specialneed_ed;//特殊要求
	@ViewInject(id=R.id.cjkc_zhengche_tx_getoff_place)
	private EditText cjkc_zhengche_tx_getoff_place;//下客地点
	@ViewInject(id=R.id.cjkc_zhengche_tx_geton_time)
	private TextView cjkc_zhengche_tx_geton_time;//上客时间
	
	@ViewInject(id=R.id.cjkc_zhengche_submit)
	private TextView cjkc_zhengche_submit;//提交
	@ViewInject(id=R.id.cjyz_bao_order_checkbox_lkxz)
	private CheckBox cjyz_bao_order_checkbox_lkxz;
	@ViewInject(id=R.id.cjyz_bao_order_fill_lkxz)
	private TextView cjyz_bao_order_fill_lkxz;//旅客须知
	
	/**
	 * Starts empty and changes only when a passenger is picked with request 11; submit sends
	 * whatever it holds.
	 */
	private String PassengerID="";//乘车人id，添加乘车人所获得
	private String startName;//出发地
	private String endName;//目的地
	private String date;//日期
	
	private String city;
	private String xlbh;//班次号，用于发送数据
	private String qdzbm;
	private String zdzbm;
	
	/**
	 * These five fields are copied from the previous screen's extras. siteZheng is both shown as
	 * the seat limit and parsed as the upper bound on the passenger count, so it must be integer
	 * text.
	 */
	private String cxbmZheng;
	private String carTypeNameZheng;
	private String priceZheng;
	private String siteZheng;
	private String lcZheng;
	
	/**
	 * Null until onActivityResult accepts a passenger; after that they hold that passenger's name,
	 * ID number and phone for the order request.
	 */
	private String getticketname;
	private String getticketCredentialsNo;
	private String getticketElectronicNo;
	
	private String username;
	private Myshared myshared = null;	
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.cjkc_zhengche_layout);
		// init reads the injected view fields, so it runs only after the layout has been set.
		init();
	}
	private void init(){
		Intent intent = super.getIntent();
		startName = intent.getStringExtra("cjkc_start");
		endName = intent.getStringExtra("cjkc_end");
		xlbh = intent.getStringExtra("xlbh");
		date = intent.getStringExtra("cjkc_date");
		city = intent.getStringExtra("city");
		qdzbm = intent.getStringExtra("qdzbm");
		zdzbm = intent.getStringExtra("zdzbm");
		
		cxbmZheng = intent.getStringExtra("cxbm");
		carTypeNameZheng = intent.getStringExtra("carName");
		priceZheng = intent.getStringExtra("price");
		siteZheng = intent.getStringExtra("site");
		lcZheng = intent.getStringExtra("lc");
		cjkc_zhenche_chexing.setText(carTypeNameZheng);
		cjkc_zhengche_price.setText(priceZheng);
		cjkc_zhengche_start.setText(startName);
		cjkc_zhengche_des.setText(endName);
		// With siteZheng "7" the label reads （限坐7人）.
		cjkc_zhengche_count.setText("（限坐"+siteZheng+"人）");
		cjkc_zhengche_date.setText(date);
		
		myshared = new Myshared(this);
		// Empty when no user id is stored; submit sends this value as the order's username.
		username = myshared.getString("userid", "");
		
		
		head_text.setText("订单填写");
		head_back.setOnClickListener(this);
		cjkc_zhengche_submit.setOnClickListener(this);
		cjyz_bao_order_fill_lkxz.setOnClickListener(this);//旅客须知点击事件
		cjkc_zhengche_tx_geton_time.setOnClickListener(this);
		cjkc_zhengche_et_add.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.head_back://返回上一界面
			finish();
			break;
		case R.id.cjkc_zhengche_et_add://添加被贷人
			Intent intent_pas = new Intent(CjkcZhenCheActivity.this,ChoosePassenger.class);
			intent_pas.putExtra("price", "0");
			intent_pas.putExtra("icon", "qpr");
			// Request code 11 pairs with the resultCode 21 branch in onActivityResult, which takes
			// the first passenger from the returned list.
			startActivityForResult(intent_pas, 11);
			break;
		case R.id.cjyz_bao_order_fill_lkxz://旅客须知
			Intent intent_lkxz = new Intent(CjkcZhenCheActivity.this,AllXzActivity.class);
			intent_lkxz.putExtra("icon", 5);
			startActivity(intent_lkxz);
			break;
		case R.id.cjkc_zhengche_tx_geton_place:// 搜索上客地点
			Intent intent_place = new Intent(this, KeywordSearchActivity.class);
			// Request code 12 pairs with the resultCode 5 branch, which copies the chosen address
			// into the pick-up field.
			startActivityForResult(intent_place, 12);
			break;
		case R.id.cjkc_zhengche_tx_geton_time:
			showTimePicker();
			break;
		case R.id.cjkc_zhengche_submit:
			String passCount = cjkc_zhengche_pass_count.getText().toString();
			// Checks run top to bottom and stop at the first failure, each showing one toast. The
			// order is contact, count, pick-up place, drop-off place, time, seat limit, then the
			// notice checkbox. submit runs only when all of them pass.
			if(cjkc_zhengche_et_passname.getText().toString().trim().equals("") || cjkc_zhengche_et_telep.getText().toString().trim().equals("")){
				ToastUtil.show(CjkcZhenCheActivity.this, "请完善联系人信息");
			}else{
				// The blank test comes first, so parseInt is reached only with non-blank text; a
				// count of 0 gets the same message as a blank field.
				if(cjkc_zhengche_pass_count.getText().toString().trim().equals("") || Integer.parseInt(passCount.trim()) == 0){
					ToastUtil.show(CjkcZhenCheActivity.this, "请输入乘车人数");
				}else{
					if(cjkc_zhengche_tx_geton_place.getText().toString().trim().equals("")){
						ToastUtil.show(CjkcZhenCheActivity.this, "请输入上客地点");
					}else{
						if(cjkc_zhengche_tx_getoff_place.getText().toString().trim().equals("")){
							ToastUtil.show(CjkcZhenCheActivity.this, "请输入下客地点");
						}else{
							if(cjkc_zhengche_tx_geton_time.getText().toString().trim().equals("")){
								ToastUtil.show(CjkcZhenCheActivity.this, "请选择上客时间");
							}else{
								// Both the typed count and the "site" extra must parse as
								// integers. Zero was turned away above, so only the upper limit is
								// checked here.
								int passInt = Integer.parseInt(passCount);
								// For example, with siteZheng "4", a typed 5 fails here and the
								// field is cleared, while 4 passes on to the checkbox test.
								if(passInt > Integer.parseInt(siteZheng)){
									ToastUtil.show(CjkcZhenCheActivity.this, "人数超过限乘坐人数，请重新输入");
									cjkc_zhengche_pass_count.setText("");
								}else{
									if (cjyz_bao_order_checkbox_lkxz.isChecked()) {
										submit();
									} else {
										ToastUtil.show(CjkcZhenCheActivity.this,"请阅读并同意服务须知");
									}
								}
							}
						}
					}
				}
			}
			break;
		}
	}
	
	private void submit() {
		String qd_time = cjkc_zhengche_tx_geton_time.getText().toString().trim();
		// The request date joins the trip date and the picked clock time with a T, for example the
		// date text + "T" + "06:30".
		String rq = date+"T"+qd_time;
		// Declared final so the anonymous callback below can capture it.
		final String amount = cjkc_zhengche_pass_count.getText().toString();
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123"); 
		params.put("method", "123");
		params.put("timestamp", "585624");
		params.put("v","123");
		params.put("refid","123");
		params.put("secretkey", "123");
		params.put("username", username);//userid
		params.put("PassengerID",PassengerID);//添加乘车人所获得
		params.put("getticketname",getticketname);//被贷人姓名
		params.put("getticketCredentialsNo",getticketCredentialsNo);//被贷人身份证
		params.put("getticketCredentialsType","1");//证件类型(1表示身份证）
		params.put("getticketElectronicNo",getticketElectronicNo);//被贷人手机号
		params.put("getticketpassword", "123456");
		params.put("qdzbm", qdzbm);
		params.put("zdzbm", zdzbm);
		params.put("qdzmc", startName);
		params.put("zdzmc", endName);
		params.put("ofg", "T");//T表示正车的意思
		params.put("xlbh", xlbh);
		params.put("rq", rq);
		params.put("lc", lcZheng);
		params.put("amount", amount);
		params.put("InsuranceCount", "0");//保险数量
		params.put("upaddress", cjkc_zhengche_tx_geton_place.getText().toString().trim());
		String specialneed = cjkc_zhengche_specialneed_ed.getText().toString().trim();
		// A blank special request is sent as "X" rather than as an empty value.
		if(specialneed.equals("")){
			specialneed = "X";
		}
		params.put("specialservices", specialneed);
		params.put("cityshortname", city);
		params.put("discountID", "empty");
		params.put("cardTypeID", "empty");
		params.put("cardID", "empty");
		params.put("it_b_pay", "15");
		params.put("goaddress", cjkc_zhengche_tx_getoff_place.getText().toString().trim());
		params.put("xid",cxbmZheng);
		params.put("spzws", siteZheng);
		Log.i("www", StringUrl.CjyzZhengCheOrder);
		// The parameters are appended to the URL after "?" and sent as a GET. The reply is handled
		// asynchronously in the callbacks below.
		fh.get(StringUrl.CjyzZhengCheOrder+"?"+params.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
					// A failed request only shows a toast and logs the error number and message;
					// the form stays as it was, ready to submit again.
					ToastUtil.show(CjkcZhenCheActivity.this, "提交失败");
					Log.i("www", errorNo+strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				String code = AnalyJson.getCode(t.toString());
				// Only "0000" counts as success. Any other code shows the server's message from
				// getGjReturnValue and leaves the user on the form.
				if(code.equals("0000")){
					List<JSONObject> list = AnalyJson.analyJson(t.toString());
					try {
						// The count is the one sent with the order, whatever the field holds now.
						int passAmount = Integer.parseInt(amount);//乘车人数
						// The total and order id are read from the first result object. If either
						// key is missing, getString throws JSONException, which is printed, and no
						// payment screen opens.
						String pricetotal = list.get(0).getString("pricetotal");
						String orderID = list.get(0).getString("orderid");
						// PayActivity receives start, end, the passenger count as an int, the
						// total as zje, the order id, and icon "cjyz".
						Intent intent = new Intent(CjkcZhenCheActivity.this,PayActivity.class);
						intent.putExtra("start", startName);
						intent.putExtra("end", endName);
						intent.putExtra("amount", passAmount);
						intent.putExtra("zje", pricetotal);
						intent.putExtra("orderID", orderID);
						intent.putExtra("icon", "cjyz");
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					String message = AnalyJson.getGjReturnValue(t.toString());
					ToastUtil.show(CjkcZhenCheActivity.this, message);
				}
			}
		});
	}
	/**
	 * 选择时间
	 */
	TimePickerDialog.OnTimeSetListener setting = new TimePickerDialog.OnTimeSetListener() {

		// Zero-pads both parts so the text is always HH:mm; for example, hour 7 and minute 5
		// become "07:05". submit later reads this text as the clock part of rq.
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String hour;
			String min;
			if(hourOfDay < 10){
				hour = "0"+hourOfDay;
			}else{
				hour = ""+hourOfDay;
			}
			if(minute < 10){
				min="0"+minute;
			}else{
				min=""+minute;
			}
				String timee = hour+":"+min;
			cjkc_zhengche_tx_geton_time.setText(timee);
		}
	};
	private void showTimePicker() {
		// Opens at 06:00 in 24-hour mode, with minutes snapped to tens by CustomTimePickerDialog.
		CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(
				CjkcZhenCheActivity.this, setting, 6, 0, true);
		timePickerDialog.show();
	}
	/**
	 * An inner dialog that forces the minute spinner onto multiples of TIME_PICKER_INTERVAL after
	 * every change.
	 */
	public class CustomTimePickerDialog extends TimePickerDialog {

		public static final int TIME_PICKER_INTERVAL = 10;
		/**
		 * Guards against re-entry. setCurrentMinute fires onTimeChanged again, and the flag makes
		 * that nested call skip rounding.
		 */
		private boolean mIgnoreEvent = false;

		public CustomTimePickerDialog(Context context,
				OnTimeSetListener callBack, int hourOfDay, int minute,
				boolean is24HourView) {
			super(context, callBack, hourOfDay, minute, is24HourView);
		}

		@Override
		public void onTimeChanged(TimePicker timePicker, int hourOfDay,
				int minute) {
			super.onTimeChanged(timePicker, hourOfDay, minute);
			if (!mIgnoreEvent) {
				minute = getRoundedMinute(minute);
				mIgnoreEvent = true;
				timePicker.setCurrentMinute(minute);
				mIgnoreEvent = false;
			}
		}

		/**
		 * Turns a one-step spinner move into a ten-minute jump. A minute one past a multiple of 10
		 * goes up to the next multiple, and any other non-multiple drops to the multiple below. So
		 * 21 becomes 30, 19 becomes 10 and 25 becomes 20. 51 becomes 60, which wraps to 0; the
		 * hour is left unchanged.
		 */
		public int getRoundedMinute(int minute) {
			if ((minute % TIME_PICKER_INTERVAL) != 0) {
				int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
				minute = minuteFloor+ (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL: 0);
				if (minute == 60)
					minute = 0;
			}
			return minute;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//选择乘车人的回传
		if(requestCode  == 11 && resultCode  == 21){
			@SuppressWarnings("unchecked")
			List<PassengerModel> lists = (List<PassengerModel>) data.getSerializableExtra("qpr");
			cjkc_zhengche_et_passname.setText(lists.get(0).getPassName());
			cjkc_zhengche_et_telep.setText(lists.get(0).getPassTelep());
			PassengerID = lists.get(0).getPassengerIDKey();
			getticketname = lists.get(0).getPassName();
			getticketCredentialsNo = lists.get(0).getPassId();
			getticketElectronicNo = lists.get(0).getPassTelep();
		}else if(requestCode == 12 && resultCode == 5){
			// The picked address replaces whatever was typed in the pick-up field.
			String address = data.getStringExtra("address");
			cjkc_zhengche_tx_geton_place.setText(address);
		}
	}
	
}
