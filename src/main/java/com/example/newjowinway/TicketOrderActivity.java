/*
 * Runs the ticket order form for the trip passed in as a TicketBookModel. The form gathers
 * passengers, a ticket collector, child tickets, insurance and a coupon, keeps a running total,
 * and submits the order. initView reads the trip, starts an asynchronous insurance-strategy query
 * and wires the listeners. Clicks open pickers with request codes 0 and 10 to 14. onActivityResult
 * rebuilds the shared state (adapter, qprAdapter, discount, insuranceAmount, InsurancePrice) and
 * calls setDiscount, which rewrites ticketorder_totalprice from price and childPrice. buyTicket
 * checks the form, sends the fields built by getOrdersStr as a GET query, and on success opens
 * PayActivity.
 */
package com.example.newjowinway;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.adapter.PassengerAdapter;
import com.example.model.PassengerModel;
import com.example.model.TicketBookModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.example.widgets.CustomProgressDialog;

import it.sauronsoftware.base64.Base64;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick is one switch over view ids, used by the views registered in initView.
 */
public class TicketOrderActivity extends FinalActivity implements OnClickListener {

	@ViewInject(id = R.id.ticketorder_cc)
	private TextView ticketorder_cc;
	@ViewInject(id = R.id.ticketorder_price)
	private TextView ticketorder_price;
	@ViewInject(id = R.id.ticketorder_start)
	private TextView ticketorder_start;
	@ViewInject(id = R.id.ticketorder_des)
	private TextView ticketorder_des;

	@ViewInject(id = R.id.ticketorder_time)
	private TextView ticketorder_time;

	@ViewInject(id = R.id.ticketorder_totalprice)
	private TextView ticketorder_totalprice;

	@ViewInject(id = R.id.ticketorder_date)
	private TextView ticketorder_date;

	@ViewInject(id = R.id.head_back)
	private TextView head_back;

	@ViewInject(id = R.id.head_text)
	private TextView head_text;
	@ViewInject(id = R.id.ticketorder_daapas)
	private ImageView ticketorder_daapas;

	@ViewInject(id = R.id.ticketorder_addqpr)
	private ImageView ticketorder_addqpr;
	// 儿童
	@ViewInject(id = R.id.ticket_child)
	private TextView child;

	/**
	 * Bound to the ticket_end view: tapping it opens the price breakdown popup, and the popup is
	 * shown against it.
	 */
	@ViewInject(id = R.id.ticket_end)
	private LinearLayout ticketOrderLayout;
	@ViewInject(id = R.id.ticket_dqlxr_image)
	private ImageView dqlxr; 

	@ViewInject(id = R.id.ticket_checkbox_lkxz)
	private CheckBox ticket_checkbox_lkxz;

	@ViewInject(id = R.id.ticket_hbyh)
	private LinearLayout hbyh; 
 

	// 是否需要保险
	@ViewInject(id = R.id.tic_order_ins_checkbox)
	private CheckBox tic_order_ins_checkbox;

	@ViewInject(id = R.id.tic_order_con_ins)
	private TextView tic_order_con_ins;

	// 优惠
	@ViewInject(id = R.id.ticket_youhui)
	private TextView ticket_youhui;

	@ViewInject(id = R.id.ticket_order_fill_lkxz)
	private TextView ticket_order_fill_lkxz;

	/**
	 * Trip chosen on the previous screen, read from the "item" extra. Its start and end codes,
	 * city and departure time go into the insurance query and the order.
	 */
	private TicketBookModel model;

	@ViewInject(id = R.id.passenger_listView)
	private ListView passenger_listView;
	@ViewInject(id = R.id.qpr_listView)
	private ListView diaplayQpr_listView;

	@ViewInject(id = R.id.ticket_qprtelep)
	private EditText qpr_telep;

	/**
	 * Date string from the "time" extra. It is shown on screen, formatted into the "rq" parameter
	 * and prefixed to the departure time passed to PayActivity.
	 */
	private String time;

	private String cc;

	private String cityID;

	/**
	 * Adult fare parsed from the model's true price at the end of initView. It stays 0 until then.
	 */
	private float price = 0;

	/**
	 * Half the adult fare rounded to two decimals. Child placeholders carry it and totals multiply
	 * it by the child count.
	 */
	private float childPrice = 0;

	private PopupWindow popLeft;

	/**
	 * Per-person insurance price. It stays "0" unless the strategy reply offers insurance, so
	 * totals computed before that reply add nothing for insurance.
	 */
	private String InsurancePrice = "0";

	private Myshared myshared = null;

	private String hasInsurance;// 参数，是否有保险：0无，1有。
	private PassengerAdapter adapter;// 乘客
	private PassengerAdapter qprAdapter;// 取票人

	// 加载条
	private CustomProgressDialog progress;

	private String username = "";// 用户账号
	/**
	 * An empty value means no coupon. A parsed value below 1 is treated as a discount rate and
	 * anything else as a voucher amount to subtract.
	 */
	private String discount = "";// 优惠
	/**
	 * Sent as cardID: a discount-rate coupon sets its card number here, and a voucher resets it to
	 * "empty".
	 */
	private String cardID = "empty";
	/**
	 * Sent as discountID: set by a voucher, and set to null by a rate coupon or by a voucher too
	 * large for the fare.
	 */
	private String discountID;
	/**
	 * Insurance copies per passenger, parsed with Integer.parseInt wherever totals are computed,
	 * so it must hold digits.
	 */
	private String insuranceAmount = "0";// 保险数量，默认0

	/**
	 * requestWindowFeature must come before setContentView, and initView must come after it so the
	 * injected views exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.ticket_orderconfirm);
		initView();
	};

	// 保险检查保险策略借口
	private void checkInsurance(String cityID, String stationID) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("cityID", cityID);
		params.put("stationID", stationID);
		// The parameters are sent as a query string appended to the endpoint, not as a request
		// body.
		String url = StringUrl.Insurancestrategy + "?" + params.toString();
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				String code = AnalyJson.getCode(t.toString());
				if (code.equals("0000")) {
					List<JSONObject> l = AnalyJson.analyJson(t.toString());
					if (!l.isEmpty()) {
						try {
							// JSONObject.get throws JSONException for a missing key, which the
							// catch below absorbs, skipping the remaining visibility and price
							// steps.
							hasInsurance = l.get(0).get("hasInsurance")
									.toString();
							if (l.get(0).get("hasChildticket").toString()
									.equals("0")) {
								child.setVisibility(View.GONE);
							}
							if (hasInsurance.equals("0")) {
								// 没有保险
								tic_order_con_ins.setVisibility(View.GONE);
								tic_order_ins_checkbox
										.setVisibility(View.GONE);

							} else {
								// One copy per passenger becomes the default when insurance
								// exists; the checkbox is not touched here.
								insuranceAmount = "1";
								InsurancePrice = l.get(0)
										.getString("InsurancePrice");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					ToastUtil.show(getApplicationContext(), "网络连接异常");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.i("www", errorNo + strMsg);
			}
		});
	}

	/**
	 * Each branch matches a request/result pair: 10/20 passengers, 11/21 collector, 12/22 child
	 * count, 13/23 insurance copies, 14/24 coupon. The RESULT_OK branch tests no request code, so
	 * it handles the contacts pick (request 0) and any other result returned with RESULT_OK that
	 * matched no earlier pair.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		if (requestCode == 10 && resultCode == 20) {// 返回乘车人适配器的返回码
			@SuppressWarnings("unchecked")
			List<PassengerModel> list = (List<PassengerModel>) data
					.getSerializableExtra("passenger");
			// Built as a local first so the adult count can be checked before this.adapter is
			// replaced.
			PassengerAdapter adapter = new PassengerAdapter(TicketOrderActivity.this, list,
					passenger_listView);
			adapter.setIcon(0);
			adapter.setTotalPriceTextView(ticketorder_totalprice);

			// 判断
			if (getAdultAndChildCount(adapter).get("adult") > 3) {
				// An order holds at most three adults; a larger selection is not shown, does not
				// replace the order's passengers and sets no collector.
				ToastUtil.show(TicketOrderActivity.this, "每单做多购买3张成人票");
			} else {
				this.adapter = adapter;
				passenger_listView.setVisibility(View.VISIBLE);
				passenger_listView.setAdapter(adapter);
				StringUtil.setListViewHeight(passenger_listView,
						TicketOrderActivity.this);
				setDiscount();

				// 默认取票人
				List<PassengerModel> qprList = new ArrayList<PassengerModel>();
				qprList.add(list.get(0));
				qprAdapter = new PassengerAdapter(TicketOrderActivity.this,
						qprList, diaplayQpr_listView);
				qprAdapter.setIcon(1);
				diaplayQpr_listView.setVisibility(View.VISIBLE);
				diaplayQpr_listView.setAdapter(qprAdapter);
				StringUtil.setListViewHeight(diaplayQpr_listView,
						TicketOrderActivity.this);
				qpr_telep.setText(qprList.get(0).getPassTelep());
				qprList.get(0).setIsdefaultgetticket(1);
			}

		} else if (requestCode == 11 && resultCode == 21) {// 返回取票人适配器的返回码
			@SuppressWarnings("unchecked")
			List<PassengerModel> list = (List<PassengerModel>) data
					.getSerializableExtra("qpr");

			// The returned list replaces the collector adapter; getOrdersStr uses only its first
			// entry.
			qprAdapter = new PassengerAdapter(TicketOrderActivity.this, list,
					diaplayQpr_listView);
			qprAdapter.setIcon(1);
			diaplayQpr_listView.setVisibility(View.VISIBLE);
			diaplayQpr_listView.setAdapter(qprAdapter);
			StringUtil.setListViewHeight(diaplayQpr_listView,
					TicketOrderActivity.this);
			qpr_telep.setText(list.get(0).getPassTelep());
			list.get(0).setIsdefaultgetticket(1);

		} else if (requestCode == 12 && resultCode == 22) {
			// 返回儿童票适配器的返回码
			int count = data.getIntExtra("childCount", 0);// 获取儿童子女的个数
			int getCrCount = getAdultAndChildCount(adapter).get("adult");
			int shiJiChild = 0;
			// 统计实际儿童
			for (int i = 0; i < adapter.list.size(); i++) {
				if (adapter.list.get(i).getPassName().contains("儿童票")) {
					shiJiChild++;

				}
			}
			// Example: with no child yet and count 2, entries named 儿童票1 (P1) and 儿童票2 (P2) are
			// added. With one existing child, only P2 is added whatever the count. With two, a
			// toast reports the limit and nothing is added.
			if (shiJiChild == 0) {
				for (int i = 0; i < count; i++) {
					PassengerModel p = new PassengerModel("", "儿童票" + (i + 1),
							"", "", childPrice, 2, 0, "P" + (i + 1));
					adapter.list.add(p);

				}
			} else if (shiJiChild == 1) {
				PassengerModel p = new PassengerModel("", "儿童票2", "", "",
						childPrice, 2, 0, "P2");
				adapter.list.add(p);

			} else if (shiJiChild == 2) {
				ToastUtil.show(TicketOrderActivity.this, "每单最多购买2张儿童票");
			}
			// Resetting the adapter and recomputing the list height makes the added placeholders
			// appear.
			passenger_listView.setAdapter(adapter);
			StringUtil.setListViewHeight(passenger_listView,
					TicketOrderActivity.this);
			int getChildCountTemp = getAdultAndChildCount(adapter)
					.get("child");
			setDiscount();

		} else if (requestCode == 13 && resultCode == 23) {// 返回保险适配器的返回码
															// InsuranceAmount
			insuranceAmount = data.getStringExtra("InsuranceAmount");
			setDiscount();

		} else if (resultCode == RESULT_OK) {// 返回联系人适配器返回码
			// Reads the picked contact's display name and id, then queries the phone table by that
			// id. Each number overwrites the field, so the last one is kept, written as "number
			// (name)".
			ContentResolver contentResolver = getContentResolver();
			Uri contactData = data.getData();
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			String contactName = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			String usernumber = "";
			String contactId = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.Contacts._ID));
			// 获得DATA表中的电话号码
			Cursor phone = contentResolver
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = " + contactId, null, null);
			while (phone.moveToNext()) {
				usernumber = phone
						.getString(phone
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
				qpr_telep.setText(usernumber + " (" + contactName + ")");
			}
			phone.close();
		
		} else if (requestCode == 14 && resultCode == 24) {// 优惠券

			Map<String, String> map = (Map<String, String>) data
					.getSerializableExtra("youhui");
			if (!map.isEmpty()) {
				String cardType = map.get("cardTypeID");// 0000是代金券，其他为折扣券。
				discount = map.get("discountParameter");// 优惠数量
				int child = getAdultAndChildCount(adapter).get("child");
				int adult = getAdultAndChildCount(adapter).get("adult");
				// 保险金额
				float ins = (child + adult) * Integer.parseInt(insuranceAmount)
						* Float.parseFloat(InsurancePrice);
				// 真实金额
				float totalPrice = adult * price + child * childPrice;
				// Example with fare 100, coupon 10 and insurance 15: type "0000" shows 105.0. A
				// rate coupon of 0.9 shows "9.0折" and 105.0. setDiscount then rewrites the same
				// TextView with its own formula, so its figure is the one that stays.
				if (cardType.equals("0000")) {
					totalPrice = totalPrice - Float.parseFloat(discount) + ins;
					ticket_youhui.setText(discount);
					ticketorder_totalprice.setText(totalPrice + "");
					this.discountID = map.get("discountcardno");
					this.cardID = "empty";
				} else {
					ticket_youhui.setText(Float.parseFloat(discount) * 10 + "折");
					ticketorder_totalprice.setText(totalPrice
							* Float.parseFloat(discount) + ins + "");
					this.cardID = map.get("discountcardno");
					this.discountID = null;
				}

				setDiscount();
			}

		}

	}
 

// 优惠券设置
private void setDiscount() {
	// An empty map means the adapter is null or has no entries, so the counts cannot be read.
	if (getAdultAndChildCount(adapter).isEmpty()) {
		ToastUtil.show(getApplicationContext(), "请选择乘客");
	} else {
		int adult = getAdultAndChildCount(adapter).get("adult");
		int child = getAdultAndChildCount(adapter).get("child");
		// 真实金额
		float nowPrice = adult * price + child * childPrice;
		float ins = (child + adult) * Integer.parseInt(insuranceAmount)
				* Float.parseFloat(InsurancePrice);
		// An empty discount means no coupon, so the total is the plain fare plus insurance.
		if (discount != "") {
			if (Float.parseFloat(discount) < 1) {// 代表打折优惠
				if (adult == 1) {
					Float f = nowPrice * Float.parseFloat(discount) + ins;
					ticketorder_totalprice.setText(f + "");
				} else {
					Float f = (price * Float.parseFloat(discount))
							+ (adult - 1) * price + child * childPrice + ins;
					ticketorder_totalprice.setText(f + "");
				}
			} else {// 代金券
				// A voucher larger than the fare is dropped: discount, its number and its label are
				// cleared, so neither the total, the popup nor the order counts it.
				if (nowPrice < Float.parseFloat(discount)) {
					ToastUtil.show(TicketOrderActivity.this, "订单金额小于优惠券金额，优惠券暂不可用");
					discount = "";
					discountID = null;
					ticket_youhui.setText("");
					Float f = nowPrice + ins;
					ticketorder_totalprice.setText(f + "");
				} else {
					Float f = nowPrice - Float.parseFloat(discount) + ins;
					ticketorder_totalprice.setText(f + "");
				}
			}
		} else {
			ticketorder_totalprice.setText(nowPrice + ins + "");
		}

	}
}

// 初始化视图控件和获得网络数据
private void initView() {
	Intent intent = super.getIntent();
	model = (TicketBookModel) intent.getSerializableExtra("item");
	time = intent.getStringExtra("time");
	this.cityID = model.getCityID();
	this.cc = model.getCc();
	// check保险以及儿童票,总费用(主要是查询保险)
	checkInsurance(model.getCityID(), model.getStartbm());
	myshared = new Myshared(TicketOrderActivity.this);
	// The stored "userid" is sent as username in the order and coupon requests; it is empty if
	// none is stored.
	username = myshared.getString("userid", "");
	ticketorder_cc.setText(model.getCc() + "车次");
	ticketorder_price.setText(model.getTrue_price());
	ticketorder_start.setText(model.getStart());
	ticketorder_des.setText(model.getEnd());
	ticketorder_time.setText(model.getStart_time());
	ticketorder_date.setText(time);
	head_text.setText("订单填写");

	head_back.setOnClickListener(this);
	ticketorder_daapas.setOnClickListener(this);
	ticketorder_addqpr.setOnClickListener(this);
	child.setOnClickListener(this);
	ticketOrderLayout.setOnClickListener(this);
	dqlxr.setOnClickListener(this);

	hbyh.setOnClickListener(this); 

	// 旅客须知
	ticket_order_fill_lkxz.setOnClickListener(this);
	// 保险份数
	tic_order_con_ins.setOnClickListener(this);

	// 是否保险
	tic_order_ins_checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				insuranceAmount = "1";
				setDiscount();
			} else {
				insuranceAmount = "0";
				setDiscount();
			}
		}
	});
	price = Float.parseFloat(model.getTrue_price());
	// Locale.US keeps the decimal point as ".", so Float.parseFloat can read the formatted half
	// fare; for example, a price of 45 gives "22.50", which parses to 22.5.
	DecimalFormat ddf = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
	childPrice = Float.parseFloat(ddf.format(price / 2));
}

	// 获取乘客中成人和儿童的数量 adult成人,child儿童
	private Map<String, Integer> getAdultAndChildCount(PassengerAdapter adapter) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		if (adapter != null&&!adapter.isEmpty()) {
			int shiJiChild = 0;
			// 统计实际儿童
			for (int i = 0; i < adapter.list.size(); i++) {
				if (adapter.list.get(i).getType() == 2) {
					shiJiChild++;
				}
			}
			int shiJiAdult = adapter.list.size() - shiJiChild;
			map.put("child", shiJiChild);
			map.put("adult", shiJiAdult);
		}
		return map;
	}

	@Override
	public void onClick(View arg0) {
		// Branches that open a picker reuse this one Intent through setClass.
		Intent intent = new Intent();

		switch (arg0.getId()) {
		// 头部后退
		case R.id.head_back:
			finish();
			break;
		// The breakdown popup is only built when passengers exist, because initPopWindow reads
		// adapter.list.
		case R.id.ticket_end:// 点击总金额弹出popupwindow
			if (adapter != null&&!adapter.isEmpty()) {
				getPopLeft();
				popLeft.showAtLocation(ticketOrderLayout, Gravity.BOTTOM, 0,
						100);
			}
			break;
		// 添加乘客
		case R.id.ticketorder_daapas:
			intent.setClass(this, ChoosePassenger.class);
			// On later visits the current passenger list is passed along as passList.
			if (adapter == null) {
				intent.putExtra("icon", "ck");
				intent.putExtra("price", price);
				startActivityForResult(intent, 10);
			} else {
				intent.putExtra("icon", "ck");
				intent.putExtra("price", price);
				intent.putExtra("passList", (Serializable) adapter.list);
				startActivityForResult(intent, 10);
			}
			break;
		// 儿童票
		case R.id.ticket_child:
			// The list view reports 0 entries until a passenger adapter has been set.
			int count = passenger_listView.getCount();
			if (count == 0) {
				ToastUtil.show(this, "请至少添加一位乘客");
			} else {
				intent.setClass(this, ChildActivity.class);
				startActivityForResult(intent, 12);
			}
			break;
		// 取票人
		case R.id.ticketorder_addqpr:
			intent.setClass(this, ChoosePassenger.class);
			intent.putExtra("price", price);
			intent.putExtra("icon", "qpr");
			startActivityForResult(intent, 11);
			break;
		// 调用电话本按钮
		case R.id.ticket_dqlxr_image:
			// Opens the system contact picker with request code 0; the result arrives in the
			// RESULT_OK branch.
			Intent i1 = new Intent(Intent.ACTION_PICK, // 系統提供動作(表示找出資料)
					ContactsContract.Contacts.CONTENT_URI);// 欲取得的資料
			startActivityForResult(i1, 0);
			break;
		// 旅客须知
		case R.id.ticket_order_fill_lkxz:
			Intent intent1 = new Intent(TicketOrderActivity.this,
					AllXzActivity.class);
			intent1.putExtra("icon", 3);
			startActivity(intent1);
			break;

		// 保险份数，结果码 23
		case R.id.tic_order_con_ins:
			intent.setClass(this, InsuranceActivity.class);
			// The count includes child placeholders, since they are rows of the same list.
			intent.putExtra("passCount", passenger_listView.getCount());
			intent.putExtra("insPrice", InsurancePrice);
			startActivityForResult(intent, 13);
			break;

		//优惠券使用。
		case R.id.ticket_hbyh:
			// A total of "0" or empty text is taken to mean that no passengers have been priced
			// yet.
			String totalPrice = ticketorder_totalprice.getText().toString();
			if (totalPrice.equals("0")||totalPrice==null||totalPrice.isEmpty()) {
				ToastUtil.show(getApplicationContext(), "请先添加乘客");
			} else {
				intent.setClass(this, TicketOrderYouhui.class);

				intent.putExtra("username", this.username);
				intent.putExtra("cityID", this.cityID);
				intent.putExtra("cc", this.cc);
				intent.putExtra("ServiceTypeID", "04");
				intent.putExtra("orderPrice", totalPrice);
				intent.putExtra("type", "ticket");
				startActivityForResult(intent, 14);
			}
			break;
		}

	}

	/**
	 * A new popup is built each time, so it reflects the current passengers and coupon.
	 */
	private void getPopLeft() {
		initPopWindow();

	}

	// 设置背景半透明效果
	private void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);

	}

	// 初始化一个弹出窗体
	private void initPopWindow() {
		View view = getLayoutInflater().inflate(
				R.layout.ticket_order_popleft,
				null, false);
		// The content view must take focus for its key listener to receive the back key.
		view.setFocusable(true);// 这个很重要
		view.setFocusableInTouchMode(true);
		popLeft = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popLeft.setFocusable(true);
		// 计算订单金额
		int getChildCountTemp = 0;// 保存点击时选择儿童票的数量
		// 统计实际儿童
		for (int i = 0; i < adapter.list.size(); i++) {
			if (adapter.list.get(i).getPassName().contains("儿童票")) {
				getChildCountTemp++;
			}
		}
		int getCrCountTemp = adapter.list.size() - getChildCountTemp;// 保存点击时选择的成人票数量
		float getIns = 0;

		TextView chenRenTextView = (TextView) view
				.findViewById(R.id.ticketpopwindow_crTextView);
		TextView childTextView = (TextView) view
				.findViewById(R.id.ticketpopwindow_childTextView);
		TextView insuranceTextView = (TextView) view
				.findViewById(R.id.ticketpopwindow_insuranceTextView);
		TextView discountTextView = (TextView) view
				.findViewById(R.id.ticketpopwindow_discountTextView);

		LinearLayout ticketpopwindow_childLayout = (LinearLayout) view
				.findViewById(R.id.ticketpopwindow_child);
		LinearLayout ticketpopwindow_insuranceLayout = (LinearLayout) view
				.findViewById(R.id.ticketpopwindow_insurance);
		LinearLayout ticketpopwindow_discountLayout = (LinearLayout) view
				.findViewById(R.id.ticketpopwindow_discount);
		if (getChildCountTemp != 0) {
			ticketpopwindow_childLayout.setVisibility(View.VISIBLE);

			if (discount != "") {
				if (Float.parseFloat(discount) < 1) {// 代表打折优惠
					if (getCrCountTemp == 1) {
						chenRenTextView.setText(price + "元 × " + getCrCountTemp
								+ "人 ×" + Float.parseFloat(discount) * 10 + "折");
					} else {
						chenRenTextView.setText(price + "元 × " + "1 人 ×"
								+ Float.parseFloat(discount) * 10 + "折+"
								+ price + "元× " + (getCrCountTemp - 1) + "人");
					}
				} else {// 代金券
					chenRenTextView.setText(price + "元 × " + getCrCountTemp
							+ "人 -" + discount + "优惠");
				}
			} else {
				chenRenTextView.setText(price + "元 × " + getCrCountTemp + "人");
			}
			childTextView.setText(childPrice + "元 × " + getChildCountTemp + "人");
		} else {
			if (discount != "") {
				if (Float.parseFloat(discount) < 1) {// 代表打折优惠
					if (getCrCountTemp == 1) {
						chenRenTextView.setText(price + "元 × " + getCrCountTemp
								+ "人 ×" + Float.parseFloat(discount) * 10 + "折");
					} else {
						chenRenTextView.setText(price + "元 × " + "1 人 ×"
								+ Float.parseFloat(discount) * 10 + "折+"
								+ price + "元× " + (getCrCountTemp - 1) + "人");
					}
				} else {// 代金券
					chenRenTextView.setText(price + "元 × " + getCrCountTemp
							+ "人 -" + discount + "优惠");
				}
			} else {
				chenRenTextView.setText(price + "元 × " + getCrCountTemp + "人");
			}
		}
		// Insurance is copies × price × people; for example, 1 × 5.0 × 3 shows "15.0元".
		if (this.insuranceAmount != "") {
			ticketpopwindow_insuranceLayout.setVisibility(View.VISIBLE);
			int getinsuranceAmount1 = Integer.parseInt(this.insuranceAmount);
			float getinsuranceAmount2 = Float.parseFloat(InsurancePrice);
			int peopleCount = getCrCountTemp + getChildCountTemp;

			getIns = getinsuranceAmount1 * getinsuranceAmount2 * peopleCount;
			insuranceTextView.setText(getIns + "元");
		}
		if (discount != "") {
			ticketpopwindow_discountLayout.setVisibility(View.VISIBLE);
			if (Float.parseFloat(discount) < 1) {// 代表打折优惠
				discountTextView.setText(Float.parseFloat(discount) * 10 + "折");
			} else {// 代金券
				discountTextView.setText(discount);
			}

		}
		backgroundAlpha(0.7f);

		// 设置popup消失后背景恢复正常
		popLeft.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

				backgroundAlpha(1.0f);
			}
		});
		// The back key closes the popup. The dismiss listener also restores full opacity.
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)) { // 如果是返回键

					popLeft.dismiss();
					backgroundAlpha(1.0f);
					return true;
				}
				return false;
			}
		});
		// 触摸外部即销毁
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((popLeft != null) && popLeft.isShowing()) {
					popLeft.dismiss();
					backgroundAlpha(1.0f);
				}

				return false;
			}
		});
	}

	/**
	 * Builds the order parameters. Passengers are listed as JSON objects: type 1 entries by their
	 * PassengerIDKey, each followed by a comma, then fixed ids P1 and P2 for children. Example:
	 * one adult with key A and one child give {"PassengerID":"A"},{"PassengerID":"P1"}. The list
	 * is wrapped as "Passengers":[...] and Base64-encoded into the Passenger parameter.
	 */
	private AjaxParams getOrdersStr() {
		int getChildCountTemp = getAdultAndChildCount(adapter).get("child");
		int getAdultCountTemp = getAdultAndChildCount(adapter).get("adult");
		int getCount = getChildCountTemp + getAdultCountTemp;
		// The first collector entry supplies the credential number and name. The electronic number
		// is the phone field as typed, which may include a contact name added by the contacts
		// pick.
		String credentialsNo = qprAdapter.list.get(0).getPassId();
		String getticketElectronicNo = qpr_telep.getText().toString().trim();
		String getticketName = qprAdapter.list.get(0).getPassName();

		String pass1 = "";
		String pass2 = "";
		for (int i = 0; i < adapter.list.size(); i++) {
			if (adapter.list.get(i).getType() == 1) {
				String pass = "{\"PassengerID\":"+"\""+adapter.list.get(i).getPassengerIDKey()+"\""+"}" + ",";
				pass1 += pass;
			}
		}
		if (getChildCountTemp == 1) {
			pass2 = "{\"PassengerID\":" + "\"" + "P1"+"\"" + "}";
		} else if (getChildCountTemp == 2) {
			pass2 = "{\"PassengerID\":" + "\"" + "P1" + "\"" + "}" + ","
					+ "{\"PassengerID\":" + "\"" + "P2" + "\"" + "}";
		}

		String passengerStr = pass1 + pass2;

		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "POST");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", this.username);
		params.put("rq", StringUtil.timeFormat(this.time));
		params.put("cc", this.cc);
		params.put("cityID", this.cityID);
		params.put("skzbm", model.getStartbm());
		params.put("zdzbm", model.getEndbm());
		params.put("amount", String.valueOf(getCount));
		params.put("getticketCredentialsType", "1");
		params.put("getticketCredentialsNo", credentialsNo);
		params.put("getticketElectronicNo", getticketElectronicNo);
		params.put("getticketpassword", "123456");// 取票人密码,统一为123456
		params.put("getticketname", getticketName);
		params.put("ofg", "T");
		params.put("discountcardno", "empty");
		// Exactly one of discountID and cardID carries a coupon. A voucher sets discountID with
		// cardID "empty"; a rate coupon sets cardID with discountID null.
		params.put("discountID", this.discountID);
		params.put("cardTypeID", "empty");
		params.put("cardID", this.cardID);
		params.put("startcity", model.getStart());
		params.put("endcity", model.getEnd());
		params.put("childamount", String.valueOf(getChildCountTemp));
		params.put("adultamount", String.valueOf(getAdultCountTemp));
		// One insurance entry per passenger, with insuranceAmount copies each.
		params.put("InsuranceCount", String.valueOf(getCount));
		params.put("InsuranceAmount", this.insuranceAmount);

		String passStr = "\"Passengers\":[" + passengerStr + "]";
		String base64String = Base64.encode(passStr);
		params.put("Passenger", base64String);
		params.put("InsurancePrice", InsurancePrice);
		return params;
	}

	// 提交订单
	public void buyTicket(View view) {
		// The checks run in order: notice accepted, then collector chosen, then passengers chosen.
		// Only then is the request sent, with one retry and a 120-second timeout.
		if (ticket_checkbox_lkxz.isChecked()) {
			if (qprAdapter == null||qprAdapter.isEmpty()) {
				ToastUtil.show(getApplicationContext(), "请选择取票人");
			} else {
				if(adapter==null||adapter.isEmpty()){
					ToastUtil.show(getApplicationContext(), "请选择乘客");
				}else{
				int getChildCountTemp = getAdultAndChildCount(adapter).get(
						"child");// 儿童数量
				int getAdultCountTemp = getAdultAndChildCount(adapter).get(
						"adult");// 成人数量
				int getCount = getChildCountTemp + getAdultCountTemp;
				// 提交订单
				FinalHttp fh = new FinalHttp();
				fh.configRequestExecutionRetryCount(1);
				fh.configTimeout(120000);
				Log.i("www", StringUrl.TicketOrderBuy);
				fh.get(StringUrl.TicketOrderBuy + "?"
						+ this.getOrdersStr().toString(),
						new AjaxCallBack<Object>() {
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								ToastUtil.show(TicketOrderActivity.this,
										"抢座失败了");
								progress.dismiss();
								Log.i("www", "fail" + errorNo + strMsg);
							}

							@Override
							public void onStart() {
								// The progress dialog is created when the request starts; both
								// onFailure and onSuccess dismiss it.
								progress = new CustomProgressDialog(
										TicketOrderActivity.this, "正在加载中",
										R.anim.frame);
								progress.show();
							}

							@Override
							public void onSuccess(Object t) {

								progress.dismiss();
								String resultValue = AnalyJson
										.getReturnValue(t.toString());
								String code = AnalyJson.getStringResult(
										t.toString(), "Code");

								// On code "0000" the return value is expected in the form "x|y".
								// The order succeeded only when both parts are "0"; then the total
								// (zje) and order number (ddh) are passed to PayActivity.
								if (code.equals("0000")) {
									String s1 = resultValue.substring(0,
											resultValue.indexOf("|"));
									String s2 = resultValue.substring(
											resultValue.indexOf("|") + 1,
											resultValue.length());
									if (s1.equals("0") && s2.equals("0")) {
										String zje = AnalyJson.getStringResult(
												t.toString(), "zje");
										String orderID = AnalyJson
												.getStringResult(t.toString(),
														"ddh");
										ToastUtil.show(
												TicketOrderActivity.this,
												"抢座成功");

										Intent intent = new Intent(
												TicketOrderActivity.this,
												PayActivity.class);

										intent.putExtra("start",
												model.getStart());
										intent.putExtra("end", model.getEnd());
										intent.putExtra("zje", zje);
										intent.putExtra("orderID", orderID);
										intent.putExtra("price", zje);
										// The full departure time is the date, the start time and
										// ":00" seconds appended.
										intent.putExtra(
												"ticketTime",
												time + model.getStart_time()
														+ ":00");
										// getCount was taken when submit was tapped, not when the
										// reply arrived.
										intent.putExtra("ticketCount", getCount
												+ "");
										intent.putExtra("icon", "ticket");

										startActivity(intent);
									} else {
										ToastUtil.show(
												TicketOrderActivity.this,
												"抢座失败");
									}

								} else if (code.equals("9001")) {// 未付款订单
									ToastUtil
											.show(TicketOrderActivity.this,
													"您有未付款订单,请到个人中心查看");
								} else if (code.equals("1005")) {
									ToastUtil.show(TicketOrderActivity.this,
											"您购买的车次距发车时间较近，已停止APP售票");
								} else {
									// For any other code, the server's own message is shown.
									String msg = AnalyJson
											.getGjReturnValue(t.toString());
									ToastUtil.show(TicketOrderActivity.this, msg);
								}

							}

						});
				}
			}
		} else {
			ToastUtil.show(getApplicationContext(), "请阅读并同意旅客须知");
		}
	}

}
