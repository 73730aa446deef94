/*
 * Shows the details of one custom order, either a bus order or a school-bus order as chosen by the
 * "orderType" extra. The details are loaded asynchronously from one of two endpoints and the
 * TextViews are filled from the first parsed JSON object. The "fg" extra controls the pay and
 * cancel buttons: any value other than "未付款订单" hides both. orderPay forwards orderID and the
 * displayed price to PayActivity; for bus orders it also forwards the stops and day count captured
 * by the detail load. orderCancel calls the matching cancel endpoint with orderID and closes the
 * screen when the return value is "0".
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class DzDdqrActivity extends FinalActivity{

	@ViewInject(click = "btnClick", id = R.id.head_back)
	TextView tv_back;
	@ViewInject(click="btnClick", id=R.id.head_text)
	TextView tv_title;
	// 车次
	@ViewInject(click = "btnClick", id = R.id.mine_order_dz_item_tv_tv_bus_number)
	TextView cc;
	// 出发时间
	@ViewInject(click = "btnClick", id = R.id.order_deptime)
	TextView sctime;
	// 回程时间
	@ViewInject(click = "btnClick", id = R.id.order_deptime2)
	TextView xctime;
	// 出发地点
	@ViewInject(click = "btnClick", id = R.id.mine_order_dz_item_tv_start_station)
	TextView start_station;
	// 始发站
	@ViewInject(click = "btnClick", id = R.id.order_startname)
	TextView sczd;
	// 终点
	@ViewInject(click = "btnClick", id = R.id.mine_order_dz_item_tv_end_station)
	TextView end_station;
	// 运行时间
	@ViewInject(click = "btnClick", id = R.id.order_yxsj)
	TextView yxsj;
	// 订购天数
	@ViewInject(click = "btnClick", id = R.id.order_dgts)
	TextView dgts;
	// 原价
	@ViewInject(click = "btnClick", id = R.id.order_yj)
	TextView yj;
	// 实付价格
	@ViewInject(click = "btnClick", id = R.id.order_yhj)
	TextView sfj;
	@ViewInject(click = "btnClick", id = R.id.mine_order_dz_item_tv_start_time)
	TextView start_time;
	@ViewInject(click = "btnClick", id = R.id.order_pay)
	Button order_pay;
	
	@ViewInject(click = "btnClick", id = R.id.order_cancel)
	Button order_cancel;
	
	@ViewInject(click = "btnClick", id = R.id.layout_dgts)
	LinearLayout layout_dgts;
	
	@ViewInject(click = "btnClick", id = R.id.layout_dgrq)
	LinearLayout layout_dgrq;
	@ViewInject(click="btnClick", id=R.id.order_dg_dates)
	TextView order_dg_dates;
	private Handler mHandler = null;
	/**
	 * Used as the orderid of the detail requests, while orderID is what payment and cancellation
	 * send.
	 */
	private String outsideorderid = "";
	private String username = "";
	private String orderID;
	private String fg;
	private String orderType;
	private Myshared myshared = null;
	/**
	 * Holds the parsed detail response; only element 0 is ever read.
	 */
	List<JSONObject> list = null;
	/**
	 * lineStart, lineEnd and dzDays are set only by the bus detail response, so they stay null for
	 * school-bus orders and until that response is parsed.
	 */
	private String lineStart; //上车站点
	private String lineEnd;   //下车站点
	private String dzDays;    //出行天数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_mine_order_dz_ddqr);
		
		init();
	}

	private void init() {
		tv_title.setText("定制服务订单详情");
		// fg and orderType are dereferenced with equals/contains below, so the caller must supply
		// both extras.
		orderID = super.getIntent().getStringExtra("orderID");//订单ID
		fg = super.getIntent().getStringExtra("fg");
		orderType = super.getIntent().getStringExtra("orderType");
		outsideorderid = super.getIntent().getStringExtra("outsideorderid");
		myshared = new Myshared(this);
		username = myshared.getString("userid", "");
		// Every inner branch hides both buttons, so pay and cancel stay visible only when fg is
		// exactly "未付款订单".
		if(!fg.equals("未付款订单")){
			if(fg.contains("订单已取消")){
				order_pay.setVisibility(View.GONE);
				order_cancel.setVisibility(View.GONE);
			}else if(fg.contains("已付款")){
				order_pay.setVisibility(View.GONE);
				order_cancel.setVisibility(View.GONE);
			}else if(fg.equals("超时无效")){
				order_pay.setVisibility(View.GONE);
				order_cancel.setVisibility(View.GONE);
			}else {
				order_pay.setVisibility(View.GONE);
				order_cancel.setVisibility(View.GONE);
			}
		}
		// School-bus orders hide the day-count and date rows because initViewDdxc does not fill
		// them.
		if(orderType.equals("定制校车")){
			layout_dgts.setVisibility(View.GONE);
			layout_dgrq.setVisibility(View.GONE);
			initViewDdxc();
		}else {
			//定制订单
			initViewDdgj();
		}
		tv_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	//定制公交订单详情 接口
	private void initViewDdgj(){
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// Apart from username and orderid, every query parameter is a constant value.
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", username);
		params.put("orderid", outsideorderid);
		Log.i("www", StringUrl.OrderDzgjDetial + "?" + params.toString());
		// params.toString() yields the encoded query string, appended after "?" to form a GET URL.
		fh.get(StringUrl.OrderDzgjDetial + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// On failure the screen closes after the toast, since it has no details to
						// show.
						Log.i("www", errorNo + strMsg);
						ToastUtil.show(DzDdqrActivity.this, "加载失败");
						finish();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						list = AnalyJson.analyDzOrderDetial(t.toString());
						// An empty list leaves the layout's default texts in place.
						if(!list.isEmpty()){
							try {
								String Ordertype = list.get(0).getString("Ordertype");
								// get() throws JSONException for a missing key, caught below;
								// views set before that key keep their new text and the later ones
								// are left unchanged.
								cc.setText(list.get(0).get("lineid").toString());
								String sctimes = list.get(0).get("Deptime").toString();
								sctime.setText(sctimes);
								String sctimes2 =  list.get(0).get("Deptime2").toString();
								start_station.setText(list.get(0).get("v_sid1").toString());
								sczd.setText(list.get(0).get("v_sid1").toString());
								// Stored for orderPay, which sends these as the route and day
								// count.
								lineStart = list.get(0).get("v_sid1").toString();
								lineEnd = list.get(0).get("v_sid2").toString();
								dzDays = list.get(0).get("dayscount").toString();
								end_station.setText(list.get(0).get("v_sid2").toString());
								// The runtime is shown in minutes, e.g. "45" is displayed as "约 45
								// 分钟".
								yxsj.setText("约 "+list.get(0).get("runtime").toString()+" 分钟");
								// e.g. a dayscount of "5" is displayed as "5 天".
								dgts.setText(list.get(0).get("dayscount").toString()+" 天");
								yj.setText(list.get(0).get("originaltotal").toString());
								sfj.setText(list.get(0).get("Pricetotal").toString());
								order_dg_dates.setText(list.get(0).get("daystr").toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
					}

				});
				
	}
	
	//定制校车订单详情 接口
	private void initViewDdxc(){
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", username);
		params.put("orderid", outsideorderid);
		fh.get(StringUrl.OrderDzxcDetial + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.i("www", errorNo + strMsg);
						ToastUtil.show(DzDdqrActivity.this, "加载失败");
						finish();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						list = AnalyJson.analyDzOrderDetial(t.toString());
							try {
								if(!list.isEmpty()){
									String Ordertype = list.get(0).getString("Ordertype");
									cc.setText(list.get(0).get("lineid").toString());
									String sctimes = list.get(0).get("Deptime").toString();
									sctime.setText(sctimes);
									// School-bus responses use site_name as the boarding stop and
									// school_name as the destination instead of v_sid1/v_sid2.
									start_station.setText(list.get(0).get("site_name").toString());
									sczd.setText(list.get(0).get("site_name").toString());
									end_station.setText(list.get(0).get("school_name").toString());
									yxsj.setText("约"+list.get(0).get("runtime").toString()+" 分钟");
									yj.setText(list.get(0).get("originaltotal").toString());
									sfj.setText(list.get(0).get("Pricetotal").toString());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}

				});
				
	}
	public void orderPay(View v){
		Intent intent = new Intent(this, PayActivity.class);
		intent.putExtra("orderID", orderID);
		// The price is taken from the displayed text, so it is whatever the detail response wrote
		// into sfj, or the layout default if no response has arrived yet.
		intent.putExtra("price", sfj.getText());
		if(orderType.equals("定制校车")){
			//定制校车订单
			intent.putExtra("icon", "dzxc");
			intent.putExtra("detail", "");
		}else{
			//定制订单
			intent.putExtra("icon", "dz");
			// The route is the two stop names joined by a space, e.g. "Station A" and "Station B"
			// become "Station A Station B".
			intent.putExtra("dzPlace", lineStart+" "+lineEnd);
			intent.putExtra("dzDays", dzDays);
		}
		startActivity(intent);
	}
	public void orderCancel(View v){
		//取消订单
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "GET");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", username);
		// Cancellation sends orderID, whereas the detail requests send outsideorderid.
		params.put("orderid", orderID);
		String url;
		if(orderType.equals("定制校车")){
			url = StringUrl.DzxcOrderCancel;
		}else {
			url = StringUrl.DzgjOrderCancel;
		}
		fh.get(url + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A failure is only logged; no toast is shown and the screen stays open.
						Log.i("www", errorNo + strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						// A return value of "0" means the cancel succeeded; any other value shows
						// a network-error toast and keeps the screen open.
						if(AnalyJson.getReturnValue(t.toString()).equals("0")){
							ToastUtil.show(DzDdqrActivity.this,"订单已取消");
							finish();
						}else{
							ToastUtil.show(DzDdqrActivity.this, "网络连接异常");
						}
					}

				});
		
	}

}
