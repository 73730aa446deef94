package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.CjkcBookTimeAdapter;
import com.example.adapter.DStartPlaceAdapter;
import com.example.model.CjkcPinTimeModel;
import com.example.model.PlaceModel;
import com.example.utils.AnalyJson;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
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

public class CjkcBookActivity extends FinalActivity implements View.OnClickListener {

	/**
	 * Shared by the network callbacks and the click listeners; the adapters hold these same list
	 * objects, so clearing or filling them and then calling notifyDataSetChanged or setAdapter is
	 * how the screen is updated.
	 */
	private ArrayList<CjkcPinTimeModel> timeList = new ArrayList<CjkcPinTimeModel>();
	private ArrayList<PlaceModel> startList = new ArrayList<PlaceModel>();
	private ArrayList<PlaceModel> endList = new ArrayList<PlaceModel>();
	private String start, end, date, xlbh, city, qdzbm, zdzbm, cxbm, rq, startLc, endLc, cc, sitePinYp;
	/**
	 * Empty strings, not null, mark "nothing chosen yet"; onClick tests these with equals(""), so
	 * they must start non-null.
	 */
	private String goTime = "", goStartBm = "", goEndBm = "", goStart = "", goEnd = "";

	private CjkcBookTimeAdapter timeAdapter;
	private DStartPlaceAdapter startAdapter, endAdapter;

	@ViewInject(id = R.id.cjkc_back)
	private TextView head_back;
	@ViewInject(id = R.id.cjkc_back)
	private TextView cjkc_back;
	@ViewInject(id = R.id.cjkc_fromto)
	private TextView cjkc_fromto;
	@ViewInject(id = R.id.cjkc_t_p_gv_time)
	private MyGridView cjkc_t_p_gv_time;
	@ViewInject(id = R.id.cjkc_book_price)
	private TextView cjkc_book_price;
	@ViewInject(click = "btnClick", id = R.id.cjkc_t_p_lv_start)
	ListView cjkc_t_p_lv_start;
	@ViewInject(click = "btnClick", id = R.id.cjkc_t_p_lv_end)
	ListView cjkc_t_p_lv_end;
	@ViewInject(id = R.id.cjkc_book_check)
	private TextView cjkc_book_check;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.cjkc_book_activity);
		init();
		initTimeGridView();
		initStartAndEnd();
		setListener();
	}

	/**
	 * Reads the search criteria passed by the previous screen and derives rq, the compact day
	 * string sent as "rq" to both time-related requests.
	 */
	private void init() {
		start = super.getIntent().getStringExtra("cjkc_start");
		end = super.getIntent().getStringExtra("cjkc_end");
		date = super.getIntent().getStringExtra("cjkc_date");
		xlbh = super.getIntent().getStringExtra("xlbh");
		city = super.getIntent().getStringExtra("city");
		qdzbm = super.getIntent().getStringExtra("qdzbm");
		cxbm = super.getIntent().getStringExtra("cxbm");
		zdzbm = super.getIntent().getStringExtra("zdzbm");

		// Assumes date is laid out as a four-digit year, a separator, two-digit month, separator,
		// then day: characters 0-3, 5-6 and 8 to the end are joined, so the two separator
		// characters at index 4 and 7 are dropped and rq has eight digits.
		String year = date.substring(0, 4);
		String month = date.substring(5, 7);
		String day = date.substring(8, date.length());
		rq = year + month + day;

		cjkc_fromto.setText(start + "\u2014\u2014" + end);
		cjkc_book_check.setOnClickListener(this);
		head_back.setOnClickListener(this);
	}

	/**
	 * Fetches the trips for line xlbh on day rq; each JSON object becomes one CjkcPinTimeModel in
	 * timeList, and the grid is bound only when the response arrives.
	 */
	private void initTimeGridView() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("timestamp", "585624");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("xlbh", xlbh); // 线路编号
		params.put("rq", rq); // 日期，精确到天
		params.put("cityshortname", city); // 城市名称
		Log.i("www", StringUrl.CjyzPinCarTime + "?" + params.toString());
		fh.get(StringUrl.CjyzPinCarTime + "?" + params.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.i("www", errorNo + strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				// An entry missing any of the seven keys throws JSONException and is skipped, so
				// timeList can hold fewer trips than the response.
				List<JSONObject> lists = AnalyJson.analyJson(t.toString());
				for (int i = 0; i < lists.size(); i++) {
					try {
						String ydzs = lists.get(i).getString("已订张数");
						String cc = lists.get(i).getString("车次");
						String zws = lists.get(i).getString("座位数");
						String deptime = lists.get(i).getString("时间");
						String yp = lists.get(i).getString("余票");
						String yfkzs = lists.get(i).getString("已付款张数");
						String price = lists.get(i).getString("单价");
						// The adapter order here is id, time, booked, trip number, seats,
						// remaining, paid and price; the empty first argument means no id is
						// stored.
						CjkcPinTimeModel m = new CjkcPinTimeModel("", deptime, ydzs, cc, zws, yp, yfkzs, price);
						timeList.add(m);
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The first time slot's price is shown until a time is tapped.
				if (!timeList.isEmpty()) {
					cjkc_book_price.setText(timeList.get(0).getPrice() + " 元");
				}
				timeAdapter = new CjkcBookTimeAdapter(CjkcBookActivity.this, timeList);
				timeAdapter.setIndex(100);
				cjkc_t_p_gv_time.setAdapter(timeAdapter);
			}
		});
	}

	/**
	 * Loads every station on the line without trip times; this response alone creates startAdapter
	 * and endAdapter, which the grid listener needs before it does anything.
	 */
	private void initStartAndEnd() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("timestamp", "585624");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("xlbh", xlbh); // 线路编号
		params.put("cityshortname", city); // 城市名
		fh.get(StringUrl.CjyzPinCarLineSite + "?" + params.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.i("www", errorNo + strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				List<JSONObject> lists = AnalyJson.analyJson(t.toString());
				for (int i = 0; i < lists.size(); i++) {
					try {
						String site_id = lists.get(i).getString("site_id"); // 站点id
						String site_name = lists.get(i).getString("site_name"); // 站点名称
						String address = lists.get(i).getString("address"); // 站点地址
						String lc = lists.get(i).getString("lc"); // 里程
						lists.get(i).getString("runtime"); // 运行时间
						String onoff = lists.get(i).getString("onoff"); // 站点开关（0为下车点,1为上车点）
						PlaceModel m = new PlaceModel(site_id, "", site_name, lc, onoff, address);
						// onoff "1" goes to the boarding list and "0" to the alighting list; any
						// other value leaves the station out of both.
						if (onoff.equals("1")) {
							startList.add(m);
						}
						else if (onoff.equals("0")) {
							endList.add(m);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}

				startAdapter = new DStartPlaceAdapter(CjkcBookActivity.this, startList, "0000");
				cjkc_t_p_lv_start.setAdapter(startAdapter);
				// The first station of each list is preselected so the go fields are filled before
				// any station tap; with an empty list they stay "" and onClick will ask for a
				// station.
				if (!startList.isEmpty()) {
					goStart = startList.get(0).getPlace();
					goStartBm = startList.get(0).getSite_id();
					startLc = startList.get(0).getLatitude();
				}
				StringUtil.setListViewHeight(cjkc_t_p_lv_start, CjkcBookActivity.this);

				endAdapter = new DStartPlaceAdapter(CjkcBookActivity.this, endList, "0000");
				cjkc_t_p_lv_end.setAdapter(endAdapter);
				if (!endList.isEmpty()) {
					goEnd = endList.get(0).getPlace();
					goEndBm = endList.get(0).getSite_id();
					endLc = endList.get(0).getLatitude();
				}
				StringUtil.setListViewHeight(cjkc_t_p_lv_end, CjkcBookActivity.this);
			}
		});
	}

	/**
	 * Refetches stations for one trip cc on day rq at time goTime; the ddsj value is shown as an
	 * approximate arrival time in each PlaceModel.
	 */
	private void linesiteSelectTime(final String cc) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("timestamp", "585624");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("cc", cc); // 车次
		params.put("rq", rq); //日期
		params.put("sj", goTime); //时间
		params.put("cityshortname", city);
		fh.get(StringUrl.CjyzPinCarLineSiteTime + "?" + params.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.i("www", errorNo + strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				// Only the answer for the last tapped trip fills the lists, in place of any earlier one.
				if (!cc.equals(CjkcBookActivity.this.cc)) {
					return;
				}
				startList.clear();
				endList.clear();
				List<JSONObject> lists = AnalyJson.analyJson(t.toString());
				for (int i = 0; i < lists.size(); i++) {
					try {
						String site_id = lists.get(i).getString("site_id"); // 站点id
						String site_name = lists.get(i).getString("site_name"); // 站点名称
						String address = lists.get(i).getString("address"); // 站点地址
						String lc = lists.get(i).getString("lc"); // 里程
						String ddsj = lists.get(i).getString("ddsj");
						String onoff = lists.get(i).getString("onoff"); // 站点开关（0为下车点,1为上车点）
						// Unlike initStartAndEnd, this does not preselect the first station, so
						// the go fields keep whatever was chosen or preselected before the tap.
						PlaceModel m = new PlaceModel(site_id, "约 " + ddsj, site_name, lc, onoff, address);
						if (onoff.equals("1")) {
							startList.add(m);
						}
						else if (onoff.equals("0")) {
							endList.add(m);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}

				// New adapters replace the earlier ones, which drops any highlighted row in the
				// station lists.
				startAdapter = new DStartPlaceAdapter(CjkcBookActivity.this, startList, "0000");
				cjkc_t_p_lv_start.setAdapter(startAdapter);
				StringUtil.setListViewHeight(cjkc_t_p_lv_start, CjkcBookActivity.this);

				endAdapter = new DStartPlaceAdapter(CjkcBookActivity.this, endList, "0000");
				cjkc_t_p_lv_end.setAdapter(endAdapter);
				StringUtil.setListViewHeight(cjkc_t_p_lv_end, CjkcBookActivity.this);
			}
		});
	}

	/**
	 * Wires the three selections; each handler writes the fields that onClick later sends on.
	 */
	private void setListener() {
		cjkc_t_p_gv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// linesiteSelectTime appends to the same lists, so they are cleared first or every
				// tap would duplicate the stations. Both adapters are created only by a successful
				// station response, so a tap before it is ignored.
				if (startAdapter == null) {
					return;
				}
				startList.clear();
				startAdapter.notifyDataSetChanged();
				endList.clear();
				endAdapter.notifyDataSetChanged();
				timeAdapter.setIndex(position);
				timeAdapter.notifyDataSetChanged();
				// The model is taken from the grid's adapter, which is timeAdapter over timeList,
				// so position maps straight to a trip.
				CjkcPinTimeModel entity = (CjkcPinTimeModel) parent.getAdapter().getItem(position);
				goTime = entity.getDeptime();
				cc = entity.getCc();
				sitePinYp = entity.getYp();
				// The label text is reused by onClick as the price extra, so it must keep the
				// "number 元" form.
				cjkc_book_price.setText(entity.getPrice() + " 元");
				linesiteSelectTime(cc); //站点查询时间
			}
		});

		// Station taps only store the choice; the id, name and mileage come from the tapped
		// PlaceModel, with getLatitude supplying the value later used for distance.
		cjkc_t_p_lv_start.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startAdapter.setPostion(position);
				startAdapter.notifyDataSetChanged();
				PlaceModel entity = (PlaceModel) parent.getAdapter().getItem(position);
				goStartBm = entity.getSite_id();
				goStart = entity.getPlace();
				startLc = entity.getLatitude();
			}
		});

		cjkc_t_p_lv_end.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				endAdapter.setPostion(position);
				endAdapter.notifyDataSetChanged();
				PlaceModel entity = (PlaceModel) parent.getAdapter().getItem(position);
				goEndBm = entity.getSite_id();
				goEnd = entity.getPlace();
				endLc = entity.getLatitude();
			}
		});
	}

	/**
	 * Handles the confirm and back buttons, which init registered with this listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cjkc_book_check:
				// Checks run in order end, start, time and show one toast for the first missing
				// field; because stations are preselected, goTime is usually the one missing until
				// a trip is tapped.
				if (goEnd.equals("")) {
					ToastUtil.show(this, "请选择到达站点");
				}
				else if (goStart.equals("")) {
					ToastUtil.show(this, "请选择出发站点");
				}
				else if (goTime.equals("")) {
					ToastUtil.show(this, "请选择出发时间");
				}
				else {
					Intent intent = new Intent(this, CjkcOrderActivity.class);
					// Distance is the end mileage minus the start mileage, e.g. "120" and "35"
					// give 85; both must parse as integers or parseInt throws
					// NumberFormatException.
					int lcInt = Integer.parseInt(endLc) - Integer.parseInt(startLc);
					intent.putExtra("cc", cc);
					intent.putExtra("startCity", start);
					intent.putExtra("endCity", end);
					intent.putExtra("date", date);
					intent.putExtra("time", goTime);
					intent.putExtra("goStartBm", goStartBm);
					intent.putExtra("goEndBm", goEndBm);
					intent.putExtra("goStart", goStart);
					intent.putExtra("goEnd", goEnd);
					intent.putExtra("xlbh", xlbh);
					intent.putExtra("qdzbm", qdzbm);
					intent.putExtra("zdzbm", zdzbm);
					intent.putExtra("cxbm", cxbm);
					intent.putExtra("city", city);
					intent.putExtra("site", sitePinYp);
					intent.putExtra("lc", String.valueOf(lcInt));
					// Only the 元 character is removed, so a label such as "45 元" is sent as "45 "
					// with its space kept.
					String price = cjkc_book_price.getText().toString().replace("元", "");
					intent.putExtra("price", price);
					startActivity(intent);
				}
				break;
			case R.id.cjkc_back:
				finish();
				break;
			default:
				break;
		}
	}

}
