/*
 * Shows a bus line's stops and driving route on an AMap map inside a sliding drawer, and lets a
 * logged-in user confirm the line. init reads the intent extras "dz", "style" and "xllx" to choose
 * a path. With style 0 it fetches the stop list over HTTP into placeList. With style 1 it parses
 * the "detail" JSON into a RouteDetailModel and may also fetch a timetable. Network callbacks post
 * message 1, 2 or 3 to mHandler, which refreshes the views and starts one asynchronous
 * driving-route search; onDriveRouteSearched draws the first path and its via-point markers. The
 * confirm button either calls submit() to register or opens an order page filled from the parsed
 * fields.
 */
package com.example.newjowinway;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.example.adapter.MapPlaceAdapter;
import com.example.adapter.TimeGridAdapter;
import com.example.model.PlaceModel;
import com.example.model.RouteDetailModel;
import com.example.model.TimeModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.OffLineMapUtils;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.example.widgets.MultiDirectionSlidingDrawer;
import com.example.widgets.MyDrivingRouteOverlay;
import com.example.widgets.MyGridView;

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
 * 定制-线路地图地点页
 */
public class DzMapPlaceActivity extends FinalActivity implements View.OnClickListener,
RouteSearch.OnRouteSearchListener  {
	
	/**
	 * 标题
	 */
	@ViewInject(id=R.id.head_text,click="btnClick")
	TextView tv_title;
	/**
	 * 返回按钮
	 */
	@ViewInject(id=R.id.head_back,click="btnClick")
	TextView tv_back;
	/**
	 * 弹窗
	 */
	@ViewInject(id=R.id.drawer,click="btnClick")
	MultiDirectionSlidingDrawer drawer;
	/**
	 * 确定
	 */
	@ViewInject(id=R.id.dz_map_place_sure,click="btnClick")
	TextView tv_sure;
	/**
	 * 价格
	 */
	@ViewInject(id=R.id.dz_map_place_tv_place,click="btnClick")
	TextView tv_price;
	/**
	 * 班次时间布局
	 */
	@ViewInject(id=R.id.dz_timer_layout,click="btnClick")
	LinearLayout dz_timer_layout;
	/**
	 * 班次时间
	 */
	@ViewInject(id=R.id.dz_t_p_gv_time,click="btnClick")
	MyGridView gv_time;
	
	/**
	 * 地图
	 */
	private MapView mapView;
	/**
	 * Parsed from the "detail" extra only in init's style 1 branches; setPlaceGetPlace and the
	 * confirm handler read it, so it stays null for style 0.
	 */
	private JSONObject json;
	/**
	 * 地图控制类
	 */
	private AMap aMap;
	/**
	 * 地图设置类
	 */
	private UiSettings mUiSettings;
	
	/**
	 * 路线规划
	 */
	private RouteSearch routeSearch;
	/**
	 * 起点、终点、我的位置
	 */
	private LatLonPoint startPoint = null,endPoint = null,myPoint = null;
	/**
	 * 途经点集合
	 */
	private List<LatLonPoint> wayList = new ArrayList<LatLonPoint>();
	/**
	 * 点集合
	 */
	private List<PlaceModel> placeList = new ArrayList<PlaceModel>();
	
	/**
	 * 路线模型
	 */
	private RouteDetailModel entity;
	/**
	 * 规划结果
	 */
	private DriveRouteResult driveRouteResult;
	private ProgressDialog progDialog = null;// 进度条
	/**
	 * Passed unchanged as the mode argument of every DriveRouteQuery built in searchRouteResult.
	 */
	private int drivingMode = 0;// 驾车模式
	
	/**
	 * Taken from the "id" extra and trimmed; sent as "lineid" by xcSetPlaceNoPlace,
	 * setPlaceNoPlace and submit, and forwarded as "id" to the next pages.
	 */
	private String lineId;//线路基本信息
	/**
	 * Holds the L_id of the first timetable row, the run the time grid highlights. It is sent to
	 * the order page as "l_id", separate from "lineid".
	 */
	private String yktRunId;
	
	/**
	 * dz_style "dzxc" selects the school-bus branches throughout; any other value takes the city
	 * branches. school_id and school_name come from extras or the detail JSON and are forwarded by
	 * submit.
	 */
	private String dz_style,school_name,school_id;
	/**
	 * 0 shows the stop list, 1 shows the origin/start/end/destination panel; it defaults to 0 when
	 * the extra is absent.
	 */
	private int style;
	
	/**
	 * Created only in the branches that fill placeList; messages 1 and 3 call notifyDataSetChanged
	 * on it.
	 */
	private MapPlaceAdapter mapPlaceAdapter;
	private TextView tv_origin,tv_start,tv_end,tv_destination,tv_juli1,tv_juli2;
	
	/**
	 * Receives message codes posted from network callbacks: 1 and 3 plan the route from placeList,
	 * 2 fills the panel and plans the route from entity.
	 */
	private Handler mHandler;
	
	/**
	 * Filled only by the linedetail_ykt response and never cleared, so each response appends its
	 * rows.
	 */
	private ArrayList<TimeModel> timeList = new ArrayList<TimeModel>();//班次时间集合
	/**
	 * linestate "2" makes a successful submit open the time-and-place page instead of showing a
	 * toast.
	 */
	private String linestate,lineEnd,lineStart,xllx;
	
	private LinearLayout ll_pen;
	private TimeGridAdapter timeAdapter;
	
	/**
	 * Built at field initialisation with this activity as context; it supplies the stored userid
	 * and the login flag.
	 */
	private Myshared myshared = new Myshared(this);
	private String username = "";
	
	/**
	 * Set by the school timetable loop, which overwrites them on each row, so they hold the last
	 * row's values. They stay null until that response arrives, and the confirm handler reads
	 * them.
	 */
	private String s_item,s_time,s_price,s_lid;
	private View pen_view;
	
	private ListView lv_place;
	
	
	/**
	 * Map setup happens before init, because init starts requests whose callbacks post to
	 * mHandler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉系统标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		// The content view must be set before the findViewById calls here and in init.
		setContentView(R.layout.dz_map_place);
		
		//设置离线地图存储目录
      	MapsInitializer.sdcardDir = OffLineMapUtils.getSdCacheDir(this);
		
      	//地图控件
		mapView = (MapView) findViewById(R.id.dz_map_place_map_way);
		// MapView needs the activity lifecycle forwarded, starting with onCreate; the overrides
		// below forward onResume, onPause, onSaveInstanceState and onDestroy.
		mapView.onCreate(savedInstanceState);
		
		// A no-argument Handler binds to the looper of the thread that creates it, here the main
		// thread, so every case below may touch views.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Posted by setPlaceNoPlace once placeList has rows; refreshes the list, then
				// routes from its first stop to its last.
				case 1:
					//地址
					mapPlaceAdapter.notifyDataSetChanged();
					
					//选择路线
					searchRouteNoPlace();
					break;
				// Queued at the end of setPlaceGetPlace whatever its requests later return, so the
				// panel and route come from the detail JSON alone.
				case 2:
					
					//取地点
					tv_origin.setText(entity.getOriginname()+"（出发地）");
					tv_start.setText(entity.getStartname());
					tv_end.setText(entity.getEndname());
					tv_destination.setText(entity.getDestinationname()+"（目的地）");
					tv_juli1.setText(entity.getOrigindistance()+"m");
					tv_juli2.setText(entity.getDestinationdistance()+"m");
					
					//选择路线
					searchRouteGetPlace();
					break;
				// Posted by xcSetPlaceNoPlace; handled exactly like case 1.
				case 3:
					mapPlaceAdapter.notifyDataSetChanged();
					//选择路线
					searchRouteNoPlace();
					break;
				default:
					break;
				}
			}
			
		};
		
		init();
	}
	
	/**
	 * Reads the extras and picks the branch. "id", "dz" and, on the style 1 and confirm paths,
	 * "xllx" are dereferenced without null checks, so callers must supply them.
	 */
	private void init(){
		
		// Empty when no userid is stored; submit sends it as both username and telephone.
		username = myshared.getString("userid", "");
		
		//上个页面传过来的参数
		dz_style = getIntent().getStringExtra("dz");
		style = getIntent().getIntExtra("style", 0);
		lineId = getIntent().getStringExtra("id").trim();
		xllx = getIntent().getStringExtra("xllx");
		
			//地图
			if (aMap == null) {// 初始化地图
				// getMap returns the map owned by mapView; mUiSettings must be read from it before
				// the zoom setting below.
				aMap = mapView.getMap();
				mUiSettings = aMap.getUiSettings();
			}
			
			//设置标题、返回按钮监听
			tv_title.setText("查询结果");
			tv_back.setOnClickListener(this);
			tv_sure.setOnClickListener(this);
			
			//路线规划设置监听
			routeSearch = new RouteSearch(this);
			routeSearch.setRouteSearchListener(this);
			//缩放按钮
			mUiSettings.setZoomPosition(1);
			//自定义布局
			pen_view = LayoutInflater.from(this).inflate(R.layout.pen_content, null);
			lv_place = (ListView) findViewById(R.id.pen_listview);
			ll_pen = (LinearLayout) findViewById(R.id.pen_linearlayout);
			tv_origin = (TextView) findViewById(R.id.pen_tv_origin);
			tv_start = (TextView) findViewById(R.id.pen_tv_start);
			tv_end = (TextView) findViewById(R.id.pen_tv_end);
			tv_destination = (TextView) findViewById(R.id.pen_tv_destination);
			tv_juli1 = (TextView) findViewById(R.id.pen_content_tv_juli_1);
			tv_juli2 = (TextView) findViewById(R.id.pen_content_tv_juli_2);
			
			//打开弹窗
			drawer.open();
			// School-bus branch: style 0 loads stops from xclinedetail_dkt, and style 1 reads the
			// detail JSON and later the school timetable.
			if(dz_style.equals("dzxc")){
				if(style == 0){
					tv_price.setText("每日单程："+"￥"+getIntent().getStringExtra("price"));
					linestate = getIntent().getStringExtra("linestate");
					school_name = getIntent().getStringExtra("school_name");
					school_id = getIntent().getStringExtra("school_id");
					
					lv_place.setVisibility(View.VISIBLE);
					ll_pen.setVisibility(View.GONE);
					
					//设置点集合
					mapPlaceAdapter = new MapPlaceAdapter(this,placeList);
					lv_place.setAdapter(mapPlaceAdapter);
					xcSetPlaceNoPlace();
				}else if(1 == style){
					
					lv_place.setVisibility(View.GONE);
					ll_pen.setVisibility(View.VISIBLE);
					
					try {
						json = new JSONObject(getIntent().getStringExtra("detail"));
						school_id = json.getString("zdzbm");
						school_name = json.getString("zdzmc");
						tv_price.setText("每日单程："+"￥"+json.getString("price"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(xllx.equals("dkt")){
						linestate = getIntent().getStringExtra("linestate");
					}
					
					// Within this branch, setPlaceGetPlace always fetches the school timetable,
					// whatever xllx is.
					setPlaceGetPlace();
				}
			}else{
				
				if (style == 0) {// 点集合
					// Unlike the other price lines, the city stop-list case shows the price as
					// approximate.
					tv_price.setText("每日单程："+"约 ￥"+getIntent().getStringExtra("price"));
					linestate = getIntent().getStringExtra("linestate");
					lv_place.setVisibility(View.VISIBLE);
					ll_pen.setVisibility(View.GONE);
					
					mapPlaceAdapter = new MapPlaceAdapter(this,placeList);
					lv_place.setAdapter(mapPlaceAdapter);
					setPlaceNoPlace();
				} else if (1 == style) {
					lv_place.setVisibility(View.GONE);
					ll_pen.setVisibility(View.VISIBLE);
					linestate = getIntent().getStringExtra("linestate");
					//详细信息
					try {
						json = new JSONObject(getIntent().getStringExtra("detail"));
						tv_price.setText("每日单程："+"￥"+json.getString("price"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// This case keeps lv_place hidden but still needs the adapter, because
					// setPlaceGetPlace goes on to call setPlaceNoPlace, which fills placeList.
					if (xllx.equals("dkt")) {
						mapPlaceAdapter = new MapPlaceAdapter(this,placeList);
						lv_place.setAdapter(mapPlaceAdapter);
						setPlaceGetPlace();// 点取值
					} else {
						// lineStart and lineEnd are only forwarded to the order page; the time
						// grid is filled later by the linedetail_ykt response.
						lineEnd = getIntent().getStringExtra("lineEnd");
						lineStart = getIntent().getStringExtra("lineStart");
						dz_timer_layout.setVisibility(View.VISIBLE);
						gv_time.setVisibility(View.VISIBLE);
						setPlaceGetPlace();// 点取值
					}
				}
			}
		
	}
	
	/**
	 * 校车_点集合_无点
	 */
	private void xcSetPlaceNoPlace(){
		//接口
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		// Only lineid varies between calls; the other query values are fixed strings.
		params.put("lineid", lineId);
		Log.i("www", StringUrl.xclinedetail_dkt+"?"+params.toString());
		FinalHttp fh = new FinalHttp();
		// The query string is built by appending AjaxParams.toString() to the URL, and the
		// callback below handles the response.
		fh.get(StringUrl.xclinedetail_dkt+"?"+params.toString(),new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				// A null or empty body leaves placeList empty and posts no message, so no route is
				// searched.
				if (t != null && !"".equals(t.toString())) {
					// 解析数据，保存在信息类中
					List<JSONObject> lists = AnalyJson.analyJson(t.toString());
					
					// A missing key stops filling that PlaceModel at that field, but the model is
					// still added, so placeList keeps one entry per row in response order.
					for (int i = 0; i < lists.size(); i++) {
						PlaceModel entity = new PlaceModel();
						try {
							entity.setPlace(lists.get(i).getString("site_name"));
							entity.setRuntime(lists.get(i).getString("runtime"));
							entity.setLatitude(lists.get(i).getString("latitude"));
							entity.setLongitude(lists.get(i).getString("longitude"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						placeList.add(entity);
					}
					//异步刷新
					mHandler.sendEmptyMessage(3);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Failure only logs; no progress dialog is open yet, because the search has not
				// started.
				super.onFailure(t, errorNo, strMsg);
				Log.i("www", "xiaoche"+strMsg);
			}
		});
	}
	/**
	 * 点取值
	 */
	private void setPlaceGetPlace(){
		//取值
		entity = new RouteDetailModel();
		// The first missing key skips the rest of this block, including the requests below, but
		// message 2 after the catch is still sent.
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
			
			// School path: the school timetable is fetched only to fill s_item, s_time, s_price
			// and s_lid for the order page.
			if(dz_style.equals("dzxc")){
				school_id = entity.getZdzbm();
				school_name = entity.getZdzmc();
				//接口
				AjaxParams params = new AjaxParams();
				params.put("meraccount", "123");
				params.put("method", "123");
				params.put("v", "123");
				params.put("refid", "123");
				params.put("secretkey", "123");
				params.put("lineid", entity.getLineid());
				params.put("username", username);
				FinalHttp fh = new FinalHttp();
				fh.get(StringUrl.xclinedetail_ykt+"?"+params.toString(),new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						if (t != null && !"".equals(t.toString())) {
							JSONObject json = AnalyJson.getLineDetailYKT(t.toString());
							List<JSONObject> listtime  = AnalyJson.getLineDetailYKTTime(json);
							// Only the last row's values remain after the loop; with zero rows the
							// four fields stay null.
							for (int i = 0; i < listtime.size(); i++) {
								try {
									//班次时间集合
									s_item = listtime.get(i).getString("s_term");
									s_time = listtime.get(i).getString("Deptime").trim();
									s_price = listtime.get(i).getString("price");
									s_lid = listtime.get(i).getString("L_id");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.i("www", "school"+strMsg);
					}
				});
			}else{ //班次取值
				// This path loads the place list instead of the timetable.
				if(xllx.equals("dkt") && 1 == style){
					setPlaceNoPlace();
				}else{
					//接口
					AjaxParams params = new AjaxParams();
					params.put("meraccount", "123");
					params.put("method", "123");
					params.put("v", "123");
					params.put("refid", "123");
					params.put("secretkey", "123");
					params.put("lineid", entity.getLineid());
					FinalHttp fh = new FinalHttp();
					// City path: each timetable row becomes a TimeModel shown in gv_time.
					fh.get(StringUrl.linedetail_ykt+"?"+params.toString(),new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(Object t) {
								JSONObject json = AnalyJson.getLineDetailYKT(t.toString());
								List<JSONObject> listtime  = AnalyJson.getLineDetailYKTTime(json);
								for (int i = 0; i < listtime.size(); i++) {
									TimeModel entity = new TimeModel();
									try {
										// Only the first row sets yktRunId, and it is the run sent
										// as "l_id" from the confirm handler.
										if(i == 0)
											yktRunId = listtime.get(i).getString("L_id");
										entity.setL_id(listtime.get(i).getString("L_id"));
										entity.setDeptime(listtime.get(i).getString("Deptime"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// The model is added even if a key was missing, so the grid
									// keeps one cell per row.
									timeList.add(entity);
								}
								timeAdapter = new TimeGridAdapter(DzMapPlaceActivity.this, timeList);
								gv_time.setAdapter(timeAdapter);
								
								// An empty timetable closes the page after the toast.
								if(timeList.size()==0){
									ToastUtil.show(DzMapPlaceActivity.this, "对不起，你选择的线路未排班次！");
									finish();
								}
							}
					});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Posted unconditionally, so the panel and route appear even when the timetable request
		// fails.
		mHandler.sendEmptyMessage(2);
	}
	/**
	 * 点集合_无点取值
	 */
	private void setPlaceNoPlace(){
		//接口
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("lineid", lineId);
		FinalHttp fh = new FinalHttp();
		// Stop list for the city line; its rows are parsed by getlinedetail_dkt rather than by
		// analyJson as in the school path.
		fh.get(StringUrl.linedetail_dkt+"?"+params.toString(),new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				if (t != null && !"".equals(t.toString())) {
					// 解析数据，保存在信息类中
					List<JSONObject> lists = AnalyJson.getlinedetail_dkt(t.toString());
					
					for (int i = 0; i < lists.size(); i++) {
						PlaceModel entity = new PlaceModel();
						try {
							entity.setPlace(lists.get(i).getString("site_name"));
							entity.setRuntime(lists.get(i).getString("runtime"));
							entity.setLatitude(lists.get(i).getString("latitude"));
							entity.setLongitude(lists.get(i).getString("longitude"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						placeList.add(entity);
					}
					
					if(xllx.equals("dkt") && 1 == style){
						// message 2, which setPlaceGetPlace has sent, searches the route once
					}else{
						//异步刷新
						mHandler.sendEmptyMessage(1);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Failure leaves placeList empty and posts nothing.
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle override calls super first, then forwards to mapView.
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	
	/**
	 * 线路规划-目的地有值
	 */
	private void searchRouteGetPlace(){
		// The trip's origin and destination are the route ends; the boarding stop (startxy) and
		// alighting stop (endxy) become via points, in that order.
		startPoint = StringUtil.getLatLonPoint(entity.getOriginxy());
		endPoint = StringUtil.getLatLonPoint(entity.getDestinationxy());
		// wayList is never cleared, so any repeated call adds more via points to the next query.
		wayList.add(StringUtil.getLatLonPoint(entity.getStartxy()));
		wayList.add(StringUtil.getLatLonPoint(entity.getEndxy()));
		searchRouteResult(startPoint, endPoint);
	}
	
	/**
	 * 线路规划-目的地无值
	 */
	private void searchRouteNoPlace(){
		// Any exception, such as an empty placeList at get(0) or a coordinate that does not parse,
		// is swallowed and no search starts.
		try {
			//取点集合终点、起点、中间点
			startPoint = new LatLonPoint(Double.parseDouble(placeList.get(0).getLatitude()), Double.parseDouble(placeList.get(0).getLongitude()));
			endPoint = new LatLonPoint(Double.parseDouble(placeList.get(placeList.size()-1).getLatitude()), Double.parseDouble(placeList.get(placeList.size()-1).getLongitude()));
			//中间途径点
			for (int i = 1; i < placeList.size()-1; i++) {
				wayList.add(new LatLonPoint(Double.parseDouble(placeList.get(i).getLatitude()), Double.parseDouble(placeList.get(i).getLongitude())));
			}
			searchRouteResult(startPoint, endPoint);
		} catch (Exception e) {
		}
	}

	/**
	 * 开始搜索路径规划方案
	 */
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		
		// The spinner is dismissed in onDriveRouteSearched, which runs for every result code.
		showProgressDialog();
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				startPoint, endPoint);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode,
				wayList, null, "");// 参数依次为起点和终点、驾车模式、途经点、避让区域、避让道路
		// The result arrives asynchronously in onDriveRouteSearched, because init registered this
		// activity as the listener.
		routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
	}

	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		// One dialog is reused across searches; its settings are reapplied on each call.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在搜索");
		progDialog.show();
	}

	/**
	 * 隐藏进度框
	 */
	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	// 方法必须重写
	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
	}

	// 驾车
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// Dismissed first so the spinner closes on success and on every error code.
		dissmissProgressDialog();
		// 0 is the success code here; 27 and 32 show the error_network and error_key strings, and
		// any other code is appended to error_other.
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				driveRouteResult = result;
				// Only the first returned path is drawn.
				final DrivePath drivePath = driveRouteResult.getPaths().get(0);
				MyDrivingRouteOverlay drivingRouteOverlay = new MyDrivingRouteOverlay(
						this, aMap, drivePath, driveRouteResult.getStartPos(),
						driveRouteResult.getTargetPos());
				// These are the via points sent in the query, so the markers match wayList.
				List<LatLonPoint> list = driveRouteResult.getDriveQuery().getPassedByPoints();
				drivingRouteOverlay.setView(Color.GREEN, 10f);// 设置线宽、颜色
				drivingRouteOverlay.setNodeIconVisibility(false);
				drivingRouteOverlay.setThroughPointIconVisibility(true);
				// The overlay is fresh, so removeFromMap clears only its own items before addToMap
				// draws them; earlier overlays stay on the map.
				drivingRouteOverlay.removeFromMap();
				drivingRouteOverlay.addToMap();
				drivingRouteOverlay.zoomToSpan();// 缩放地图使可视区域满足视野要求
				//途经点
				addMarkersToMap(list);
			} else {
				ToastUtil.show(this, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtil.show(this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.show(this, R.string.error_key);
		} else {
			ToastUtil.show(this, getString(R.string.error_other) + rCode);
		}
	}
	//添加过程点覆盖物
	private void addMarkersToMap(List<LatLonPoint> list) {
		// One draggable marker per via point, centred on it with the start icon; an empty list
		// adds no markers.
		ArrayList<MarkerOptions> markerOptionlst = new ArrayList<MarkerOptions>();
		for(LatLonPoint llp : list){
			MarkerOptions marker = new MarkerOptions().anchor(0.5f, 0.5f)
					.position(new LatLng(llp.getLatitude(), llp.getLongitude()))
					.title("青岛市")
					.snippet("途经")
					.draggable(true)
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.starticon)));
			markerOptionlst.add(marker);
		}
		aMap.addMarkers(markerOptionlst, true);
	}

	// 徒步
	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
	}

	/**
	 * 检查是否登录
	 */
	private boolean checkLogin(){
		// Returns true only when the stored flag is "1"; an unset flag defaults to "0" and counts
		// as logged out.
		String isLoginState = myshared.getString(Myshared.ISLOGINSTATE, "0");
		if(!isLoginState.equals("0") && isLoginState.equals("1")){
			return true;
		}
		return false;
	}
	
	/**
	 * 班车-单据提交（班车选中单个地点，提交单据）
	 */
	private void submit(){
		// Registers the user on lineId; the school path sends method "GETPAYING" to a different
		// URL.
		FinalHttp fh = new FinalHttp();
		//接口
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("lineid", lineId);
		params.put("username", username);
		params.put("telephone", username);
		
		String url ="";
		if(dz_style.equals("dzxc")){
			url = StringUrl.xc_line_dkt_join;
			params.put("method", "GETPAYING");
		}else{
			url = StringUrl.line_dkt_join;
			params.put("method", "123");
		}
		fh.get(url+"?"+params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				String result = AnalyJson.getInsertResult(t.toString());
				/*
				 * result
				 * 0-提交成功
				 * 1-已报过名,可在个人中心我的定制校车中查看
				 * 其他-网络连接超时
				 */
				if (result.equals("0")) {
					// Only linestate "2" opens a page: dzgj goes to DzTimeAndPlaceActivity and
					// every other style to XcDzTimeAndPlaceActivity.
					if(linestate.equals("2")){
						if(dz_style.equals("dzgj")){//高教定制
							Intent intent = new Intent(DzMapPlaceActivity.this,DzTimeAndPlaceActivity.class);
							intent.putExtra("dz", dz_style);
							intent.putExtra("id", lineId);
							startActivity(intent);
						}else{
							Intent intent = new Intent(DzMapPlaceActivity.this,XcDzTimeAndPlaceActivity.class);
							intent.putExtra("dz", dz_style);
							intent.putExtra("id", lineId);
							intent.putExtra("school_name", school_name);
							intent.putExtra("school_id", school_id);
							startActivity(intent);
						}
					}else{
						ToastUtil.show(getApplicationContext(), "报名成功，后期将有短信提示");
					}
				} else if(result.equals("1")){
					ToastUtil.show(getApplicationContext(), "您已报过名,可在个人中心我的定制校车中查看");
				} else{
					ToastUtil.show(getApplicationContext(), "网络连接超时");
				}
			}
		});
	}

	
	//监听
	@Override
	public void onClick(View arg0) {
		// Created up front; only the branches that call setClass and startActivity use it.
		Intent intent = new Intent();
		switch (arg0.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.dz_map_place_sure:
			// When checkLogin is false, confirm opens LoginActivity instead of submitting.
			if(checkLogin()){
				if(dz_style.equals("dzxc")){
					// The school-bus list (style 0) submits only for dkt; ykt does nothing.
					if(style == 0){
						//提交单据
						if(xllx.equals("ykt")){
							
						}else if(xllx.equals("dkt")){
							submit();
						}
						
					}else{//详情
						// The school order is filled from the detail JSON and from the last
						// timetable row in s_time, s_price and s_lid.
						if(xllx.equals("ykt")){
							intent.setClass(this, DzSchoolBusOrderFillActivity.class);
							try {
								//提交单据
								String selStart = json.getString("startname");
								String selEnd = json.getString("endname");
								String selTime = s_time;
								String price = s_price;
								String vsid = json.getString("qdzbm");
								
								intent.putExtra("selStart", selStart);
								intent.putExtra("selEnd", selEnd);
								intent.putExtra("selTime", selTime);
								// A null or non-numeric s_price throws, the catch below swallows
								// it, and no page starts.
								intent.putExtra("price", Float.parseFloat(price));
								intent.putExtra("L_id", s_lid);
								intent.putExtra("vsid", vsid);
								intent.putExtra("school_id", school_id);
								intent.putExtra("s_item", s_item);
								
								intent.putExtra("lineid", entity.getLineid());
								
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else if(xllx.equals("dkt")){
							submit();
						}
					}
				}else{//城市定制
					// City detail: ykt opens the order page, while dkt registers directly through
					// submit.
					if(1 == style){//详情
						if(xllx.equals("ykt")){
							intent.setClass(this, DzOrderFillActivity.class);//单据页
							intent.putExtra("dz", dz_style);
							// "l_id" carries the id of the run the grid highlights. "lineid" below
							// carries the line itself.
							intent.putExtra("l_id", yktRunId);
							intent.putExtra("lineStart", lineStart);
							intent.putExtra("lineEnd", lineEnd);
							try {
								intent.putExtra("vsid1", json.getString("qdzbm"));
								intent.putExtra("vsid2", json.getString("zdzbm"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							intent.putExtra("lineid", entity.getLineid());
							startActivity(intent);
						}else if(xllx.equals("dkt")){
							submit();
						}
					}else{//提交单据
						if(xllx.equals("ykt")){
							
						}else if(xllx.equals("dkt")){
							submit();
						}
					}
				}
			}else{
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
