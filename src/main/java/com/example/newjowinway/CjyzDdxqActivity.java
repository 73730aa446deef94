/*
 * Shows one intercity booking's details and, for an unpaid order, lets the user pay for it or
 * cancel it. init reads the order keys and a flag from the Intent and the user id from Myshared.
 * It hides both action buttons unless fg equals "未付款订单", then loads the detail. The detail request
 * is keyed by outsideorderid, while cancelling and paying use orderID. pay reads the start, end,
 * count and discounted price back from the views that the detail reply filled.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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

/**
 * 城际约专车我的订单详情
 */
public class CjyzDdxqActivity extends FinalActivity implements View.OnClickListener{

	@ViewInject(click="btnClick",id=R.id.head_back)
	TextView tv_back;
	@ViewInject(click="btnClick",id=R.id.head_text)
	TextView tv_title;
	
	@ViewInject(id=R.id.order_pay)
	private Button order_pay;//立即支付
	@ViewInject(id=R.id.order_cancel)
	private Button order_cancel;//取消订单
	
	@ViewInject(id=R.id.order_yj)
	private TextView order_yj;//原价
	@ViewInject(id=R.id.order_yhj)
	private TextView order_yhj;//优惠价
	
	@ViewInject(id=R.id.mine_order_cjyz_cc)
	private TextView mine_order_cjyz_cc;//班次号
	@ViewInject(id=R.id.cjyz_order_deptime)
	private TextView cjyz_order_deptime;//出发时间
	@ViewInject(id=R.id.cjyz_order_yxsj)
	private TextView cjyz_order_yxsj;//运行时间
	
	@ViewInject(id=R.id.mine_order_cjyz_start_station)
	private TextView mine_order_cjyz_start_station;
	@ViewInject(id=R.id.cjyz_order_startname)
	private TextView cjyz_order_startname;//出发地
	@ViewInject(id=R.id.mine_order_cjyz_end_station)
	private TextView mine_order_cjyz_end_station;
	@ViewInject(id=R.id.cjyz_order_endname)
	private TextView cjyz_order_endname;//目的地
	
	@ViewInject(id=R.id.cjyz_order_pass_amount)
	private TextView cjyz_order_pass_amount;//乘车人数
	
	
	/**
	 * orderID is used by cancel and pay, and outsideorderid by the detail query; fg decides
	 * whether the pay and cancel buttons show.
	 */
	private String orderID;
	private String orderType;
	private String fg;
	private String outsideorderid = "";
	
	private String username = "";
	private Myshared myshared = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_mine_order_cjyz_ddxq);
		init();
	}
	
	private void init() {
		tv_title.setText("城际约租");
		orderID =getIntent().getStringExtra("orderID");
		fg = getIntent().getStringExtra("fg");
		orderType = getIntent().getStringExtra("orderType");
		outsideorderid = getIntent().getStringExtra("outsideorderid");
		
		myshared = new Myshared(CjyzDdxqActivity.this);
		username = myshared.getString("userid", "");
		
		// Any flag other than "未付款订单" hides pay and cancel, leaving the screen read-only.
		if(!fg.equals("未付款订单")){
			order_pay.setVisibility(View.GONE);
			order_cancel.setVisibility(View.GONE);
		}
		initOrderDetail();
		tv_back.setOnClickListener(this);
		order_pay.setOnClickListener(this);//支付
		order_cancel.setOnClickListener(this);//取消订单
	}

	private void initOrderDetail() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount","123");           
		params.put("method","123");
		params.put("v","123");
		params.put("refid","123");
		params.put("secretkey","123");
		params.put("timestamp","585624");   
		params.put("username",username);                
		params.put("orderid",outsideorderid);  
		params.put("cityshortname","青岛");
		fh.get(StringUrl.CjyzOrderDetail+"?"+params.toString(), new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				// Rows come from the "Table" array of the reply; an empty list leaves every view
				// at its layout default.
				List<JSONObject> lists = AnalyJson.getJsonList(t.toString(), "Table");
				if(!lists.isEmpty()){
					// Each row overwrites the same views, so when there are several rows, the last
					// one's values remain.
					for(int i = 0;i<lists.size();i++){
						try {
							// The value is discarded, but getString throws JSONException when the
							// key is missing. Such a row is then skipped before any of its views
							// are set.
							lists.get(i).getString("Ordertype");
							String Banci = lists.get(i).getString("xlbh");
							String Departtime = lists.get(i).getString("pmsj");
							String Orgname = lists.get(i).getString("qdzmc");
							String Desname = lists.get(i).getString("zdzmc");
							String Startname = lists.get(i).getString("sk_sid1");
							String Endname = lists.get(i).getString("xk_sid2");
							String Runtime = lists.get(i).getString("runtime");
							String Ticketcount = lists.get(i).getString("amount");
							String yuanjia = lists.get(i).getString("originaltotal");
							String yhj = lists.get(i).getString("Pricetotal");
							mine_order_cjyz_cc.setText(Banci);
							mine_order_cjyz_start_station.setText(Orgname);
							mine_order_cjyz_end_station.setText(Desname);
							cjyz_order_startname.setText(Startname);
							cjyz_order_endname.setText(Endname);
							cjyz_order_deptime.setText(Departtime);
							// The run time is shown in minutes; for example, "45" displays as "45
							// 分钟".
							cjyz_order_yxsj.setText(Runtime+" 分钟");
							cjyz_order_pass_amount.setText(Ticketcount);
							order_yj.setText(yuanjia);
							order_yhj.setText(yhj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A failed load only logs the error, and the views keep their defaults.
				Log.i("www", errorNo+strMsg);
			}
		});
		
	}
	/**
	 * 取消订单
	 */
	private void cancelOrder(){
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount","123");           
		params.put("method","123");
		params.put("v","123");
		params.put("refid","123");
		params.put("secretkey","123");
		params.put("timestamp","585624");   
		params.put("username", username);//userid           
		params.put("orderid",orderID);    
		params.put("cityshortname","青岛");
		fh.get(StringUrl.CjyzOrderCancel+"?"+params.toString(), new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				String resultCode = AnalyJson.getCode(t.toString());
				// A "0000" code closes the screen after the toast; any other code keeps it open
				// with a failure message.
				if(resultCode.equals("0000")){
					ToastUtil.show(CjyzDdxqActivity.this, "取消成功");
					finish();
				}else{
					ToastUtil.show(CjyzDdxqActivity.this, "取消失败");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A failed request only logs; no toast tells the user that cancelling did not go
				// through.
				Log.i("www", errorNo+strMsg);
			}
		});
	}
	
	private void pay(){
		Intent intent = new Intent(CjyzDdxqActivity.this,PayActivity.class);
		intent.putExtra("start", mine_order_cjyz_start_station.getText().toString().trim());
		intent.putExtra("end", mine_order_cjyz_end_station.getText().toString().trim());
		// The count is parsed back to an int from the text that the detail reply put in the view.
		// This matches the int extra that the booking screen sends to PayActivity.
		intent.putExtra("amount", Integer.parseInt(cjyz_order_pass_amount.getText().toString().trim()));
		// zje gets the discounted total as shown, not the original price.
		intent.putExtra("zje",order_yhj.getText());
		intent.putExtra("orderID",orderID);
		intent.putExtra("icon", "cjyz");
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.head_back:
			finish();
			break;
		case R.id.order_pay://立即支付
			pay();
			break;
		case R.id.order_cancel:
			cancelOrder();
			break;
		}
	}
}
