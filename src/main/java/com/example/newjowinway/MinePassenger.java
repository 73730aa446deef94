/*
 * Lists the user's saved passengers and lets the user delete one by long press or add one through
 * AddPassenger. onCreate reads the user id, then initListView sends a GET request. Its callback
 * shows a progress dialog at start, parses each passenger into passengerList and sets a new
 * ChoosePassAdapter over it. A confirmed long press calls deletPassenger, which sends a request
 * with method set to DELETE and, on code "0000", removes that row from passengerList. onRestart
 * clears the list and loads it again, so passengers added elsewhere appear on return.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.adapter.ChoosePassAdapter;
import com.example.model.PassengerModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.ToastUtil;
import com.example.widgets.AlertDialog;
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

public class MinePassenger extends FinalActivity implements View.OnClickListener{
	/**
	 * initListView appends to this list and deletPassenger removes from it by the position of the
	 * row the user pressed.
	 */
	private List<PassengerModel> passengerList=new ArrayList<PassengerModel>();
	@ViewInject(id=R.id.icon_nodate)
	private ImageView noDate_img;
	@ViewInject(id=R.id.title)
	private TextView  title;
	@ViewInject(id=R.id.person_listView)
	private ListView person_listView;
	@ViewInject(id=R.id.add)
	private TextView add;
	@ViewInject(id=R.id.addperson)
	private RelativeLayout addPerson;
	@ViewInject(id=R.id.back)
	private TextView back;
	/**
	 * Created in the list request's onStart, so it is null until the first request starts; the
	 * dismiss calls in onFailure and onSuccess rely on onStart having run first.
	 */
	private CustomProgressDialog progress;
	private ChoosePassAdapter adapter;
	private String username="";
	private Myshared myshared=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.choosepass);
		// init must run before initListView because it sets username, which the request sends.
		init();
		initListView();
	}

	private void init() {
		title.setText("常用旅客");
		myshared=new Myshared(MinePassenger.this);
		username=myshared.getString("userid", "");
		person_listView.setVisibility(View.VISIBLE);
		add.setVisibility(View.GONE);
		back.setOnClickListener(this);
		addPerson.setOnClickListener(this);
		person_listView.setOnItemLongClickListener(new DeletPassenger());
	}
	//删除常用旅客
	private void deletPassenger(final int position){
		FinalHttp fh=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "DELETE");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("username", username);
		// position indexes passengerList as it is when the dialog is confirmed; the same index is
		// removed after a successful reply.
		params.put("PassengerID", passengerList.get(position).getPassengerIDKey());
		fh.get(StringUrl.Passengers+"?"+params.toString(), new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.i("www","choosePass"+errorNo+strMsg);
					}
					@Override
					public void onSuccess(Object t) {
						String code=AnalyJson.getStringResult(t.toString(), "Code");
						// Only code "0000" counts as a deletion; otherwise the server's message is
						// shown as a toast and the list stays as it is.
						if(code.equals("0000")){
							// Removing by index shifts later rows down by one;
							// notifyDataSetChanged redraws them.
							passengerList.remove(position);
							adapter.notifyDataSetChanged();
						}else{
							String msg=AnalyJson.getGjReturnValue(t.toString());
							ToastUtil.show(getApplicationContext(), msg);
						}	
					}
				});
	}
	private void initListView(){
		FinalHttp fh=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "GET");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("username", username);
		params.put("PassengerType", "04");
		fh.get(StringUrl.Passengers+"?"+params.toString(), new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						progress.dismiss();
						Log.i("www","choosePass"+errorNo+strMsg);
					}
					@Override
					public void onStart() {
						progress = new CustomProgressDialog(MinePassenger.this, "正在加载中",R.anim.frame);
						progress.show();
					}
					@Override
					public void onSuccess(Object t) {
						progress.dismiss();
						String code=AnalyJson.getCode(t.toString());
						// Parsing needs both code "0000" and return value "0"; each failed check
						// shows its own toast text.
						if(code.equals("0000")){
							String value=AnalyJson.getReturnValue(t.toString());
							if(value.equals("0")){
								List<JSONObject> list=AnalyJson.analyJson(t.toString());
								// An empty reply leaves adapter unset, so onRestart's null check
								// skips the notify.
								if(list.isEmpty()){
									ToastUtil.show(getApplicationContext(), "您还没有添加过乘客，可在添加常用人中添加");
								}else{
									for (int i = 0; i < list.size(); i++) {
										try {
											String PassengerID=list.get(i).get("PassengerID").toString();
											String PassengerName=list.get(i).get("PassengerName").toString();
											String CredentialsNo=list.get(i).get("CredentialsNo").toString();
											String PassengerPhone=list.get(i).get("PassengerPhone").toString();
											list.get(i).get("isdefaultgetticket").toString();
											// TicketType is read as text and parsed to an int
											// before the model is built.
											int TicketType=Integer.parseInt(list.get(i).get("TicketType").toString());
											passengerList.add(new PassengerModel("", PassengerName, CredentialsNo, 
													 PassengerPhone,1.0f,TicketType,0,PassengerID));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}adapter=new ChoosePassAdapter(MinePassenger.this, passengerList);
									adapter.setIcon("h");
									person_listView.setAdapter(adapter);
								}
							}else{
								ToastUtil.show(getApplicationContext(), "网络连接异常1");
							}
						}else{
							ToastUtil.show(getApplicationContext(), "网络连接异常");
						}
					}
				});
	}
	/**
	 * 当重新回到这个界面时重新获取
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// onSuccess appends to passengerList, so it is cleared first to avoid duplicate rows.
		// The list view is told, or it would still hold rows for the emptied list.
		passengerList.clear();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		initListView();
	}
	@Override
	public void onClick(View v) {
		// The intent is used only in the addperson case.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.addperson:
			intent.setClass(this, AddPassenger.class);
			intent.putExtra("icon", "ck");
			startActivity(intent);
			break;
		default:
			break;
			
		}	
	}
	private class DeletPassenger implements AdapterView.OnItemLongClickListener{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Deletion runs only from the positive button; the negative button's listener does
			// nothing.
			new AlertDialog(MinePassenger.this).builder().setTitle("删除常用乘客")
			.setMsg("确定删除吗？").setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {//删除常用旅客
					deletPassenger(position);
				}
			}).setNegativeButton("取消",  new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
			// Returning false reports the long press as not consumed.
			return false;
		}
	}
}
