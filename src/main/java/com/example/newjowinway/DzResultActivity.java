/*
 * Shows the results of a custom-route search as two lists, one of lines already running and one of
 * lines not yet running, for either the individual ("dzgj") or school-bus ("dzxc") flavour taken
 * from the starting Intent. onCreate shows a progress dialog, then init reads the start and end
 * names and coordinates and picks the requests: an empty start name fetches two station-less line
 * lists, otherwise one coordinate search whose rows are split between the two lists by linestate.
 * Each request appends parsed models to its own field list and then sets a new adapter on
 * lv_already or lv_no, while the radio group only toggles which list is visible. Item taps check
 * the stored login flag, then open a login, time-and-place or map screen using the tapped row's
 * model and, for coordinate results, the raw JSON at the same index.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.adapter.DzAlreadyAdapter;
import com.example.adapter.DzAlreadyNoPlaceAdapter;
import com.example.adapter.DzNoAlreadyAdapter;
import com.example.adapter.DzNoNoPlaceAdapter;
import com.example.adapter.DzXcAlreadyAdapter;
import com.example.adapter.DzXcNoAlreadyAdapter;
import com.example.adapter.XcDzAlreadyNoPlaceAdapter;
import com.example.adapter.XcDzNoNoPlaceAdapter;
import com.example.model.RouteDetailModel;
import com.example.model.RouteModel;
import com.example.model.SchoolRouteModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.ToastUtil;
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
 * 定制查询结果页面
 */
public class DzResultActivity extends FinalActivity implements View.OnClickListener{

/**
 * Views are filled from the layout by id through FinalActivity's annotation injection once
 * setContentView runs, so none of them may be used before that call in onCreate.
 */
@ViewInject(id=R.id.head_back,click="btnClick")
TextView tv_back;
@ViewInject(id=R.id.head_text,click="btnClick")
TextView tv_title;
@ViewInject(id=R.id.dz_result_rg,click="btnClick")
RadioGroup rg;
@ViewInject(id=R.id.dz_result_listview_already,click="btnClick")
ListView lv_already;
@ViewInject(id=R.id.dz_result_listview_no,click="btnClick")
ListView lv_no;
/**
 * The launch-custom button; init registers this activity as its click listener, so taps reach the
 * include2 case in onClick.
 */
@ViewInject(id=R.id.include2,click="butClick")
TextView fqdz;

/**
 * Adapters for the station-less individual lists, created only when the start name is empty; lv_no
 * taps in that mode call setpostion on noNpAdapter.
 */
private DzAlreadyNoPlaceAdapter alreadyNpAdapter;
private DzNoNoPlaceAdapter noNpAdapter;

private CustomProgressDialog progress;
/**
 * Rows parsed from the opened station-less endpoint, shown in lv_already.
 */
private List<RouteModel> alreadyNoPlaceList = new ArrayList<RouteModel>();
private ArrayList<RouteModel> noNoPlaceList = new ArrayList<RouteModel>();
private DzAlreadyAdapter alreadyAdapter;
private DzNoAlreadyAdapter noAdapter;
/**
 * alreadyList and noList hold coordinate-search rows, while listalJson and listnoJson hold the raw
 * JSON of those same rows, appended in the same order so that index i in one matches index i in
 * the other; the tap handlers rely on this when passing "detail".
 */
private List<RouteDetailModel> alreadyList = new ArrayList<RouteDetailModel>();
private List<RouteDetailModel> noList = new ArrayList<RouteDetailModel>();
private List<JSONObject> listalJson = new ArrayList<JSONObject>();
private List<JSONObject> listnoJson = new ArrayList<JSONObject>();

/**
 * 校车数据
 */
private XcDzAlreadyNoPlaceAdapter xcalreadyNpAdapter;
/**
 * School-bus counterparts of the individual lists and adapters above, filled by the getSchool*
 * requests.
 */
private XcDzNoNoPlaceAdapter xcnoNpAdapter;
private List<SchoolRouteModel> xcArreadyNoPlaceList = new ArrayList<SchoolRouteModel>();
private ArrayList<SchoolRouteModel> xcNoNoPlaceList = new ArrayList<SchoolRouteModel>();
private DzXcAlreadyAdapter xcalreadyAdapter;
private DzXcNoAlreadyAdapter xcnoAdapter;
private List<RouteDetailModel> xcArreadyList = new ArrayList<RouteDetailModel>();
private ArrayList<RouteDetailModel> xcNoList = new ArrayList<RouteDetailModel>();

/**
 * Raw JSON kept parallel to xcArreadyList and xcNoList, index for index, for the "detail" extra.
 */
private List<JSONObject> listalJsonxc = new ArrayList<JSONObject>();
private List<JSONObject> listnoJsonxc = new ArrayList<JSONObject>();

/**
 * Refreshed from Myshared on every list tap; only "0" and "1" are acted on.
 */
private String isLoginState;

/**
 * 用于存放起终点信息和坐标，地图定乘位置使用
 */
private String dz_name_start = "";
private String dz_address_start = "";
private String dz_name_end = "";
private String dz_address_end = "";
private String start;
private String end;
private String lat_s="";
private String lng_s="";
private String lat_e="";
private String lng_e="";

/**
 * 选择校车 or个体
 */
private String dzType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dz_result);
		// The dialog is shown before init starts any request, and each request's callbacks are
		// responsible for dismissing it.
		progress = new CustomProgressDialog(DzResultActivity.this, "正在加载中", R.anim.frame);
		progress.show();
		init();
		setlistener();
	}
	
	private void init(){
		tv_title.setText("查询结果");
		dz_name_start = getIntent().getStringExtra("start_name");
		lat_s = getIntent().getStringExtra("start_lat");
		lng_s = getIntent().getStringExtra("start_lng");
		dz_name_end = getIntent().getStringExtra("end_name");
		lat_e = getIntent().getStringExtra("end_lat");
		lng_e = getIntent().getStringExtra("end_lng");
        dzType = getIntent().getStringExtra("dzType");
        // Any dzType other than "dzgj" or "dzxc" starts no request at all.
        if(dzType.equals("dzgj")){
        		// In station-less mode both requests run concurrently, each filling a different
        		// ListView, and either callback may close the dialog.
        		if("".equals(dz_name_start)){
        			getAlreadyRouteNoPlace();
        			getNoRouteNoPlace();
        		}else{
        			getRoute();
        		}
        	
        }else if(dzType.equals("dzxc")){
        		if("".equals(dz_name_start)){
        			getSchoolAlreadyRouteNoPlace();
        			getSchoolNoRouteNoPlace();
        		}else{
        			getSchoolRoute();
        		}
        }
        fqdz.setOnClickListener(this);
	}
	
	
	
	/**
	 * 设置监听
	 */
	private void setlistener() {
		tv_back.setOnClickListener(this);
		// Switching tabs only changes visibility; both lists keep their adapters and data, so
		// switching back needs no reload.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				switch (arg1) {
				case R.id.dz_result_rg_already:
					lv_already.setVisibility(View.VISIBLE);
					lv_no.setVisibility(View.GONE);
					break;
				case R.id.dz_result_rg_no:
					lv_already.setVisibility(View.GONE);
					lv_no.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		lv_already.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				Myshared myshared = new Myshared(getApplicationContext());
				// The flag is read on each tap, so a login finished after this screen opened is
				// seen without reloading the screen.
				isLoginState = myshared.getString(Myshared.ISLOGINSTATE, "0");
				// "0", which is also the default when nothing is stored, leads to LoginActivity; a
				// value other than "0" or "1" makes the tap do nothing.
				if (isLoginState.equals("0")) {
					intent.setClass(DzResultActivity.this, LoginActivity.class);
					startActivity(intent);
				}else if (isLoginState.equals("1")) {
					if(dzType.equals("dzxc")){//校车
						if (dz_name_start == null || "".equals(dz_name_start)) {
							// In this mode lv_already was given XcDzAlreadyNoPlaceAdapter by
							// getSchoolAlreadyRouteNoPlace, so the item is cast to
							// SchoolRouteModel.
							SchoolRouteModel entity = (SchoolRouteModel) arg0.getAdapter().getItem(arg2);
							intent.setClass(DzResultActivity.this, XcDzTimeAndPlaceActivity.class);
							intent.putExtra("id", entity.getLineid());
							intent.putExtra("school_name", entity.getEnd());
							intent.putExtra("school_id", entity.getSchool_id());
						}else{
							RouteDetailModel entity = (RouteDetailModel) arg0.getAdapter().getItem(arg2);
							intent.setClass(DzResultActivity.this, DzMapPlaceActivity.class);
							intent.putExtra("id", entity.getLineid());
							intent.putExtra("style", 1);
							// arg2 indexes listalJsonxc because it was appended alongside
							// xcArreadyList, the list behind this adapter; the whole row JSON
							// travels as a string.
							intent.putExtra("detail", listalJsonxc.get(arg2).toString());
							intent.putExtra("xllx", "ykt");
						}
					}else{//个体
						// Individual station-less rows open DzTimeAndPlaceActivity; coordinate
						// rows open the map screen with the row JSON and the line's first and last
						// station names.
						if (dz_name_start == null || "".equals(dz_name_start)) {
							RouteModel entity = (RouteModel) arg0.getAdapter().getItem(arg2);
							intent.setClass(DzResultActivity.this, DzTimeAndPlaceActivity.class);
							intent.putExtra("id", entity.getLineid());
							intent.putExtra("xllx", "ykt");
						}else{
							RouteDetailModel entity = (RouteDetailModel) arg0.getAdapter().getItem(arg2);
							intent.setClass(DzResultActivity.this, DzMapPlaceActivity.class);
							intent.putExtra("id", entity.getLineid());
							intent.putExtra("style", 1);
							intent.putExtra("detail", listalJson.get(arg2).toString());
							intent.putExtra("xllx", "ykt");
							intent.putExtra("lineStart", entity.getQdzmc());//起点站
							intent.putExtra("lineEnd", entity.getZdzmc());//终点站
						}
					}
					// Both flavours add the "dz" extra before the screen chosen above is started.
					intent.putExtra("dz", dzType);
					startActivity(intent);
				}
			}
		});
		lv_no.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				Myshared myshared = new Myshared(getApplicationContext());
				isLoginState = myshared.getString(Myshared.ISLOGINSTATE, "0");
				if (isLoginState.equals("0")) {
					intent.setClass(DzResultActivity.this, LoginActivity.class);
					startActivity(intent);
				}else if(isLoginState.equals("1")){
					if(dzType.equals("dzxc")){//校车定制
						if ("".equals(dz_name_start)) {
							// The tapped position is handed to the adapter and the list is redrawn
							// so its rows can render with that position; the adapter was created
							// by getSchoolNoRouteNoPlace.
							xcnoNpAdapter.setpostion(arg2);
							xcnoNpAdapter.notifyDataSetChanged();
							SchoolRouteModel entity = (SchoolRouteModel) arg0.getAdapter().getItem(arg2);
							intent.putExtra("price", entity.getPrice());
							intent.putExtra("id", entity.getLineid());
							// "style" is 0 for station-less rows and 1 for coordinate-search rows,
							// which tells DzMapPlaceActivity which set of extras it has received.
							intent.putExtra("style", 0);
							intent.putExtra("school_id", entity.getSchool_id());
							intent.putExtra("school_name", entity.getEnd());
							intent.putExtra("linestate", entity.getLinestate());
							intent.putExtra("xllx", "dkt");
						}else{
							xcnoAdapter.setpostion(arg2);
							xcnoAdapter.notifyDataSetChanged();
							RouteDetailModel entity = (RouteDetailModel) arg0.getAdapter().getItem(arg2);
							intent.putExtra("id", entity.getLineid());
							intent.putExtra("style", 1);
							intent.putExtra("detail", listnoJsonxc.get(arg2).toString());
							intent.putExtra("xllx", "dkt");
							// For school coordinate results, the end-station code and name stand
							// in as the school id and school name.
							intent.putExtra("school_id", entity.getZdzbm());
							intent.putExtra("school_name", entity.getZdzmc());
							intent.putExtra("linestate", entity.getLinestate());
						}
					}else{//个体定制
						if("".equals(dz_name_start)){
							// Same position-then-redraw step on the individual station-less
							// adapter created in getNoRouteNoPlace.
							noNpAdapter.setpostion(arg2);
							noNpAdapter.notifyDataSetChanged();
							RouteModel entity = (RouteModel) arg0.getAdapter().getItem(arg2);
							intent.putExtra("price", entity.getPrice());
							intent.putExtra("id", entity.getLineid());
							intent.putExtra("style", 0);
							intent.putExtra("xllx", "dkt");
							intent.putExtra("linestate", entity.getLinestate());
						}else{
							noAdapter.setpostion(arg2);
							noAdapter.notifyDataSetChanged();
							RouteDetailModel entity = (RouteDetailModel) arg0.getAdapter().getItem(arg2);
							intent.putExtra("id", entity.getLineid());
							intent.putExtra("style", 1);
							// listnoJson is parallel to noList, the list behind noAdapter, so arg2
							// selects the same row's JSON.
							intent.putExtra("detail", listnoJson.get(arg2).toString());
							intent.putExtra("xllx", "dkt");
							intent.putExtra("linestate", entity.getLinestate());
						}
					}
					intent.putExtra("dz", dzType);
					// Every lv_no branch ends at DzMapPlaceActivity, unlike lv_already, whose
					// station-less rows go to time-and-place screens instead.
					intent.setClass(DzResultActivity.this, DzMapPlaceActivity.class);
					startActivity(intent);
					
				}
			}
		});
	}
	
	//获取校车已开通未定站点信息
		private void getSchoolAlreadyRouteNoPlace(){
			// Fixed account, method and version fields are sent with every request, and
			// AjaxParams.toString builds the query string appended after "?".
			AjaxParams params = new AjaxParams();
			params.put("meraccount", "123");
			params.put("method", "GETPAYING");
			params.put("v", "123");
			params.put("refid", "123");
			params.put("secretkey", "123");
			FinalHttp fh = new FinalHttp();
			// The response is handled in the AjaxCallBack, which parses it, fills the list and
			// sets the adapter only after data arrives.
			fh.get(StringUrl.xclinelist_ykt_nosite+"?"+params.toString(), new AjaxCallBack<Object>(){
				@Override
				public void onSuccess(Object t) {
					if(!"".equals(t.toString()) && t != null){
						// AnalyJson turns the response text into JSONObject rows, one per line
						// entry.
						List<JSONObject> lists = AnalyJson.analyJson(t.toString());
						for(int i=0;i<lists.size();i++){
							SchoolRouteModel entity = new SchoolRouteModel();
							// Fields are read in order, so a missing key throws after earlier
							// setters ran; the entity is still added with the fields before that
							// key set and the rest left unset.
							try {
								entity.setStart(lists.get(i).getString("qdzmc"));
								entity.setEnd(lists.get(i).getString("school_name"));
								entity.setPrice(lists.get(i).getString("perprice"));
								entity.setLineid(lists.get(i).getString("lineid"));
								entity.setLinename(lists.get(i).getString("linename"));
								entity.setSchool_id(lists.get(i).getString("school_id"));
								entity.setLinestate(lists.get(i).getString("linestate"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							xcArreadyNoPlaceList.add(entity);
						}
						// The adapter is built once over the full list after the loop, so an empty
						// result still gets an adapter with zero rows.
						xcalreadyNpAdapter = new XcDzAlreadyNoPlaceAdapter(DzResultActivity.this, xcArreadyNoPlaceList);
						lv_already.setAdapter(xcalreadyNpAdapter);
						// This request closes the dialog only after a non-empty body; the
						// concurrent getSchoolNoRouteNoPlace may close it instead.
						if(progress.isShowing()){
							progress.dismiss();
						}
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					// On failure only the dialog is closed, and lv_already keeps whatever adapter
					// it already had.
					super.onFailure(t, errorNo, strMsg);
					if(progress.isShowing()){
						progress.dismiss();
					}
				}
			});
		}
		
		
		//获取校车未开通未定站点信息
		private void getSchoolNoRouteNoPlace(){
			AjaxParams params = new AjaxParams();
			params.put("meraccount", "123");
			params.put("method", "GETPAYING");
			params.put("v", "123");
			params.put("refid", "123");
			params.put("secretkey", "123");
			FinalHttp fh = new FinalHttp();
			fh.get(StringUrl.xclinelist_dkt_nosite+"?"+params.toString(), new AjaxCallBack<Object>(){
				@Override
				public void onSuccess(Object t) {
					if(!"".equals(t.toString()) && t != null){
						List<JSONObject> lists = AnalyJson.analyJson(t.toString());
						for(int i=0;i<lists.size();i++){
							SchoolRouteModel entity = new SchoolRouteModel();
							try {
								entity.setStart(lists.get(i).getString("qdzmc"));
								entity.setEnd(lists.get(i).getString("school_name"));
								entity.setPrice(lists.get(i).getString("perprice"));
								entity.setLineid(lists.get(i).getString("lineid"));
								// Differs from the opened variant only by also reading "yzmseats"
								// into the persons field of the model.
								entity.setPersons(lists.get(i).getString("yzmseats"));
								entity.setLinename(lists.get(i).getString("linename"));
								entity.setSchool_id(lists.get(i).getString("school_id"));
								entity.setLinestate(lists.get(i).getString("linestate"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							xcNoNoPlaceList.add(entity);
						}
						// Sets the adapter that later lv_no taps in station-less school mode call
						// setpostion on.
						xcnoNpAdapter = new XcDzNoNoPlaceAdapter(DzResultActivity.this, xcNoNoPlaceList);
						lv_no.setAdapter(xcnoNpAdapter);
						if(progress.isShowing()){
							progress.dismiss();
						}
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if(progress.isShowing()){
						progress.dismiss();
					}
				}
			});
		}
		
		/**
		 * 根据起点坐标、终点坐标查询校车线路
		 */
		private void getSchoolRoute(){
			AjaxParams params = new AjaxParams();
			params.put("meraccount", "123");
			params.put("method", "123");
			params.put("v", "123");
			params.put("refid", "123");
			params.put("secretkey", "123");
			// The search sends the start and end coordinates as strings together with their place
			// names as keywords.
			params.put("originLatitude", lat_s);
			params.put("originLongitude", lng_s);
			params.put("originkeywords", dz_name_start);
			params.put("destinationLatitude", lat_e);
			params.put("destinationLongitude", lng_e);
			params.put("destinationkeywords", dz_name_end);
			FinalHttp fh = new FinalHttp();
			fh.get(StringUrl.DataSearchLocalXC+"?"+params.toString(), new AjaxCallBack<Object>(){
				@Override
				public void onSuccess(Object t) {
					// The dialog is dismissed before parsing, so every path below, including the
					// catch blocks, leaves it closed.
					if(progress.isShowing()){
						progress.dismiss();
					}
					try {
						List<JSONObject> lists = AnalyJson.analyJson(t.toString());
						for(int i=0;i<lists.size();i++){
							RouteDetailModel entity = new RouteDetailModel();
							JSONObject json = lists.get(i);
							// A missing key shows the no-line toast, but the row is still
							// classified by whatever linestate had been read before the failure.
							try {
								entity.setOriginname(json.getString("originname"));
								entity.setOrigindistance(json.getString("origindistance"));
								entity.setOriginxy(json.getString("originxy"));
								entity.setStartname(json.getString("startname"));
								entity.setStartxy(json.getString("startxy"));
								entity.setStarttime(json.getString("starttime"));
								entity.setEndname(json.getString("endname"));
								entity.setEndxy(json.getString("endxy"));
								entity.setEndtime(json.getString("endtime"));
								entity.setDestinationname(json.getString("destinationname"));
								entity.setDestinationdistance(json.getString("destinationdistance"));
								entity.setDestinationxy(json.getString("destinationxy"));
								entity.setLineid(json.getString("lineid"));
								entity.setLinestate(json.getString("linestate"));
								entity.setQdzbm(json.getString("qdzbm"));
								entity.setZdzbm(json.getString("zdzbm"));
								entity.setQdzmc(json.getString("qdzmc"));
								entity.setZdzmc(json.getString("zdzmc"));
								entity.setLinename(json.getString("linename"));
								entity.setPrice(json.getString("price"));
								entity.setDcyxsj(json.getString("dcyxsj"));
								entity.setYzmseats(json.getString("yzmseats"));
							} catch (JSONException e) {
								ToastUtil.show(getApplicationContext(), "暂无线路");
							}
							// Example: rows with linestate "4", "1" and "3" give one opened row,
							// one not-opened row, and the "3" row is left out of both model lists
							// and both JSON lists, which keeps the indices aligned.
							if("1".equals(entity.getLinestate()) || "2".equals(entity.getLinestate())){
								xcNoList.add(entity);
								listnoJsonxc.add(json);
							}else if("4".equals(entity.getLinestate())){
								xcArreadyList.add(entity);
								listalJsonxc.add(json);
							}
							// Both adapters are rebuilt and reset on each iteration, so after the
							// last row the lists show every classified row; with zero rows no
							// adapter is set here.
							xcalreadyAdapter = new DzXcAlreadyAdapter(DzResultActivity.this, xcArreadyList);
							xcnoAdapter = new DzXcNoAlreadyAdapter(DzResultActivity.this, xcNoList);
							lv_already.setAdapter(xcalreadyAdapter);
							lv_no.setAdapter(xcnoAdapter);
						}
					} catch (Exception e) {
						ToastUtil.show(getApplicationContext(), "暂无线路");
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if(progress.isShowing()){
						progress.dismiss();
					}
				}
			});
		}
		
		
		/**
		 * 根据起点坐标、终点坐标查询线路
		 */
		private void getRoute(){
			AjaxParams params = new AjaxParams();
			params.put("meraccount", "123");
			params.put("method", "123");
			params.put("v", "123");
			params.put("refid", "123");
			params.put("secretkey", "123");
			params.put("originLatitude", lat_s);
			params.put("originLongitude", lng_s);
			params.put("originkeywords", dz_name_start);
			params.put("destinationLatitude", lat_e);
			params.put("destinationLongitude", lng_e);
			params.put("destinationkeywords", dz_name_end);
			FinalHttp fh = new FinalHttp();
			// Same parameters and parsing as getSchoolRoute, but against the individual search
			// endpoint and into the individual lists.
			fh.get(StringUrl.DataSearchLocal+"?"+params.toString(), new AjaxCallBack<Object>(){
				@Override
				public void onSuccess(Object t) {
					if(progress.isShowing()){
						progress.dismiss();
					}
					try {
						List<JSONObject> lists = AnalyJson.analyJson(t.toString());
						for(int i=0;i<lists.size();i++){
							RouteDetailModel entity = new RouteDetailModel();
							JSONObject json = lists.get(i);
							try {
								entity.setOriginname(json.getString("originname"));
								entity.setOrigindistance(json.getString("origindistance"));
								entity.setOriginxy(json.getString("originxy"));
								entity.setStartname(json.getString("startname"));
								entity.setStartxy(json.getString("startxy"));
								entity.setStarttime(json.getString("starttime"));
								entity.setEndname(json.getString("endname"));
								entity.setEndxy(json.getString("endxy"));
								entity.setEndtime(json.getString("endtime"));
								entity.setDestinationname(json.getString("destinationname"));
								entity.setDestinationdistance(json.getString("destinationdistance"));
								entity.setDestinationxy(json.getString("destinationxy"));
								entity.setLineid(json.getString("lineid"));
								entity.setLinestate(json.getString("linestate"));
								entity.setQdzbm(json.getString("qdzbm"));
								entity.setZdzbm(json.getString("zdzbm"));
								entity.setQdzmc(json.getString("qdzmc"));
								entity.setZdzmc(json.getString("zdzmc"));
								entity.setLinename(json.getString("linename"));
								entity.setPrice(json.getString("price"));
								entity.setDcyxsj(json.getString("dcyxsj"));
								entity.setYzmseats(json.getString("yzmseats"));
							} catch (JSONException e) {
								ToastUtil.show(getApplicationContext(), "暂无线路");
							}
							// Rows split into noList/listnoJson or alreadyList/listalJson by
							// linestate, exactly as in the school search.
							if("1".equals(entity.getLinestate()) || "2".equals(entity.getLinestate())){
								noList.add(entity);
								listnoJson.add(json);
							}else if("4".equals(entity.getLinestate())){
								alreadyList.add(entity);
								listalJson.add(json);
							}
							// Rebuilt on each iteration like the school adapters, so the final
							// pass covers all rows.
							alreadyAdapter = new DzAlreadyAdapter(DzResultActivity.this, alreadyList);
							noAdapter = new DzNoAlreadyAdapter(DzResultActivity.this, noList);
							lv_already.setAdapter(alreadyAdapter);
							lv_no.setAdapter(noAdapter);
						}
					} catch (Exception e) {
						ToastUtil.show(getApplicationContext(), "暂无线路");
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if(progress.isShowing()){
						progress.dismiss();
					}
				}
			});
		}
		
		/**
		 * 获取已开通未定站点信息
		 */
		private void getAlreadyRouteNoPlace(){
			AjaxParams params = new AjaxParams();
			params.put("meraccount", "123");
			params.put("method", "123");
			params.put("v", "123");
			params.put("refid", "123");
			params.put("secretkey", "123");
			FinalHttp fh = new FinalHttp();
			fh.get(StringUrl.linelist_ykt_nosite+"?"+params.toString(), new AjaxCallBack<Object>(){
				@Override
				public void onSuccess(Object t) {
					// Unlike its concurrent counterpart, this request closes the dialog before
					// checking the body, so even an empty response closes it.
					if(progress.isShowing()){
						progress.dismiss();
					}
					if(!"".equals(t.toString()) && t != null){
						List<JSONObject> lists = AnalyJson.analyJson(t.toString());
						for(int i=0;i<lists.size();i++){
							RouteModel entity = new RouteModel();
							try {
								entity.setStart(lists.get(i).getString("qdzmc"));
								entity.setEnd(lists.get(i).getString("zdzmc"));
								entity.setPrice(lists.get(i).getString("price"));
								entity.setLineid(lists.get(i).getString("lineid"));
								entity.setLinestate(lists.get(i).getString("linestate"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							alreadyNoPlaceList.add(entity);
						}
						// The adapter is set after the loop, so lv_already shows every parsed row
						// at once.
						alreadyNpAdapter = new DzAlreadyNoPlaceAdapter(DzResultActivity.this, alreadyNoPlaceList);
						lv_already.setAdapter(alreadyNpAdapter);
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if(progress.isShowing()){
						progress.dismiss();
					}
				}
			});
		}
		
		
		/**
		 * 获取未开通点对点定制(点对点未开通线路无站点)
		 */
		private void getNoRouteNoPlace(){
			AjaxParams params = new AjaxParams();
			params.put("meraccount", "123");
			params.put("method", "123");
			params.put("v", "123");
			params.put("refid", "123");
			params.put("secretkey", "123");
			FinalHttp fh = new FinalHttp();
			fh.get(StringUrl.linelist_dkt_nosite+"?"+params.toString(), new AjaxCallBack<Object>(){
				@Override
				public void onSuccess(Object t) {
					// This request closes the dialog only after a non-empty body, so in
					// station-less mode the closing may come from either request.
					if(!"".equals(t.toString()) && t != null){
						List<JSONObject> lists = AnalyJson.analyJson(t.toString());
						for(int i=0;i<lists.size();i++){
							RouteModel entity = new RouteModel();
							try {
								entity.setStart(lists.get(i).getString("qdzmc"));
								entity.setEnd(lists.get(i).getString("zdzmc"));
								entity.setPrice(lists.get(i).getString("price"));
								entity.setLineid(lists.get(i).getString("lineid"));
								// Like the school variant, the not-opened list also reads
								// "yzmseats" into the persons field of the model.
								entity.setPersons(lists.get(i).getString("yzmseats"));
								entity.setLinestate(lists.get(i).getString("linestate"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							noNoPlaceList.add(entity);
						}
						// noNpAdapter is assigned here, and lv_no taps in station-less individual
						// mode use it for setpostion.
						noNpAdapter = new DzNoNoPlaceAdapter(DzResultActivity.this, noNoPlaceList);
						lv_no.setAdapter(noNpAdapter);
						if(progress.isShowing()){
							progress.dismiss();
						}
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if(progress.isShowing()){
						progress.dismiss();
					}
				}
			});
		}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// head_back closes the screen, include2 opens LaunchCustom with the current flavour, and
		// any other view id is ignored.
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.include2:
		    intent.setClass(this, LaunchCustom.class);
		    intent.putExtra("dz", dzType);
		    startActivity(intent);
			break;
		default:
			break;
		}
	}
}
