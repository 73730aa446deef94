/*
 * Lets the user pick a coupon or discount card for an order and returns the choice to the calling
 * screen. onCreate reads the user, city, trip, service type and order price from the Intent, then
 * checkDiscount asks the server for coupons and cards. It merges both into adapterListQuan and
 * shows them in the list. Picking a row, tapping the back view or pressing the back key each
 * finish with result code 24 and a "youhui" extra: the chosen row's map, or an empty HashMap when
 * nothing was picked.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.YouHuiAdapter;
import com.example.utils.AnalyJson;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import java.io.Serializable;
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

public class TicketOrderYouhui extends FinalActivity {
	@ViewInject(id = R.id.youhui)
	private ListView youhuiList;
	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.head_back)
	private TextView back;
	YouHuiAdapter quanAdapter;

	private String cityID;// 城市ID
	private String cc;// 车次
	private String username;
	private String type;// 用于确定服务类型ID
	private String ServiceTypeID = "";
	/**
	 * Overwritten in onCreate by the caller's price; it is used to filter coupons and is also
	 * handed to the adapter.
	 */
	private float orderPrice = 5;

	/**
	 * Filled once per response with coupons first and then cards; the click handler looks up the
	 * tapped row here by its position.
	 */
	List<Map<String, String>> adapterListQuan = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_youhui_kj);
		title.setText("优惠红包");

		Intent intent2 = super.getIntent();
		username = intent2.getStringExtra("username");
		cityID = intent2.getStringExtra("cityID");
		cc = intent2.getStringExtra("cc");
		type = intent2.getStringExtra("type");
		ServiceTypeID = intent2.getStringExtra("ServiceTypeID");
		// The price arrives as text, for example "12.5", and is parsed to a float before any
		// coupon is compared with it.
		orderPrice = Float.parseFloat(intent2.getStringExtra("orderPrice"));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// An empty map tells the caller that no discount was chosen.
				intent.putExtra("youhui", new HashMap());// 传一个空的过去
				TicketOrderYouhui.this.setResult(24, intent);
				TicketOrderYouhui.this.finish();
			}
		});

		checkDiscount(cityID, cc);// 请求优惠券优惠卡
	}

	private void checkDiscount(String cityID, String cc) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");

		params.put("cityID", cityID);
		params.put("username", username);//用户名
		params.put("cc", cc);
		// The order type picks the service code: dzgj gives 01, ticket gives 04 and dzxc gives 02;
		// any other type sends no ServiceTypeID parameter at all.
		if (type.equals("dzgj"))
			params.put("ServiceTypeID", "01");
		else if (type.equals("ticket"))
			params.put("ServiceTypeID", "04");
		else if (type.equals("dzxc"))
			params.put("ServiceTypeID", "02");

		Log.i("www", StringUrl.Discounts + "?" + params.toString());
		fh.get(StringUrl.Discounts + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						List<JSONObject> listQuan = AnalyJson.getYouHuiQuan(t
								.toString());// 优惠券的集合
						List<JSONObject> listKa = AnalyJson.getYouHuiKa(t
								.toString());// 优惠卡的集合
						// The message is shown, but the code still continues and sets an empty
						// adapter.
						if (listQuan.isEmpty() && listKa.isEmpty())
							ToastUtil.show(TicketOrderYouhui.this,
									"暂无可用的优惠券或优惠卡");

						if ((!listQuan.isEmpty()) && (listQuan != null)) {
							for (int i = 0; i < listQuan.size(); i++) {

								try {
									String discountID = listQuan.get(i)
											.getString("discountID");
									String usedate = listQuan.get(i).getString(
											"usedate");
									String discount = listQuan.get(i)
											.getString("discount");
									Map<String, String> map = new HashMap<String, String>();
									// Only coupons strictly cheaper than the order are kept; with
									// orderPrice 5, a coupon of 3 is listed and one of 5 is
									// dropped.
									if (Float.parseFloat(discount) < orderPrice) {
										map.put("discountcardno", discountID);
										map.put("useInRange", usedate);
										map.put("discountParameter", discount);
										// Coupons get the fixed card type "0000" and card-style
										// key names, so coupon and card rows share one map layout.
										map.put("cardTypeID", "0000");
										adapterListQuan.add(map);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						if ((!listKa.isEmpty()) && (listKa != null)) {
							for (int i = 0; i < listKa.size(); i++) {
								try {
									String discountcardno = listKa.get(i)
											.getString("discountcardno");
									String useInRange = listKa.get(i)
											.getString("useInRange");
									String discountParameter = listKa.get(i)
											.getString("discountParameter");
									String cardTypeID = listKa.get(i)
											.getString("cardTypeID");
									Map<String, String> map = new HashMap<String, String>();
									// Cards are copied with their own type and no price check, so
									// every card returned is listed.
									map.put("discountcardno", discountcardno);
									map.put("useInRange", useInRange);
									map.put("discountParameter",
											discountParameter);
									map.put("cardTypeID", cardTypeID);
									adapterListQuan.add(map);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						// The adapter also gets orderPrice, so each row can be shown against the
						// order amount.
						quanAdapter = new YouHuiAdapter(TicketOrderYouhui.this,
								adapterListQuan, orderPrice);
						youhuiList.setAdapter(quanAdapter);
						StringUtil.setListViewHeight(youhuiList,
								TicketOrderYouhui.this);

						youhuiList
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
										Intent intent = new Intent();
										// arg2 is the tapped row position, used directly as an
										// index into adapterListQuan; the HashMap is Serializable,
										// so it can travel as an Intent extra.
										intent.putExtra(
												"youhui",
												(Serializable) adapterListQuan
														.get(arg2));
										TicketOrderYouhui.this.setResult(24,
												intent);
										TicketOrderYouhui.this.finish();
									}
								});
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key event counts, ignoring auto-repeat; super.onKeyDown still runs
		// afterwards with the result already set.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("youhui", new HashMap());
			TicketOrderYouhui.this.setResult(24, intent);
			TicketOrderYouhui.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
