/*
 * Builds a custom route request from a start point, an end point and a boarding time, then sends
 * it to the server. The `dz` extra picks the mode. "dzgj" chooses both ends on a map; "dzxc"
 * chooses the start on a map and a school as the end. Map and school screens return coordinates
 * through `onActivityResult`, which also updates the price estimate, and the time picker writes
 * "HH:mm" into the time field. `submitMyLaunch` checks those stored values, builds the query and
 * sends a GET to the endpoint for the current mode. The screen closes on the server's success or
 * duplicate codes.
 */
package com.example.newjowinway;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RouteSearch;
import com.example.model.SchoolModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.ToastUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 发起定制
 */
public class LaunchCustom extends FinalActivity implements View.OnClickListener {

	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.head_text)
	private TextView title;

	@ViewInject(id = R.id.launch_custon_start)
	private TextView start;
	@ViewInject(id = R.id.launch_custon_end)
	private TextView end;
	@ViewInject(id = R.id.launch_custon_time)
	private TextView time;
	
	@ViewInject(id = R.id.launch_custon_price)
	private TextView launch_custon_price;

	@ViewInject(id = R.id.launch_custon_sure)
	private TextView submit;

	/**
	 * Read from the `dz` extra and compared with `equals` in several places, so the caller must
	 * supply it or those calls throw. Only "dzgj" and "dzxc" lead to a request.
	 */
	private String dzType;
	/**
	 * Set only when a school is picked in "dzxc" mode.
	 */
	private String schoolid = "";
	private String qdzmc;
	private String zdzmc;
	/**
	 * The coordinates are kept as strings from the picker screens. An empty string means that end
	 * has not been chosen yet, and `submitMyLaunch` and `onActivityResult` test for that.
	 */
	private String qlongitude = "";
	private String qlatitude = "";
	private String zlongitude = "";
	private String zlatitude = "";
	private LatLonPoint startPoint = null;
	private LatLonPoint endPoint = null;
	private float min;
	private float discount;
	private Dialog dialog; // 弹出对话框的样式

	private static double EARTH_RADIUS = 6378.137;

	String hour, mint;
	Myshared share;
	private String username;

	private RouteSearch routeSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.launch_custom);
		initView();
	}

	private void initView() {
		share = new Myshared(this);
		// The stored `userid` (empty if absent) is sent as `telephone`, and also as `logid` or
		// `username` depending on the mode.
		username = share.getString("userid", "");
		dzType = super.getIntent().getStringExtra("dz");
		title.setText("发起定制");
		back.setOnClickListener(this);
		start.setOnClickListener(this);
		end.setOnClickListener(this);
		time.setOnClickListener(this);
		submit.setOnClickListener(this);
		// In school mode the estimate is a fixed per-day text, and choosing points does not
		// replace it.
		if (dzType.equals("dzxc")) {
			launch_custon_price.setText("约20元/天");
		}
	}

	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
		switch (arg0.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.launch_custon_start:
			// 跳转到起点地址选择页面
			intent.setClass(LaunchCustom.this, GetMapActivity.class);
			// Request code 1 is the start point. `onActivityResult` accepts it only with result
			// code 3.
			startActivityForResult(intent, 1);
			break;
		case R.id.launch_custon_end:
			// 跳转到终点地址选择页面
			if (dzType.equals("dzgj")) {
				intent.setClass(LaunchCustom.this, GetMapActivity.class);
				// Request code 2 is the map end point, also accepted only with result code 3.
				startActivityForResult(intent, 2);

			} else if (dzType.equals("dzxc")) {
				intent.setClass(LaunchCustom.this, GetSchoolActivity.class);
				// Request code 3 is the school picker, accepted only with result code 30.
				startActivityForResult(intent, 3);
			}
			break;
		case R.id.launch_custon_time:
			// 跳转到时间选择
			showDateTimePicker1();
			break;
		case R.id.launch_custon_sure:
			submitMyLaunch();
			break;
		default:
			break;
		}
	}

	private void submitMyLaunch() {
		// 开始时间
		String getontime = time.getText().toString();
		// 判断时间是否为空
		// 判断起点终点是否为空

		if (!qlongitude.equals("") && !qlatitude.equals("")
				&& !"".equals(zlatitude)
				&& !getontime.equals("")) {
			// 数据格式化
			String strDateBeginH = getontime.substring(0, 2);
			String strTimeB = getontime;
			String strDateBeginM = strTimeB.substring(3, 5);

			// 向服务器提交请求
			FinalHttp fh = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("meraccount", "123");
			params.put("method", "123");
			params.put("v", "123");
			params.put("refid", "123");
			params.put("secretkey", "123");
			params.put("ofg", "T");
			params.put("getontime", strDateBeginH + strDateBeginM);
			params.put("qlongitude", String.valueOf(qlongitude));
			params.put("qlatitude", String.valueOf(qlatitude));
			params.put("qdzmc", qdzmc);
			params.put("telephone", username);
			params.put("note", "ceshi");
			if (dzType.equals("dzgj")) {
				String url = StringUrl.userdemand_insert;
				LatLng startLatlng = new LatLng(Double.parseDouble(qlatitude),
						Double.parseDouble(qlongitude));
				LatLng endLatlng = new LatLng(Double.parseDouble(zlatitude),
						Double.parseDouble(zlongitude));
				// `AMapUtils.calculateLineDistance` gives the straight-line distance in metres,
				// which is sent as `mile`.
				float s = AMapUtils.calculateLineDistance(startLatlng, endLatlng);
				params.put("runtime", String.valueOf(min / 60));
				params.put("mile", String.valueOf(s));
				params.put("zlongitude", String.valueOf(zlongitude));
				params.put("zlatitude", String.valueOf(zlatitude));
				params.put("zdzmc", zdzmc);
				params.put("logid", username);
				Log.i("www", StringUrl.userdemand_insert + "?"
						+ params.toString());
				fh.get(StringUrl.userdemand_insert + "?" + params.toString(),
						new AjaxCallBack<Object>() {

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								Log.i("www", errorNo + strMsg);
								ToastUtil.show(getApplicationContext(),
										"没能成功发起一条定制线路");

							}

							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								String result = AnalyJson.getInsertResult(t
										.toString());
								// Code "0" means the route was created and "8" means a matching
								// route already exists. Both close the screen; any other code only
								// shows a failure toast.
								if (result.equals("0")) {
									ToastUtil.show(getApplicationContext(),
											"已成功发起一条定制线路");
									finish();
								} else if (result.equals("8")) {
									ToastUtil.show(getApplicationContext(),
											"已有线路，可直接报名");
									finish();
								} else {
									ToastUtil.show(getApplicationContext(),
											"没能成功发起一条定制线路");
								}
							}
						});
			} else if (dzType.equals("dzxc")) {
				String url = StringUrl.xc_userdemand_insert;
				// School mode sends a fixed runtime of 10 and mile 0. This callback has no
				// `onFailure` override, so a failed request shows no message.
				params.put("runtime", 10 + "");
				params.put("schoolid", schoolid);
				params.put("mile", 0 + "");
				params.put("username", username);
				Log.i("www", url + "?" + params.toString());
				fh.get(url + "?" + params.toString(),
						new AjaxCallBack<Object>() {
							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								String result = AnalyJson.getInsertResult(t
										.toString());
								// Here "1" means this user already launched the same route. Like
								// "0", it closes the screen.
								if (result.equals("0")) {
									ToastUtil.show(getApplicationContext(),
											"已成功发起一条定制线路");
									finish();
								} else if (result.equals("1")) {
									ToastUtil.show(getApplicationContext(),
											"您已发起过这条线路，请重新选择");
									finish();
								} else {
									ToastUtil.show(getApplicationContext(),
											"没能成功发起一条定制线路");
								}
							}
						});
			}
		} else {
			// 请完善需求信息
			ToastUtil.show(this, "请完善需求信息");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The start point is stored first, so the price can be computed right away when an end is
		// already set. For example, 10,000 m × 0.0009 = 9.0, shown as "约9.0元", because `Math.ceil`
		// returns a double. In school mode the fixed text is kept.
		if (requestCode == 1 && resultCode == 3) {
			qlatitude = data.getStringExtra("lat");
			qlongitude = data.getStringExtra("lng");	
			if(!dzType.equals("dzxc")){
				if(!zlatitude.equals("")){
					LatLng startLatlng = new LatLng(Double.parseDouble(qlatitude),
							Double.parseDouble(qlongitude));
					LatLng endLatlng = new LatLng(Double.parseDouble(zlatitude),
							Double.parseDouble(zlongitude));
					float s = AMapUtils.calculateLineDistance(startLatlng, endLatlng);
					launch_custon_price.setText("约"+Math.ceil(s*0.0009)+"元");
				}
			}
			qdzmc = data.getStringExtra("name");
			start.setText(qdzmc);
		} else if (requestCode == 2 && resultCode == 3) {
			zlatitude = data.getStringExtra("lat");
			zlongitude = data.getStringExtra("lng");
			// The price is updated only when a start point already exists. Otherwise it waits
			// until the start is chosen.
			if(!qlatitude.equals("")){
				LatLng startLatlng = new LatLng(Double.parseDouble(qlatitude),
						Double.parseDouble(qlongitude));
				LatLng endLatlng = new LatLng(Double.parseDouble(zlatitude),
						Double.parseDouble(zlongitude));
				float s = AMapUtils.calculateLineDistance(startLatlng, endLatlng);
				launch_custon_price.setText("约"+Math.ceil(s*0.0009)+"元");
			}
			zdzmc = data.getStringExtra("name");
			end.setText(zdzmc);
		} else if (requestCode == 3 && resultCode == 30) {
			int icon = data.getIntExtra("icon", 0);
			// A school is taken only when `icon` is 2. Its coordinates become the end point and
			// its id is sent on submit. The price text is not changed.
			if (icon == 2) {
				SchoolModel s = (SchoolModel) data
						.getSerializableExtra("school");
				end.setText(s.getSchool_name());
				zlatitude = s.getLatitude();
				zlongitude = s.getLongitude();
				schoolid = s.getSchool_id();
			}
		}

	}

	private void showDateTimePicker1() {
		TimePickerDialog dialog = new TimePickerDialog(LaunchCustom.this,
				setting, 7, 0, true);// 显示的时间
		dialog.show();
	}

	TimePickerDialog.OnTimeSetListener setting = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String h = "";
			String m = "";
			// Hours and minutes are zero-padded to two digits each, keeping the fixed positions
			// that `submitMyLaunch` reads with `substring`.
			if (hourOfDay < 10) {
				h = "0" + hourOfDay;
			} else {
				h = "" + hourOfDay;
			}

			if (minute < 10) {
				m = "0" + minute;
			} else {
				m = "" + minute;
			}

			String dateStr = h + ":" + m;
			time.setText(dateStr);
		}
	};
}
