/*
 * Shows the signed-in user's orders in three lists, one visible at a time, chosen by a radio
 * group. onCreate reads the user id from Myshared, shows a progress dialog, builds a Handler and
 * then calls getCar. getCar sends one GET request and sorts each returned order by its ordertype
 * into ctLists, cjyzLists or dzLists. Each parsed order posts message 1 to the Handler, which
 * rebuilds all three adapters over those lists and sets item clicks that open a detail screen with
 * the tapped order's ids. onRestart empties the three lists and requests them again.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.adapter.CtOrderListAdapter;
import com.example.adapter.DzOrderListAdapter;
import com.example.model.OrderModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单列表 
 * */
public class MineOrderListActivity extends FinalActivity implements 
		View.OnClickListener{

	@ViewInject(id=R.id.head_back,click="btnClick")
	TextView tv_back;
	@ViewInject(id=R.id.head_text,click="btnClick")
	TextView tv_title;
	@ViewInject(id=R.id.mine_order_list_car, click="btnClick")
	ListView lv_car;
	@ViewInject(id=R.id.mine_order_list_dz, click="btnClick")
	ListView lv_dz;
	@ViewInject(id=R.id.mine_order_list_cjyz, click="btnClick")
	ListView lv_cjyz;
	@ViewInject(id=R.id.mine_order_rg, click="btnClick")
	RadioGroup rg;
	/**
	 * The adapters wrap the lists below directly, so filling or clearing a list changes what its
	 * view shows once notifyDataSetChanged runs or a new adapter is set.
	 */
	private CtOrderListAdapter ctAdapter;
	private DzOrderListAdapter dzAdapter;
	private DzOrderListAdapter cjyzAdapter;
	/**
	 * These lists are filled only by getCar's success callback and emptied only in onRestart. The
	 * position from an item click indexes straight into the matching list, so each list must stay
	 * in step with its adapter.
	 */
	private ArrayList<OrderModel> dzLists=new ArrayList<OrderModel>();
	private ArrayList<OrderModel> ctLists=new ArrayList<OrderModel>();
	private ArrayList<OrderModel> cjyzLists=new ArrayList<OrderModel>();
	private Handler mHandler;
	private CustomProgressDialog progress;
	/**
	 * Sent as the username parameter; empty when Myshared holds no userid.
	 */
	private String username="";
	private Myshared myshared=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Views marked @ViewInject are bound during setContentView, so init, which writes to
		// tv_title and tv_back, must come after it.
		setContentView(R.layout.mine_order);
		init();
		progress = new CustomProgressDialog(this, "正在加载中",R.anim.frame);
		progress.show();
		// Created before getCar, so the request callback always finds mHandler set when it posts.
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// A new adapter is built over the same list each time this message arrives, so the
				// views show the lists as they stand when the message is handled.
				case 1:
					ctAdapter=new CtOrderListAdapter(MineOrderListActivity.this, ctLists);
					lv_car.setAdapter(ctAdapter);
					dzAdapter=new DzOrderListAdapter(MineOrderListActivity.this, dzLists);
					lv_dz.setAdapter(dzAdapter);
					cjyzAdapter=new DzOrderListAdapter(MineOrderListActivity.this, cjyzLists);
					lv_cjyz.setAdapter(cjyzAdapter);
					lv_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position,
								long arg3) {
							Intent intent=new Intent(MineOrderListActivity.this, TicketDdxqActivity.class);
							// ctLists orders pass refundbuttonfg to their detail screen, while the
							// other two lists pass orderType instead.
							intent.putExtra("orderID", ctLists.get(position).getOrderID());
							intent.putExtra("outOrderID", ctLists.get(position).getOutsideorderid());
							intent.putExtra("fg", ctLists.get(position).getFg());
							intent.putExtra("refundbuttonfg", ctLists.get(position).getRefundbuttonfg());
							startActivity(intent);
						}
					});
					lv_dz.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position,
								long arg3) {
							Intent intent=new Intent(MineOrderListActivity.this, DzDdqrActivity.class);
							intent.putExtra("orderID", dzLists.get(position).getOrderID());
							intent.putExtra("outsideorderid", dzLists.get(position).getOutsideorderid());
							intent.putExtra("fg", dzLists.get(position).getFg());
							intent.putExtra("orderType", dzLists.get(position).getOrderType());
							startActivity(intent);
						}
					});
					lv_cjyz.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position,
								long arg3) {
							Intent intent=new Intent(MineOrderListActivity.this,CjyzDdxqActivity.class);
							intent.putExtra("orderID", cjyzLists.get(position).getOrderID());
							intent.putExtra("outsideorderid", cjyzLists.get(position).getOutsideorderid());
							intent.putExtra("fg", cjyzLists.get(position).getFg());
							intent.putExtra("orderType", cjyzLists.get(position).getOrderType());
							startActivity(intent);
						}
					});
				} 
			}
		};
		setListener();
		getCar();

	}
	
	//初始化
	private void init(){
		tv_title.setText("我的订单");
		myshared=new Myshared(MineOrderListActivity.this);
		username=myshared.getString("userid", "");
		// Taps on the back view reach onClick below, which finishes the activity.
		tv_back.setOnClickListener(this);
	}
	
	//设置事件监听
	private void setListener(){
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Each known button id leaves exactly one of the three lists VISIBLE; any other id
				// changes nothing.
				switch (arg1) {
				case R.id.mine_order_rb_car:
					lv_car.setVisibility(View.VISIBLE);
					lv_dz.setVisibility(View.GONE);
					lv_cjyz.setVisibility(View.GONE);
					break;
				case R.id.mine_order_rb_dz:
					lv_car.setVisibility(View.GONE);
					lv_dz.setVisibility(View.VISIBLE);
					lv_cjyz.setVisibility(View.GONE);
					break; 
				case R.id.mine_order_rb_cjyz:
					lv_car.setVisibility(View.GONE);
					lv_dz.setVisibility(View.GONE);
					lv_cjyz.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
	}
	/**
	 * OnRestart 时重新获取数据
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// getCar appends to these lists, so without clearing them each restart would list every
		// order twice.
		dzLists.clear();
		ctLists.clear();
		cjyzLists.clear();
		// 没有订单时适配器尚未创建
		if(cjyzAdapter!=null){
			cjyzAdapter.notifyDataSetChanged();
		}
		if(dzAdapter!=null){
			dzAdapter.notifyDataSetChanged();
		}
		if(ctAdapter!=null){
			ctAdapter.notifyDataSetChanged();
		}
		getCar();
	}
	//获取数据
	private void getCar(){
		FinalHttp fh=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "GET");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		// All other parameters are fixed; only username differs between calls.
		params.put("username", username);
		fh.get(StringUrl.TicketOrderBuy+"?"+params.toString(), new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.i("www",errorNo+strMsg);
						// progress is created in onCreate before getCar runs, so it is set by the
						// time this callback fires.
						if(progress.isShowing()){
							progress.dismiss();
						}
					}
					
					@Override
					public void onSuccess(Object t) {
						String value=AnalyJson.getReturnValue(t.toString());
						// Orders are parsed only when the return value is "0"; any other value
						// just closes the dialog and leaves the lists as they were, which after
						// onRestart means empty.
						if(value.equals("0")){
							List<JSONObject> list=AnalyJson.getOrder(t.toString());
							for (int i = 0; i < list.size(); i++) {
								try {
									String orderType=list.get(i).get("ordertype").toString();
									// Orders are sorted by their ordertype text: "长途车" goes to
									// ctLists, "城际约租车" goes to cjyzLists, and every other type
									// goes to dzLists.
									if(orderType.equals("长途车")){
										String fg=list.get(i).get("fg").toString();
										String startname=list.get(i).get("startname").toString();
										String endname=list.get(i).get("endname").toString();
										String cc=list.get(i).get("cc").toString();
										String fcsj=list.get(i).get("fcsj").toString();
										// This branch reads the outer order id from the
										// "outorderid" key; the other two branches read
										// "outsideorderid".
										String outsideorderid=list.get(i).get("outorderid").toString();
										String refundbuttonfg=list.get(i).getString("refundbuttonfg");
										// cfsj is the last six characters of fcsj; for example, a
										// 14-character fcsj gives substring(8, 14). fcsj is
										// expected to be at least six characters long.
										String cfsj=fcsj.substring(fcsj.length()-6, fcsj.length());
										String orderid=list.get(i).get("orderid").toString();
										OrderModel o = new OrderModel("", cc, fcsj, startname, endname,
												cfsj, "", "", "", fg, orderid,orderType,outsideorderid);
										o.setRefundbuttonfg(refundbuttonfg);
										ctLists.add(o);
									}else if(orderType.equals("城际约租车")){
										String fg=list.get(i).get("fg").toString();
										String startname=list.get(i).get("startname").toString();
										String endname=list.get(i).get("endname").toString();
										String cc=list.get(i).get("cc").toString();
										String fcsj=list.get(i).get("fcsj").toString();
										list.get(i).get("outorderid").toString();
										String refundbuttonfg=list.get(i).getString("refundbuttonfg");
										String orderid=list.get(i).get("orderid").toString();
										String outsideorderid=list.get(i).get("outsideorderid").toString();
										OrderModel o = new OrderModel("", cc, fcsj, startname, endname,
												"", "", "", "", fg, orderid,orderType,outsideorderid);
										o.setRefundbuttonfg(refundbuttonfg);
										cjyzLists.add(o);
									}else{
										String fg=list.get(i).get("fg").toString();
										String startname=list.get(i).get("startname").toString();
										String endname=list.get(i).get("endname").toString();
										String cc=list.get(i).get("cc").toString();
										String outsideorderid=list.get(i).get("outsideorderid").toString();
										String fcsj=list.get(i).get("fcsj").toString();
										String orderid=list.get(i).get("orderid").toString();
										// For these orders, fcsj fills both the slot that ct
										// orders give fcsj and the slot they give cfsj, and no
										// refundbuttonfg is set.
										dzLists.add(new OrderModel("", cc, fcsj, startname, endname, 
												fcsj, "", "", "", fg, orderid,orderType,outsideorderid));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// This runs inside the loop, once for each order, including orders
								// that threw. An empty order list therefore sends no message and
								// leaves the adapters null.
								mHandler.sendEmptyMessage(1);
							}
						}
						if(progress.isShowing()){
							progress.dismiss(); 
						}
					}
				});
		
	}
	
	@Override
	public void onClick(View v) {
		// Only head_back is handled.
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break; 
		}
		
	}
}
