/*
 * Ticket search screen hosted inside a parent activity: the user picks start and end cities and a
 * travel date, then opens TicketBookActivity with them. Pickers are launched through getParent(),
 * and their answers arrive in onTabActivityResult, matched by request and result code. Each search
 * is also added to saveList, and up to three recent lines are written to ACache under
 * "commonline". onResume reads them back through setCommonLine into the list view, whose rows
 * refill the city fields. MobclickAgent is told of every resume and pause.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.CommonLineAdapter;
import com.example.model.CommonLineModel;
import com.example.utils.Myshared;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketActivity extends FinalActivity implements View.OnClickListener,
		OnTabActivityResultListener {
	@ViewInject(id = R.id.main_ticket_checkLine)
	private TextView main_ticket_checkLine;
	@ViewInject(id = R.id.ticket_ccrq)
	private TextView ticket_ccrq;
	@ViewInject(id = R.id.main_startCity)
	private TextView main_startCity;
	@ViewInject(id = R.id.main_endCity)
	private TextView main_endCity;
	@ViewInject(id = R.id.ticket_ccrq_layout)
	private LinearLayout ticket_ccrq_layout;
	@ViewInject(id = R.id.main_ticket)
	private LinearLayout ticket_linearlayout;
	@ViewInject(id = R.id.line_listview)
	private ListView line_listview;
	private CommonLineAdapter commonlineAdapter;
	ArrayList<String> lineList=new ArrayList<String>();
	/**
	 * Overwritten in onClick by the stored city, with a trailing 市 cut off.
	 */
	private String city = "青岛";
	private JSONArray jsonarray;
	/**
	 * Lines as read from the cache, newest first; this list backs the list view.
	 */
	private ArrayList<CommonLineModel> commonLineList = new ArrayList<CommonLineModel>();
	/**
	 * The same lines as commonLineList but oldest first, so InsertLine can append the newest at
	 * the end.
	 */
	private ArrayList<CommonLineModel> saveList=new ArrayList<CommonLineModel>();
	private ACache mCache;
	Myshared share = new Myshared(TicketActivity.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.main_body_ticket);
		mCache=ACache.get(this);
		initPager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		setCommonLine();
		MobclickAgent.onResume(this); 
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}
 
	/**
	 * Adds the line only if saveList does not already contain it, which depends on
	 * CommonLineModel's equals; a repeated line leaves the cache untouched. The cache gets a fresh
	 * array written newest first. It holds every line when saveList has one or two, otherwise just
	 * the last three: with five entries, i runs 4, 3, 2.
	 */
	public void InsertLine(CommonLineModel entity) throws JSONException {
		if (!saveList.contains(entity)) {
			saveList.add(entity);
			jsonarray = new JSONArray();
		if(saveList.size()<3&&saveList.size()>0){ 
			for (int i = saveList.size()-1; i > -1; i--) {
				jsonarray.put(new JSONObject(new Gson().toJson(saveList.get(i))));
			} 
		}else if(saveList.size() ==0){
			return;
		}else{ 
			// 只保存最近的三条线路
			for (int i = saveList.size()-1; i > saveList.size()-4; i--) {
				jsonarray.put(new JSONObject(new Gson().toJson(saveList.get(i))));
			}
		}
		// Replaces the whole cached array, so lines beyond the newest three drop out of the cache,
		// though they stay in saveList until the next setCommonLine.
		mCache.put("commonline", jsonarray);
		}
	}
 
	/**
	 * When nothing is cached, the lists and list view are left as they are. Otherwise both lists
	 * are rebuilt: an entry missing start or end is skipped, and saveList is filled in reverse to
	 * restore oldest-first order.
	 */
	private void setCommonLine() {
		JSONArray ja= mCache.getAsJSONArray("commonline");
			if (ja != null) {
			CommonLineModel entity;
			commonLineList.clear();
			saveList.clear();
			for (int i =0; i <ja.length(); i++) {
				entity = new CommonLineModel();
				JSONObject o;
				try {
					o = (JSONObject) ja.get(i);
					entity.setStart(o.getString("start"));
					entity.setEnd(o.getString("end"));
					commonLineList.add(entity);
				} catch (JSONException e) { 
					e.printStackTrace();
				}
			}
			
			for(int i=commonLineList.size()-1;i>-1;i--){
				saveList.add(commonLineList.get(i));
			}
			commonlineAdapter = new CommonLineAdapter(TicketActivity.this, commonLineList);
			line_listview.setAdapter(commonlineAdapter);
			line_listview
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// arg2 is the row position, which matches commonLineList because the adapter
					// is built from that same list.
					CommonLineModel m = commonLineList.get(arg2);
					main_startCity.setText(m.getStart());
					main_endCity.setText(m.getEnd());
				}
			});
				}
	}

	private void initPager() {
		ticket_ccrq.setText(getCurrentDate());
		ticket_ccrq_layout.setOnClickListener(this);
		main_ticket_checkLine.setOnClickListener(this);
		main_startCity.setOnClickListener(this);
		main_endCity.setOnClickListener(this);
	}

	public void onClick(View arg0) {
		Intent intent = new Intent();
		switch (arg0.getId()) {
		case R.id.main_startCity:
			city = share.getString("city", "");
			// lastIndexOf keeps everything before the final 市, so 青岛市 becomes 青岛.
			if (city.contains("市")) {
				city = city.substring(0, city.lastIndexOf("市"));
			}
			intent.putExtra("city", city);
			intent.putExtra("type", "1");
			intent.setClass(TicketActivity.this, CityChooseActivity.class);
			// getParent() must return the hosting activity. The request codes 20, 30 and 10 used
			// in these cases are the ones onTabActivityResult checks.
			getParent().startActivityForResult(intent, 20);
			break;
		case R.id.main_endCity:
			intent.putExtra("type", "2");
			intent.putExtra("city", main_startCity.getText().toString());
			intent.setClass(TicketActivity.this, CityChooseActivity.class);
			getParent().startActivityForResult(intent, 30);
			break;
		case R.id.ticket_ccrq_layout:
			intent.setClass(TicketActivity.this, CalendarActivity.class);
			intent.putExtra("cityId", main_startCity.getText().toString());
			intent.putExtra("icon", "ticket");
			getParent().startActivityForResult(intent, 10);
			break;
		case R.id.main_ticket_checkLine:
			intent.setClass(TicketActivity.this, TicketBookActivity.class);
			String startName = main_startCity.getText().toString();
			String endName = main_endCity.getText().toString();
			try {
				// Saved before leaving, so the line shows in the recent list when onResume runs on
				// return.
				InsertLine(new CommonLineModel(startName, endName));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String ccrq = ticket_ccrq.getText().toString();
			intent.putExtra("startName", startName);
			intent.putExtra("endName", endName);
			intent.putExtra("ccrq", ccrq);
			startActivity(intent);

			break;
		}
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// The date picker answers with result code 20 and the city picker with 1; any other
		// pairing is ignored.
		if (requestCode == 10 && resultCode == 20) {
			String cxrq = data.getStringExtra("cxrq");
			ticket_ccrq.setText(cxrq);
		} else if (requestCode == 20 && resultCode == 1) {
			String city = data.getStringExtra("city");
			main_startCity.setText(city);
		} else if (requestCode == 30 && resultCode == 1) {
			String city = data.getStringExtra("city");
			main_endCity.setText(city);
		}
	}

	/**
	 * Today's date as year-month-day with zero-padded month and day, used as the default travel
	 * date.
	 */
	private String getCurrentDate() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String curDateStr = df.format(curDate);
		return curDateStr;
	}
}
