/*
 * Shows the details of one bus-ticket order and offers the actions its status allows. initView
 * reads the order ID, status flag and refund flag from the launching Intent and decides which of
 * the two buttons to show. initOrderDetial then fetches the order in the background and fills the
 * route, pickup details, price, barcode and passenger list. The same response sets price,
 * ticketTime and ticketCount, which onClick later forwards to PayActivity. The refund path asks
 * the server through refundIsValid before opening TuiPiaoActivity, and the cancel path runs
 * cancelOrder, which closes the screen on success.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.TicketOrderDdxqCcrAdapter;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketDdxqActivity extends FinalActivity implements
		View.OnClickListener {
	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.head_text)
	private TextView title;

	@ViewInject(id = R.id.ticketorder_cc)
	private TextView ticketorder_cc;
	@ViewInject(id = R.id.ticketorder_start)
	private TextView ticketorder_start;
	@ViewInject(id = R.id.ticketorder_des)
	private TextView ticketorder_des;
	@ViewInject(id = R.id.ticketorder_time)
	private TextView ticketorder_time;
	@ViewInject(id = R.id.ticketorder_date)
	private TextView ticketorder_date;
	@ViewInject(id = R.id.ticket_ddxq_but1)
	private Button but1;
	@ViewInject(id = R.id.ticket_ddxq_but2)
	private Button but2;
	@ViewInject(id = R.id.ticketorder_totalprice)
	private TextView ticketorder_totalprice;
	@ViewInject(id = R.id.ticketorder_discount)
	private TextView ticketorder_discount;
	@ViewInject(id = R.id.ticketorder_orderid)
	private TextView ticketorder_orderid;
	@ViewInject(id = R.id.tic_ddxq_ccr_listview)
	private ListView tic_ddxq_ccr_listview;
	@ViewInject(id = R.id.tic_order_jph)
	private TextView tic_order_jph;
	@ViewInject(id = R.id.tic_order_jpk)
	private TextView tic_order_jpk;
	@ViewInject(id = R.id.tic_order_qpmm)
	private TextView tic_order_qpmm;
	@ViewInject(id = R.id.tic_order_zwh)
	private TextView tic_order_zwh;
	@ViewInject(id = R.id.tic_ddxq_qpr_name)
	private TextView tic_ddxq_qpr_name;
	@ViewInject(id = R.id.tic_ddxq_qpr_id)
	private TextView tic_ddxq_qpr_id;
	@ViewInject(id = R.id.tic_ddxq_qpr_telep)
	private TextView tic_ddxq_qpr_telep;
	@ViewInject(id = R.id.ddxq_jphimg)
	private ImageView jphImage;
	@ViewInject(id = R.id.tic_ddxq_bc_inf)
	private LinearLayout tic_ddxq_bc_inf;

	/**
	 * Sent as the orderid parameter in every request and passed on to the payment and refund
	 * screens.
	 */
	private String orderID;// 订单的ID
	/**
	 * Only displayed; the refund screen later reads it back from ticketorder_orderid rather than
	 * from this field.
	 */
	private String outOrderID;//对外的订单号
	private String price;// 订单的总价格，最后支付订单的时候用
	private String fg;// 订单的标记
	/**
	 * Only the exact value "1" turns the first button into a refund button.
	 */
	private String refundbuttonfg = "";// 订单的退票标记
	private String username = "";
	private Myshared myshared = null;
	private String ticketTime;// 乘坐时间
	private String ticketCount;// 本订单的票数
	private String prefundPrice;// 计算的退票费

	boolean result = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_ticket_ddxq);
		initView();
	}

	/**
	 * 初始化数据，绑定界面控件
	 */
	private void initView() {
		title.setText("汽车票订单详情");
		myshared = new Myshared(TicketDdxqActivity.this);
		// Falls back to an empty string when no user id is stored, and that empty value is then
		// sent as the username parameter.
		username = myshared.getString("userid", "");// 获取登陆用户名
		orderID = super.getIntent().getStringExtra("orderID");
		outOrderID = super.getIntent().getStringExtra("outOrderID");
		refundbuttonfg = super.getIntent().getStringExtra("refundbuttonfg");
		ticketorder_orderid.setText(outOrderID);

		// The status text chooses the button set below; the exact matches are checked first, so a
		// status containing 已付款 is only reached after those fail.
		fg = super.getIntent().getStringExtra("fg");
		// For unpaid orders both buttons stay visible; but1 keeps the label from the layout, and
		// onClick decides what it does by reading that label.
		if (fg.equals("未付款订单")) {
			but1.setOnClickListener(this);
			but2.setOnClickListener(this);

		} else if (fg.equals("订单已取消")) {
			but2.setVisibility(View.GONE);
			but1.setVisibility(View.GONE);

		} else if (fg.contains("已付款")) {
			but2.setVisibility(View.GONE);
			tic_ddxq_bc_inf.setVisibility(View.VISIBLE);
			if (refundbuttonfg.equals("1"))// 判断是否有退票权限
			{
				but1.setText("退票");
				but1.setOnClickListener(this);
			} else
				but1.setVisibility(View.GONE);
		}

		else {
			but2.setVisibility(View.GONE);
			but1.setVisibility(View.GONE);
		}

		// The request is asynchronous, so the screen appears first and the order fields fill in
		// when the response arrives.
		initOrderDetial();// 请求网络初始化数据
		back.setOnClickListener(this);
	}

	/**
	 * 请求网络初始化数据
	 */
	private void initOrderDetial() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "GETASID");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");

		params.put("username", username);// 用户帐号
		params.put("orderid", orderID);// 订单id

		// All parameters go into a GET query string appended to the order URL.
		fh.get(StringUrl.TicketOrderBuy + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// The same response body is parsed twice: once for the order header and
						// once for the passenger rows.
						List<JSONObject> list = AnalyJson
								.analyJsonCtOrderDetail(t.toString());
						List<JSONObject> list2 = AnalyJson
								.analyJsonPassengerDetail(t.toString());
						// Stays empty if the header part is missing, and then every passenger row
						// shows the bought-insurance text, because "" is not "0".
						String ins = "";
						if (list != null && !list.isEmpty()) {
							// Only the first header object is used; a missing key throws
							// JSONException, which stops filling the later fields but keeps the
							// ones already set.
							try {
								ticketorder_cc.setText("车次" + list.get(0).get("cc").toString());
								ticketorder_start.setText(list.get(0)
										.get("startcity").toString());
								ticketorder_des.setText(list.get(0)
										.get("endcity").toString());

								String pmsj = list.get(0).get("pmsj")
										.toString();
								// The first ten characters go to the time view and everything
								// after "T" goes to the date view, so pmsj is expected to hold a
								// day part and a clock part joined by T.
								String time = pmsj.substring(0, 10);
								String date = pmsj.substring(
										pmsj.indexOf("T") + 1, pmsj.length());

								ticketorder_time.setText(time);
								ticketorder_date.setText(date);

								// The two parts are joined with no separator and passed as one
								// string to PayActivity.
								ticketTime = time + date;
								tic_ddxq_qpr_name.setText(list.get(0)
										.get("getticketname").toString());
								tic_ddxq_qpr_id.setText(list.get(0)
										.get("getticketCredentialsNo")
										.toString());
								tic_ddxq_qpr_telep.setText(list.get(0)
										.get("getticketElectronicNo")
										.toString());
								ins = list.get(0).get("Insurance").toString();

								tic_order_jph.setText(list.get(0).get("jph")
										.toString());
								list.get(0).get("originaltotal").toString();
								list.get(0).get("skz").toString();
								tic_order_jpk.setText(list.get(0).get("jpk")
										.toString());
								tic_order_qpmm.setText(list.get(0)
										.get("getticketpassword").toString());
								tic_order_zwh.setText(list.get(0)
										.get("phstring").toString());
								// Kept as the raw server string because the payment and refund
								// screens receive it unchanged.
								price = list.get(0).get("Pricetotal")
										.toString();
								ticketorder_totalprice.setText(list.get(0)
										.get("Pricetotal").toString());

								Bitmap bitmap;
								try {
									// Barcode errors are caught here, so a bad ticket number only
									// leaves the image empty and the discount line below still
									// runs.
									bitmap = CreateOneDCode(list.get(0)
											.get("jph").toString());
									jphImage.setImageBitmap(bitmap);
								} catch (WriterException e) {
									e.printStackTrace();
								}

								String discount = list.get(0).get("discount")
										.toString();
								// A value of "0" shows no discount text; for example, "5" becomes
								// "(已优惠5元)".
								if ((discount != null)
										&& (!discount.equals("0"))) {
									ticketorder_discount.setText("(已优惠"
											+ discount + "元)");
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// The passenger block is filled even when the header block failed, since
						// it has its own list and try.
						if (list2 != null && !list2.isEmpty()) {
							try {
								/**
								 * 1.设置乘车人个数（ListView高度） 2.乘车人姓名 3.乘车人身份证号 4.乘车人保险信息
								 */

								ticketCount = list2.size() + "";
								// ticketCount, set just above, is the number of passenger objects
								// as text; three passengers give "3", which PayActivity receives.
								ArrayList<Map<String, String>> listem = new ArrayList<Map<String, String>>();
								for (int i = 0; i < list2.size(); i++) {
									String name = list2.get(i)
											.get("PassengerName").toString();
									String idCard = list2.get(i)
											.get("CredentialsNo").toString();
									String insStr;
									// The insurance flag comes from the order header, so every
									// passenger row shows the same insurance text.
									if (ins.equals("0")) {
										insStr = "未购买保险";
									} else
										insStr = "已购买保险票";
									Map<String, String> map = new HashMap<String, String>();
									map.put("name", name);
									// A credential number of "0" marks a child passenger, and the
									// row shows 儿童 instead of an ID.
									if (idCard.equals("0")) {
										map.put("idCard", "儿童");
									} else {
										map.put("idCard", idCard);
									}
									map.put("insStr", insStr);
									listem.add(map);

								}

								TicketOrderDdxqCcrAdapter lis = new TicketOrderDdxqCcrAdapter(
										TicketDdxqActivity.this, listem);
								tic_ddxq_ccr_listview.setAdapter(lis);
								StringUtil.setListViewHeight(
										tic_ddxq_ccr_listview,
										TicketDdxqActivity.this);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	/**
	 * 生成条形码
	 */
	public Bitmap CreateOneDCode(String contents) throws WriterException {
		Bitmap bitmap = null;
		// The writer may return a matrix wider than the 700 requested, so the loops below use the
		// matrix size, not these constants.
		BitMatrix matrix = new MultiFormatWriter().encode(contents,
				BarcodeFormat.CODE_128, 700, 150);// 需要引入zxing包
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// A new int array is all zeros, which in ARGB_8888 is fully transparent, so only the bars
		// become opaque black and the gaps show the view behind.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					// Pixels are stored row by row; with width 700, the module at x=3, y=2 lands
					// at index 2*700+3 = 1403.
					pixels[y * width + x] = Color.BLACK;
				}
			}
		}
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The stride equals the width because the array holds exactly one row after another with
		// no padding.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * 取消订单
	 */
	private void cancelOrder() {
		// Sends the CANCEL method for this order; on success the screen closes, so the user
		// returns to the previous screen.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "CANCEL");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", username);
		params.put("orderid", orderID);
		fh.get(StringUrl.TicketOrderBuy + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// Failure is only logged; the user sees no message.
						Log.i("www", errorNo + strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						String jsonReturnValue = AnalyJson.getReturnValue(t
								.toString());
						// Keeps the text after the first "|"; for example, "abc|0" gives "0", and
						// a value with no "|" gives the whole string, because indexOf returns -1.
						String result = jsonReturnValue.substring(
								jsonReturnValue.indexOf("|") + 1,
								jsonReturnValue.length());
						// Only "0" counts as cancelled; any other result is reported with the
						// generic network message.
						if (result.equals("0")) {
							ToastUtil.show(TicketDdxqActivity.this, "订单已取消");
							finish();
						} else {
							ToastUtil.show(TicketDdxqActivity.this, "网络连接异常");
						}

						Log.i("www", jsonReturnValue);

					}
				});
	}

	/**
	 * 退票是否符合条件
	 */
	private void refundIsValid() {
		// Asks the server whether this order may be refunded online, and only then opens the
		// refund screen.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "REFUNDISVALID");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", username);
		params.put("orderid", orderID);
		Log.i("www", StringUrl.refundIsValid + "?" + params.toString());

		fh.get(StringUrl.refundIsValid + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.i("www", errorNo + strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						String jsonReturnValue = AnalyJson.getStringResult(
								t.toString(), "returnvalue");
						String returnValue2 = AnalyJson.getStringResult(
								t.toString(), "returnvalue2");
						// Saved before the check below, so the field holds the server's refund fee
						// even when the refund is refused.
						prefundPrice = AnalyJson.getStringResult(t.toString(),
								"PrefundPrice");

						// Both return values must be "0"; if either one differs, the user is sent
						// to the station instead.
						if (jsonReturnValue.equals("0")
								&& returnValue2.equals("0")) {
							Intent intent = new Intent(TicketDdxqActivity.this,
									TuiPiaoActivity.class);
							// The trip details are read back from the views, so they carry
							// whatever initOrderDetial managed to display.
							intent.putExtra("cc", ticketorder_cc.getText()
									.toString().trim());
							intent.putExtra("start", ticketorder_start
									.getText().toString().trim());
							intent.putExtra("end",
									ticketorder_des.getText().toString().trim());
							intent.putExtra("time",
									ticketorder_time.getText().toString()
											.trim());
							// The key "data" carries the date view's text; the refund screen must
							// read it under this name.
							intent.putExtra("data",
									ticketorder_date.getText().toString()
											.trim());
							intent.putExtra("orderid", orderID);
							intent.putExtra("outorderID", ticketorder_orderid.getText().toString().trim());
							intent.putExtra("prefundPrice", prefundPrice);
							intent.putExtra("price", price);
							intent.putExtra("username", username);
							startActivity(intent);
						} else {
							ToastUtil.show(TicketDdxqActivity.this,
									"本订单暂不支持网上退票，请到车站办理");
						}

					}
				});
	}

	@Override
	public void onClick(View arg0) {
		Intent intent;
		switch (arg0.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.ticket_ddxq_but1:
			// The label "退票" is only set by initView for paid orders with the refund flag, and any
			// other label makes the click do nothing.
			if (but1.getText().equals("取消订单")) {
				cancelOrder();
			} else if (but1.getText().equals("退票")) {
				refundIsValid();
			}
			break;
		case R.id.ticket_ddxq_but2:
			// price, ticketTime and ticketCount are null until initOrderDetial's response has
			// arrived, and are passed to the payment screen as they are.
			intent = new Intent();
			intent.setClass(this, PayActivity.class);
			intent.putExtra("icon", "ticket");// 标识订单类型
			intent.putExtra("orderID", orderID);
			intent.putExtra("price", price);// 订单的总价格
			intent.putExtra("start", ticketorder_start.getText());
			intent.putExtra("end", ticketorder_des.getText());
			intent.putExtra("zje", ticketorder_totalprice.getText());
			intent.putExtra("ticketTime", ticketTime);
			intent.putExtra("ticketCount", ticketCount);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
