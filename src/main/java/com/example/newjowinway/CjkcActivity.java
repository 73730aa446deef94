/*
 * Lets the user pick a departure station, an arrival station and a travel date, then opens the
 * result screen. Tapping the start or end row fetches a station list over HTTP into timeList or
 * endList. The success callback posts message 1 or 2 to myHandler, which opens a grid dialog.
 * Picking an item stores the station code in qdzbm or zdzbm. The date row opens CalendarActivity
 * for a result that fills the date and xlbh. The check button needs all three fields filled and a
 * stored login flag before it starts CjkcCheckBaoPinActivity.
 */
package com.example.newjowinway;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.adapter.CityGridAdapter;
import com.example.model.TimeModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.ToastUtil;
import com.example.widgets.MyGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class CjkcActivity extends FinalActivity implements View.OnClickListener{
	@ViewInject(id = R.id.cjkc_start)
	private LinearLayout startLayout;
	@ViewInject(id = R.id.cjkc_end)
	private LinearLayout cjkc_end;
	@ViewInject(id = R.id.cjkc_date)
	private LinearLayout cjkc_date;
	@ViewInject(id = R.id.cjkc_check)
	private TextView cjkc_check;
	
	@ViewInject(id = R.id.cjkc_text_start)
	private TextView cjkc_text_start;
	@ViewInject(id = R.id.cjkc_text_end)
	private TextView cjkc_text_end;
	@ViewInject(id = R.id.cjkc_text_date)
	private TextView cjkc_text_date;
	
	private ArrayList<TimeModel> timeList = new ArrayList<TimeModel>();//出发地城市list
	private ArrayList<TimeModel> endList = new ArrayList<TimeModel>();//到达地城市list
    /**
     * Selected grid index shared by both dialogs: it is passed to each new adapter and updated on
     * any item click, so a pick in one list sets the starting highlight of the next dialog of
     * either kind.
     */
    private int startInt = 0;
	private Dialog dialog;
	private CityGridAdapter moretimeAdapter;
	/**
	 * Comes only from the calendar result (result code 20) and is passed on to the query screen.
	 */
	private String xlbh;
	private String start;//出发地点
	private String end;  //到达地点
	/**
	 * Set when a departure item is picked; it is the parameter that lets initEnd ask for arrival
	 * stations.
	 */
	private String qdzbm;//起点站编码
	private String zdzbm;//终点站编码l_id
	private String date; //乘车日期
	//用于接受网络返回数据的处理器
	private Handler myHandler;
	private String city;
	private String isLoginState; //是否登录 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.cjkc_activity);
		init();
		// Created in onCreate, so messages are handled on the thread running onCreate; the HTTP
		// callbacks only post what or kind of list and leave the dialog to this handler.
		myHandler = new Handler(){
			public void handleMessage(Message msg) {//处理根据网络请求去改变ui数据的问题
				switch(msg.what){
				case 1:
					
					showTimeChooseDialog(1);
					break;
				case 2:
					showTimeChooseDialog(2);
					break;
				}
			};
		};
	}
	private void init(){
		startLayout.setOnClickListener(this);
		cjkc_end.setOnClickListener(this);
		cjkc_date.setOnClickListener(this);
		cjkc_check.setOnClickListener(this);
		
		
	}
	//http请求出发地
	private void initStart(){
		 // 1,实例化FinalHttp对象
		 FinalHttp fh = new FinalHttp();
		 // 2,通过AjaxParams设置各种参数
		 AjaxParams params = new AjaxParams();
		 params.put("meraccount","123");
		 params.put("method","123");
		 params.put("timestamp","585624");
		 params.put("v","123");
		 params.put("refid","123");
		 params.put("secretkey", "123");
		 // city is filled by getValue, which onClick always runs before this request.
		 params.put("cityshortname", city);
		 Log.i("www", StringUrl.CjyzStartCity+"?"+params.toString());
		 fh.get(StringUrl.CjyzStartCity+"?"+params.toString(), new AjaxCallBack<Object>() {
	   	    @Override
	   	    public void onFailure(Throwable t, int errorNo, String strMsg) {
	   	    	Log.i("www", ""+errorNo+strMsg);
	   	    	ToastUtil.show(CjkcActivity.this, "网络连接异常");
	   	    }
	   	    @Override
    	    public void onSuccess(Object t) {
    	    	// Each parsed object becomes one TimeModel of trimmed code and name; an object
    	    	// missing either key makes getString throw, and that entry alone is skipped.
    	    	List<JSONObject> lists = AnalyJson.analyJson(t.toString());
    	    	for(int i=0;i<lists.size();i++){
    	    		try {
						TimeModel m = new TimeModel(lists.get(i).getString("qdzbm").trim(),lists.get(i).getString("qdzmc").trim());
	    	    		timeList.add(m);
    	    			
    	    			
					} catch (Exception e) {
						e.printStackTrace();
					}
	    	    	
    	    	}
    	    	// Sent even when no entry was added, so the dialog step can show the "not served"
    	    	// toast for an empty list.
    	    	myHandler.sendEmptyMessage(1);
    	 }      	            
		});	
	}
	private void initEnd(){
		 // 1,实例化FinalHttp对象
		 FinalHttp fh = new FinalHttp();
		 // 2,通过AjaxParams设置各种参数
		 AjaxParams params = new AjaxParams();
		 params.put("meraccount","123");
		 params.put("method","123");
		 params.put("timestamp","585624");
		 params.put("v","123");
		 params.put("refid","123");
		 params.put("secretkey", "123");
		 // Filters arrival stations by the chosen departure code.
		 params.put("qdzbm", qdzbm);
		 params.put("cityshortname", city);
		 Log.i("www",StringUrl.CjyzEndCity+"?"+params.toString());
		 fh.get(StringUrl.CjyzEndCity+"?"+params.toString(), new AjaxCallBack<Object>() {
	   	    @Override
	   	    public void onFailure(Throwable t, int errorNo, String strMsg) {
	   	    	Log.i("www", ""+errorNo+strMsg);
	   	    	ToastUtil.show(CjkcActivity.this, "网络连接异常");
	   	    }
	   	    @Override
  	    public void onSuccess(Object t) {
  	    	List<JSONObject> lists = AnalyJson.analyJson(t.toString());
  	    	for(int i=0;i<lists.size();i++){
  	    		try {
						TimeModel m = new TimeModel(lists.get(i).getString("zdzbm").trim(),lists.get(i).getString("zdzmc").trim());
  	    	    		endList.add(m);
  	    			
  	    			
					} catch (Exception e) {
						e.printStackTrace();
					}
  	    	    	
  	    	}
  	    	myHandler.sendEmptyMessage(2);
  	 }      	            
		});	
	}
	
	/**
	 * type 1 shows timeList and type 2 shows endList; an empty list shows a toast and no dialog.
	 */
	private void showTimeChooseDialog(final int type) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_time_choose, null);
		MyGridView gv = (MyGridView) view
				.findViewById(R.id.dialog_time_choose_grid);
		if(type==1){
			if(timeList.isEmpty()){
				ToastUtil.show(this, "当前城市暂未接入服务");
			}
			else{
				moretimeAdapter = new CityGridAdapter(this, timeList,startInt);
				gv.setAdapter(moretimeAdapter);
				dialog = new Dialog(this, R.style.mydialogstyle);
				dialog.setContentView(view);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		}
		else if(type==2){
			if(endList.isEmpty()){
				ToastUtil.show(this, "当前城市暂未接入服务");
			}
			else{
				moretimeAdapter = new CityGridAdapter(this, endList,startInt);
				gv.setAdapter(moretimeAdapter);
				dialog = new Dialog(this, R.style.mydialogstyle);
				dialog.setContentView(view);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		}
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter index and startInt are updated together so the tapped cell stays
				// highlighted when the grid redraws.
				moretimeAdapter.setIndex(position);
				startInt = position;
				moretimeAdapter.notifyDataSetChanged();
				// getDeptime supplies the shown name and getL_id the station code sent in later
				// requests.
				TimeModel entity = (TimeModel) parent.getAdapter().getItem(position);
				if(1 == type){
					cjkc_text_start.setText(entity.getDeptime());
					qdzbm = entity.getL_id();
					// A new departure invalidates the arrival and date picked for the old one, so
					// both fields are blanked; onClick then treats them as unset.
					cjkc_text_end.setText("");
					cjkc_text_date.setText("");
				}
				else if(2 == type){
					cjkc_text_end.setText(entity.getDeptime());
					zdzbm  = entity.getL_id();
				}
				// Guards the dismiss so a second fast tap after the dialog closed does nothing.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}
	/**
	 * Reads the three fields into start, end and date, and reads city from the parent activity's
	 * location view, so every branch of onClick sees current values.
	 */
	private void getValue(){
		start = cjkc_text_start.getText().toString().trim();
		end   = cjkc_text_end.getText().toString().trim();
		date  = cjkc_text_date.getText().toString().trim();
		TextView t = (TextView) super.getParent().findViewById(R.id.main_location);
		city = t.getText().toString();
		// The city suffix 市 is cut off, so 青岛市 becomes 青岛 and 石家庄市 becomes 石家庄.
		if(city.contains("市")){
			// lastIndexOf cuts at the final 市, so any text after it is dropped as well.
			city = city.substring(0,city.lastIndexOf("市"));
		}
	}
	@Override
	public void onClick(View view) {
		getValue();
		switch(view.getId()){
		case R.id.cjkc_start:
			// The list is cleared before refetching because onSuccess appends; without this, a
			// second tap would show every station twice. The adapter holding the list is told of
			// the change.
			if(!timeList.isEmpty()){
				timeList.clear();
				moretimeAdapter.notifyDataSetChanged();
				
			}
			initStart();
			
			break;
		case R.id.cjkc_end:
			// The arrival request depends on a chosen departure, tested through the departure text
			// rather than qdzbm.
			if(start.equals("")){
				ToastUtil.show(this, "请选择出发城市");
			}else{
				if(!endList.isEmpty()){
					endList.clear();
					moretimeAdapter.notifyDataSetChanged();
				}
				initEnd();
			}
			break;
		case R.id.cjkc_date:
			if(start.equals("")){
				ToastUtil.show(this, "请选择出发城市");
			}
			else if(end.equals("")){
				ToastUtil.show(this, "请选择到达城市");
			}
			else{
				// Request code 10 is matched in onActivityResult; the calendar receives the city
				// and both station codes.
				Intent intent = new Intent(this,CalendarActivity.class);
				intent.putExtra("cityId", city);
				intent.putExtra("qdzbm", qdzbm);
				intent.putExtra("zdzbm", zdzbm);
				intent.putExtra("icon", "cjyz");
				startActivityForResult(intent, 10);
			}
			break;
		case R.id.cjkc_check:
			getValue();
			// All three visible fields must be non-empty; an empty date also blocks the query.
			if( start.equals("")||end.equals("")||date.equals("") ){
				ToastUtil.show(this, "请完善查询信息");
			}
			else{
				//判断是否登录，如果没有登录就跳转到登录界面
				Myshared myshared = new Myshared(getApplicationContext());
				 // A missing flag defaults to "0", so a user with no stored state is sent to
				 // login. Values other than "0" or "1" start nothing.
				 isLoginState = myshared.getString(Myshared.ISLOGINSTATE, "0");
				if(isLoginState.equals("0")){//说明没有登录，跳转到登录界面
					 Intent intent = new Intent(CjkcActivity.this,LoginActivity.class);
					 startActivity(intent);
				}
				else if(isLoginState.equals("1")){//已经登录 跳转至其他界面
					Intent intent = new Intent(this,CjkcCheckBaoPinActivity.class);
					 intent.putExtra("start", start);
					 intent.putExtra("end", end);
				   	 intent.putExtra("qdzbm", qdzbm);
				   	 intent.putExtra("zdzbm", zdzbm);
					 intent.putExtra("date", date);
					 intent.putExtra("xlbh", xlbh);
					 intent.putExtra("city", city);
					 startActivity(intent);
				}
				
			}
			break;
		}
	}
	
	private String getCurrentDate(){
		// Formats the current time as year-month-day with hyphens, in the device's default time
		// zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");	
		Date curDate = new Date(System.currentTimeMillis());	
		String curDateStr = df.format(curDate);  
		return curDateStr;
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 20 carries the chosen date shown in the date field and the xlbh value
		// forwarded by the check button.
		if (requestCode==10&&resultCode==20) {
			String cxrq = data.getStringExtra("cxrq");
			xlbh = data.getStringExtra("xlbh");
			cjkc_text_date.setText(cxrq);
		}
		// Result code 30 carries only a message, which is shown as a toast and changes no field.
		if (requestCode==10&&resultCode==30) {
			String msg = data.getStringExtra("msg");
			ToastUtil.show(this, msg);
		}
		
	}
}
