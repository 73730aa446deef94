/*
 * Loads the stops and departure times of one school bus line, lets the user pick a boarding stop,
 * the school as destination and a departure, then passes the choices to the order form. init shows
 * a progress dialog and reads the line and school extras. getLineDetail fetches the line and fills
 * startList, endList and timeList, defaulting every selection to the first entry, then messages
 * mHandler, which binds the stop lists. The item listeners and the extra-time dialog keep L_id,
 * selTime, selStart, vsid and selEnd current, and onClick forwards them.
 */
package com.example.newjowinway;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.DStartPlaceAdapter;
import com.example.adapter.TimeGridAdapter;
import com.example.model.PlaceModel;
import com.example.model.TimeModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.example.widgets.CustomProgressDialog;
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
 * 校车定制校车查询结果页
 */
public class XcDzTimeAndPlaceActivity extends FinalActivity implements
		View.OnClickListener {
	@ViewInject(id = R.id.head_text, click = "btnClick")
	TextView tv_title;
	@ViewInject(id = R.id.head_back, click = "btnClick")
	TextView tv_back;
	@ViewInject(id = R.id.dz_t_p_tv_sure, click = "btnClick")
	TextView tv_sure;
	@ViewInject(id = R.id.dz_t_p_gv_time, click = "btnClick")
	MyGridView gv_time;
	@ViewInject(id = R.id.dz_t_p_lv_start, click = "btnClick")
	ListView lv_start;
	@ViewInject(id = R.id.dz_t_p_lv_end, click = "btnClick")
	ListView lv_end;
	/**
	 * Sent trimmed as the lineid query parameter and forwarded unchanged to the order form.
	 */
	private String lineid;// 班次的id
	private String school_name;// 学校名称
	private String school_id;// 学校id
	private CustomProgressDialog progress;
	private TimeGridAdapter timeAdapter;
	private DStartPlaceAdapter startAdapter;
	private DStartPlaceAdapter endAdapter;
	private ArrayList<PlaceModel> startList = new ArrayList<PlaceModel>();// 保存返回的校车开点信息的list
	private ArrayList<TimeModel> timeList = new ArrayList<TimeModel>();// 保存返回的班次时间信息的list
	private ArrayList<PlaceModel> endList = new ArrayList<PlaceModel>();// 保存学校的信息（只有一个）
	private String selStart;// 选中的起点
	private String selEnd;// 选中的终点
	private String selTime;// 选中的开车时间
	/**
	 * Overwritten for each departure parsed, so it keeps the price of the last one in the reply.
	 */
	private float price;// 价格
	/**
	 * Departure id of the selected time, forwarded as L_id.
	 */
	private String L_id = "";
	/**
	 * Site id of the selected boarding stop.
	 */
	private String vsid;
	private Handler mHandler;// 消息遂发器
	/**
	 * Read from the s_term field. Like price, the last departure parsed wins.
	 */
	private String s_item;//学期
	private String dz_style;// 定制方式
	private String username;// 保存用户id
	private Dialog dialog;// 时间选择dialog
	private TimeGridAdapter moretimeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dz_time_place);
		init();
		// Created before getLineDetail starts the request, because the success callback posts to
		// it. Messages are handled on the main thread.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					// Message 1 means the lists are filled. The first departure becomes the
					// selected one, and both stop adapters are built with its time.
					L_id = timeList.get(0).getL_id();
					startAdapter = new DStartPlaceAdapter(
							XcDzTimeAndPlaceActivity.this, startList, timeList
									.get(0).getDeptime());
					lv_start.setAdapter(startAdapter);
					StringUtil.setListViewHeight(lv_start,
							XcDzTimeAndPlaceActivity.this);
					endAdapter = new DStartPlaceAdapter(
							XcDzTimeAndPlaceActivity.this, endList, timeList
									.get(0).getDeptime());
					lv_end.setAdapter(endAdapter);
					StringUtil.setListViewHeight(lv_end,
							XcDzTimeAndPlaceActivity.this);
					if (progress.isShowing()) {
						progress.dismiss();
					}

					break;

				default:
					break;
				}
			};
		};
		getLineDetail();
		setlistener();

	}

	/**
	 * 设置监听
	 */
	private void setlistener() {
		// These listeners use startAdapter and endAdapter, which exist only once message 1 has
		// been handled.
		gv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				timeAdapter.setPostion(position);
				timeAdapter.notifyDataSetChanged();
				// The fourth cell (position 3) opens the dialog listing every departure instead of
				// selecting a time. Any other cell selects its departure and pushes its time to
				// both stop lists.
				if (position == 3) {
					showTimeChooseDialog();
				} else {
					TimeModel entity = (TimeModel) parent.getAdapter().getItem(
							position);
					L_id = entity.getL_id();
					selTime = entity.getDeptime();
					startAdapter.setTime(entity.getDeptime());
					startAdapter.notifyDataSetChanged();
					endAdapter.setTime(entity.getDeptime());
					endAdapter.notifyDataSetChanged();

				}

			}
		});
		lv_start.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startAdapter.setPostion(position);
				startAdapter.notifyDataSetChanged();
				PlaceModel entity = (PlaceModel) parent.getAdapter().getItem(
						position);
				selStart = entity.getPlace();
				// The chosen stop's site id is kept alongside its name for the order form.
				vsid = entity.getSite_id();
			}
		});
		lv_end.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				endAdapter.setPostion(position);
				endAdapter.notifyDataSetChanged();
				PlaceModel entity = (PlaceModel) parent.getAdapter().getItem(
						position);
				selEnd = entity.getPlace();
			}
		});
	}

	/**
	 * 页面初始化
	 */
	private void init() {
		tv_title.setText("校车查询结果");
		tv_back.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
		progress = new CustomProgressDialog(XcDzTimeAndPlaceActivity.this,
				"正在加载中", R.anim.frame);
		progress.show();
		Intent intent = super.getIntent();
		lineid = intent.getStringExtra("id");
		school_name = intent.getStringExtra("school_name");
		school_id = intent.getStringExtra("school_id");
		// The user id comes from shared preferences under "userid", and is empty when none is
		// stored.
		username = new Myshared(getApplicationContext()).getString("userid", "");
	}

	/**
	 * 获取校车班次详情
	 */
	private void getLineDetail() {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		// lineid must be non-null here, because trim is called on it.
		params.put("lineid", lineid.trim());
		params.put("username", username);
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.xclinedetail_ykt + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (progress.isShowing()) {
							progress.dismiss();
						}
						ToastUtil.show(XcDzTimeAndPlaceActivity.this, "加载失败");
						// A failed request closes the screen after the toast.
						finish();
					}

					@Override
					public void onSuccess(Object t) {
						if (progress.isShowing()) {
							progress.dismiss();
						}
						if ("".equals(t.toString()) || t == null) {
							return;
						}
						JSONObject json = AnalyJson.getLineDetailYKT(t
								.toString());
						List<JSONObject> liststart = AnalyJson
								.getSchoolLineDetailYKTStart(json);
						for (int i = 0; i < liststart.size(); i++) {
							PlaceModel entity = new PlaceModel();
							try {
								JSONObject jsonStart = liststart.get(i);
								entity.setPlace(jsonStart.getString("site_name"));
								entity.setRuntime(jsonStart
										.getString("runtime"));
								entity.setLatitude(jsonStart
										.getString("latitude"));
								entity.setLongitude(jsonStart
										.getString("longitude"));
								entity.setSite_id(jsonStart
										.getString("site_id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// A JSONException is only printed, so an entry missing a key is still
							// added with whatever fields were set before it.
							startList.add(entity);
						}
						// No stops means there is nothing to choose, so the screen shows a notice
						// and closes before anything is bound.
						if (startList.isEmpty()) {
							ToastUtil.show(XcDzTimeAndPlaceActivity.this,
									"对不起，你选择的线路未排班次！");
							finish();
							return;
						}
						// Selections default to the first stop, so confirming without tapping a
						// row still sends a stop and its site id.
						selStart = startList.get(0).getPlace();
						vsid = startList.get(0).getSite_id();
						PlaceModel entityEnd = new PlaceModel();
						entityEnd.setPlace(school_name);// 结束点
						// The school entry always has fixed values: runtime "30", empty
						// coordinates and an empty site id.
						entityEnd.setRuntime("30");// 开车时间
						entityEnd.setLatitude("");// 纬度
						entityEnd.setLongitude("");// 经度
						entityEnd.setSite_id("");
						endList.add(entityEnd);
						selEnd = endList.get(0).getPlace();
						List<JSONObject> listtime = AnalyJson
								.getLineDetailYKTTime(json);
						if (listtime.isEmpty()) {
							ToastUtil.show(XcDzTimeAndPlaceActivity.this,
									"对不起，你选择的线路未排班次！");
							finish();
							return;
						}
						for (int i = 0; i < listtime.size(); i++) {
							TimeModel entity = new TimeModel();
							try {
								JSONObject jsonTime = listtime.get(i);
								entity.setL_id(jsonTime.getString("L_id"));
								entity.setDeptime(jsonTime.getString("Deptime")
										.trim());
								price = Float.parseFloat(jsonTime
										.getString("price"));
								s_item=jsonTime.getString("s_term");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							timeList.add(entity);
							// The first departure is the default time. The grid adapter is rebound
							// and message 1 is sent each time an entry is added, and the handler
							// reads only entry 0.
							selTime = timeList.get(0).getDeptime();
							timeAdapter = new TimeGridAdapter(
									XcDzTimeAndPlaceActivity.this, timeList);
							gv_time.setAdapter(timeAdapter);
							mHandler.sendEmptyMessage(1);
						}
					}
				});
	}

	/**
	 * 显示更多时间选择对话框
	 */
	@SuppressWarnings("unchecked")
	private void showTimeChooseDialog() {
		LayoutInflater layoutInflater = LayoutInflater
				.from(XcDzTimeAndPlaceActivity.this);
		View view = layoutInflater.inflate(R.layout.dialog_time_choose, null);
		MyGridView gv = (MyGridView) view
				.findViewById(R.id.dialog_time_choose_grid);
		// This second adapter shares timeList with the main grid, and setType(1) selects its
		// display mode. A pick here updates the same fields the main grid does and also closes the
		// dialog.
		moretimeAdapter = new TimeGridAdapter(XcDzTimeAndPlaceActivity.this,
				timeList);
		moretimeAdapter.setType(1);
		gv.setAdapter(moretimeAdapter);
		// The grid shows in a dialog that a pick closes.
		dialog = new Dialog(XcDzTimeAndPlaceActivity.this, R.style.mydialogstyle);
		dialog.setContentView(view);
		dialog.show();
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				moretimeAdapter.setPostion(position);
				moretimeAdapter.notifyDataSetChanged();
				TimeModel entity = (TimeModel) parent.getAdapter().getItem(
						position);
				L_id = entity.getL_id();
				selTime = entity.getDeptime();
				startAdapter.setTime(entity.getDeptime());
				startAdapter.notifyDataSetChanged();
				endAdapter.setTime(entity.getDeptime());
				endAdapter.notifyDataSetChanged();
				dialog.dismiss();

			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.dz_t_p_tv_sure:
			intent.setClass(this, DzSchoolBusOrderFillActivity.class);
			intent.putExtra("selStart", selStart);
			intent.putExtra("selEnd", selEnd);
			intent.putExtra("selTime", selTime);
			// price travels as a float extra, while the other values are strings.
			intent.putExtra("price", price);
			intent.putExtra("L_id", L_id);
			intent.putExtra("vsid", vsid);
			intent.putExtra("school_id", school_id);
			intent.putExtra("s_item", s_item);
			intent.putExtra("lineid", lineid);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
