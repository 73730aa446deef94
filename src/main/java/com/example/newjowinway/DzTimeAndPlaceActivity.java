/*
 * Shows the departure times and the boarding and alighting stops of one line, loaded from a
 * server, and lets the user pick one of each before going on to an order page. onCreate reads the
 * line id and style from the launching intent, wires the listeners, then requests the line detail.
 * The success callback fills the three model lists, sets the time grid adapter and posts message
 * 1, whose handler builds both stop adapters stamped with the first departure time. Taps update
 * L_id, vsid1 and vsid2, which the confirm button passes on, and until a tap these hold the first
 * time and first stops.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.DStartPlaceAdapter;
import com.example.adapter.TimeGridAdapter;
import com.example.model.PlaceModel;
import com.example.model.TimeModel;
import com.example.utils.AnalyJson;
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

public class DzTimeAndPlaceActivity extends FinalActivity implements
		View.OnClickListener {
	@ViewInject(id = R.id.head_back, click = "btnClick")
	TextView tv_back;
	@ViewInject(id = R.id.head_text, click = "btnClick")
	TextView tv_title;
	@ViewInject(id = R.id.dz_t_p_gv_time, click = "btnClick")
	MyGridView gv_time;
	@ViewInject(id = R.id.dz_t_p_lv_start, click = "btnClick")
	ListView lv_start;
	@ViewInject(id = R.id.dz_t_p_lv_end, click = "btnClick")
	ListView lv_end;
	@ViewInject(id = R.id.dz_t_p_tv_sure, click = "btnClick")
	TextView tv_sure;
	/**
	 * The three lists are filled once by the success callback, and the grid, both stop adapters
	 * and the confirm handler are all built from or read these same lists.
	 */
	private ArrayList<TimeModel> timeList = new ArrayList<TimeModel>();
	private ArrayList<PlaceModel> startList = new ArrayList<PlaceModel>();
	private ArrayList<PlaceModel> endList = new ArrayList<PlaceModel>();
	private TimeGridAdapter timeAdapter;
	private DStartPlaceAdapter startAdapter;
	private DStartPlaceAdapter endAdapter;

	/**
	 * Rebuilt each time the more-times dialog opens, over the same timeList as the main grid.
	 */
	private TimeGridAdapter moretimeAdapter;

	private String lineid;// 线路id
	private String dz_style;

	/**
	 * Id of the chosen time entry; empty until message 1 sets it to the first time's id.
	 */
	private String L_id = "";
	private String vsid1;// 上车点id
	private String vsid2;// 下车点id
	private CustomProgressDialog progress;// 加载框
	// 刷新数据
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dz_time_place);
		init();
		// Created in onCreate, so the handler runs on the main thread; message 1 is sent only
		// after all three lists are non-empty, which makes each get(0) below succeed.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					L_id = timeList.get(0).getL_id();
					startAdapter = new DStartPlaceAdapter(
							DzTimeAndPlaceActivity.this, startList, timeList
									.get(0).getDeptime());
					lv_start.setAdapter(startAdapter);
					StringUtil
							.setListViewHeight(lv_start,
									DzTimeAndPlaceActivity.this);
					endAdapter = new DStartPlaceAdapter(
							DzTimeAndPlaceActivity.this, endList, timeList.get(
									0).getDeptime());
					lv_end.setAdapter(endAdapter);
					StringUtil.setListViewHeight(lv_end,
							DzTimeAndPlaceActivity.this);
					// The success callback may already have dismissed the dialog, so the isShowing
					// check avoids a second dismiss.
					if (progress.isShowing()) {
						progress.dismiss();
					}
					break;
				default:
					break;
				}
			}
		};
		setlistener();
		getLineDetail();
	}

	private void init() {
		tv_title.setText("查询结果");
		tv_back.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
		// Shown before the request starts and dismissed by the success callback, message 1 or the
		// failure callback.
		progress = new CustomProgressDialog(this, "正在加载中", R.anim.frame);
		progress.show();
		Intent intent = getIntent();
		// dz_style decides later whether confirm opens the order page; lineid is sent with the
		// request.
		dz_style = intent.getStringExtra("dz");
		lineid = intent.getStringExtra("id");
	}

	private void setlistener() {
		gv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The highlight moves to the tapped cell in every case, including the cell that
				// opens the dialog.
				timeAdapter.setPostion(position);
				timeAdapter.notifyDataSetChanged();
				// Position 3 opens a dialog over the full timeList instead of taking that cell's
				// time; any other cell, say index 1, sets L_id to timeList.get(1)'s id and redraws
				// both stop lists with its Deptime.
				if (position == 3) {
					showTimeChooseDialog();
				} else {
					TimeModel entity = (TimeModel) parent.getAdapter().getItem(
							position);
					L_id = entity.getL_id();
					startAdapter.setTime(entity.getDeptime());
					startAdapter.notifyDataSetChanged();
					endAdapter.setTime(entity.getDeptime());
					endAdapter.notifyDataSetChanged();
				}
			}
		});
		lv_start.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped stop becomes the boarding stop id; the alighting list below does the
				// same for vsid2.
				startAdapter.setPostion(position);
				startAdapter.notifyDataSetChanged();
				PlaceModel entity = (PlaceModel) parent.getAdapter().getItem(
						position);
				vsid1 = entity.getSite_id();
			}
		});
		lv_end.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				endAdapter.setPostion(position);
				endAdapter.notifyDataSetChanged();
				PlaceModel entity = (PlaceModel) parent.getAdapter().getItem(
						position);
				vsid2 = entity.getSite_id();
			}
		});
	}

	private void getLineDetail() {
		// The query carries fixed values for account, method, version, refid and key, plus the
		// line id; params.toString() is appended after "?" to form the GET URL.
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("lineid", lineid);
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.linedetail_ykt + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						if (progress.isShowing()) {
							progress.dismiss();
						}
						JSONObject json = AnalyJson.getLineDetailYKT(t
								.toString());
						List<JSONObject> liststart = AnalyJson
								.getLineDetailYKTStart(json);
						List<JSONObject> listend = AnalyJson
								.getLineDetailYKTEnd(json);
						List<JSONObject> listtime = AnalyJson
								.getLineDetailYKTTime(json);
						// If any of the three lists is empty, the screen shows a toast and closes,
						// so the else branch always has a first entry in each list.
						if (liststart.isEmpty() || listend.isEmpty()
								|| listtime.isEmpty()) {
							ToastUtil.show(DzTimeAndPlaceActivity.this,
									"对不起，你选择的线路未排班次！");
							finish();
						} else {
							for (int i = 0; i < liststart.size(); i++) {
								PlaceModel entity = new PlaceModel();
								// A missing key throws JSONException after the earlier setters
								// ran, so the entity is still added with the later fields unset.
								try {
									entity.setPlace(liststart.get(i)
											.getString("site_name"));
									entity.setRuntime(liststart.get(i)
											.getString("runtime"));
									entity.setLatitude(liststart.get(i)
											.getString("latitude"));
									entity.setLongitude(liststart.get(i)
											.getString("longitude"));
									entity.setSite_id(liststart.get(i)
											.getString("site_id"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								startList.add(entity);
								// Reassigned on every pass, so after the loop it holds the first
								// stop's id as the default boarding stop.
								vsid1 = startList.get(0).getSite_id();
							}
							for (int i = 0; i < listend.size(); i++) {
								PlaceModel entity = new PlaceModel();
								try {
									entity.setPlace(listend.get(i)
											.getString("site_name"));
									entity.setRuntime(listend.get(i)
											.getString("runtime"));
									entity.setLatitude(listend.get(i)
											.getString("latitude"));
									entity.setLongitude(listend.get(i)
											.getString("longitude"));
									entity.setSite_id(listend.get(i)
											.getString("site_id"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								endList.add(entity);
							}
							// The first alighting stop is the default until the user taps another
							// row.
							vsid2 = endList.get(0).getSite_id();
							for (int i = 0; i < listtime.size(); i++) {
								TimeModel entity = new TimeModel();
								try {
									entity.setL_id(listtime.get(i).getString(
											"L_id"));
									entity.setDeptime(listtime.get(i)
											.getString("Deptime"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								timeList.add(entity);
							}
							// Only the time grid gets its adapter here; the stop adapters are
							// built when message 1 is handled, after this callback returns.
							timeAdapter = new TimeGridAdapter(
									DzTimeAndPlaceActivity.this, timeList);
							gv_time.setAdapter(timeAdapter);
							mHandler.sendEmptyMessage(1);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// Any request failure ends the screen with a toast, so the user returns to
						// the previous page.
						super.onFailure(t, errorNo, strMsg);
						if (progress.isShowing()) {
							progress.dismiss();
						}
						ToastUtil.show(DzTimeAndPlaceActivity.this, "加载失败");
						finish();
					}
				});
	}

	private void showTimeChooseDialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_time_choose, null);
		MyGridView gv = (MyGridView) view
				.findViewById(R.id.dialog_time_choose_grid);
		// setType(1) marks this adapter apart from the main grid's, which keeps the default type.
		moretimeAdapter = new TimeGridAdapter(this, timeList);
		moretimeAdapter.setType(1);
		gv.setAdapter(moretimeAdapter);
		// The grid shows in a dialog that a pick closes.
		final android.app.Dialog dialog = new android.app.Dialog(this, R.style.mydialogstyle);
		dialog.setContentView(view);
		dialog.show();
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A pick here has the same effect as the main grid's else branch: it updates L_id
				// and both stop lists with the chosen Deptime, then closes the dialog.
				moretimeAdapter.setPostion(position);
				moretimeAdapter.notifyDataSetChanged();
				TimeModel entity = (TimeModel) parent.getAdapter().getItem(
						position);
				L_id = entity.getL_id();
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
		// Filled only in the confirm branch; the back branch never uses it.
		Intent intent = new Intent();
		switch (v.getId()) {
		// Back closes the screen without passing any selection on.
		case R.id.head_back:
			finish();
			break;
		case R.id.dz_t_p_tv_sure:
			// Only the "dzgj" style opens the order page. lineStart and lineEnd always come from
			// the first entries, not from the selected rows.
			if (dz_style.equals("dzgj")) {
				// The "dz" extra must be present, since equals is called on it; other styles leave
				// this button with no effect.
				intent.setClass(this, DzOrderFillActivity.class);
				intent.putExtra("dz", dz_style);
				// L_id, vsid1 and vsid2 hold either the user's picks or the first entries set
				// during loading.
				intent.putExtra("l_id", L_id);
				intent.putExtra("vsid1", vsid1);
				intent.putExtra("vsid2", vsid2);
				intent.putExtra("lineid", lineid);
				intent.putExtra("lineStart", startList.get(0).getPlace());
				intent.putExtra("lineEnd", endList.get(0).getPlace());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

}
