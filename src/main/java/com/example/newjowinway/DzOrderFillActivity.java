/*
 * Runs the order form for a custom bus line: it fetches the line's dates and prices, lets the user
 * pick a monthly pass or single days, shows the running total and any coupon, and submits the
 * order before opening the payment screen. onCreate shows a progress dialog and starts the line
 * request. Its success callback fills the date lists, the price strings and the mode flags, then
 * posts message 1 so the handler builds the calendar pager and the price views. The listeners then
 * keep the string flags monthly, roundtrip, discount, discountID and cardID in step with the
 * views, and submit() sends those flags as they stand.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.adapter.CalendarAdapter;
import com.example.model.DateInfo;
import com.example.utils.AnalyJson;
import com.example.utils.DataUtils;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.TimeUtils;
import com.example.utils.ToastUtil;
import com.example.widgets.CustomProgressDialog;
import com.example.widgets.MyViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单确认界面
 */
public class DzOrderFillActivity extends FinalActivity implements
		View.OnClickListener {

	/**
	 * Holds the grid built most recently by initCalendarView; neighbouring pager pages are built
	 * too, so this is not always the visible one.
	 */
	private GridView gridView = null;
	public CalendarAdapter adapter = null;
	private GridView currentView = null;
	/**
	 * Set only when page 500 is built; the item click handler reads the tapped day from it for
	 * lastSelected.
	 */
	public List<DateInfo> currList = null;
	public List<DateInfo> list = null;
	/**
	 * Days toggled on in the calendar; its size multiplies the per-day price, and its dates become
	 * daystr when a single-day order is submitted.
	 */
	public ArrayList<DateInfo> mylist = new ArrayList<DateInfo>();// 选中日期
	/**
	 * Single-day service dates parsed from "somedate"; the month grids mark days against this list
	 * whenever single days are offered or monthly is not "1".
	 */
	public ArrayList<DateInfo> getlist = new ArrayList<DateInfo>();
	/**
	 * Monthly-pass dates parsed from "somedatenext"; the grid shows these when the line offers
	 * only the monthly pass.
	 */
	public ArrayList<DateInfo> baoYueList = new ArrayList<DateInfo>();
	public ArrayList<DateInfo> getlistNext = new ArrayList<DateInfo>();
	public List<DateInfo> monthlist = new ArrayList<DateInfo>();
	private int currentYear, currentMonth;
	public int lastSelected = 0;
	public MyPagerAdapter pagerAdapter = null;
	/**
	 * Starts at 500 because initview opens the pager on that page, the middle of the adapter's
	 * 1000 pages, so the user can swipe in both directions.
	 */
	private int currPager = 500;
	private String L_id = "";
	private String lineid = "";
	/**
	 * Overwritten for each monthly date, so it keeps the L_id of the last entry; it is sent as
	 * L_id1 for monthly orders.
	 */
	private String L_idNext = "";

	@ViewInject(id = R.id.dzgj_youhui)
	private TextView dzgj_youhui;
	@ViewInject(click = "btnClick", id = R.id.head_back)
	TextView tv_back;
	@ViewInject(click = "btnClick", id = R.id.head_text)
	TextView tv_title;
	@ViewInject(click = "btnClick", id = R.id.dz_order_fill_viewpager)
	MyViewPager viewPager;
	@ViewInject(click = "btnClick", id = R.id.dz_order_fill_tv_month)
	TextView tv_month;
	@ViewInject(click = "btnClick", id = R.id.dz_order_fill_tv_year)
	TextView tv_year;
	@ViewInject(click = "btnClick", id = R.id.dz_order_fill_tv_send)
	TextView tv_sure;
	@ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_rg)
	RadioGroup radioGroup;
	@ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_rb_bao)
	RadioButton rb_bao;
	@ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_rb_dan)
	RadioButton rb_dan;
	@ViewInject(id = R.id.dong_dz_order_fill_rb_bao_layout)
	LinearLayout dong_dz_order_fill_rb_bao_layout;
	@ViewInject(id = R.id.dong_dz_order_fill_rb_dan_layout)
	LinearLayout dong_dz_order_fill_rb_dan_layout;
	@ViewInject(id = R.id.yao_dz_order_fill_tv_youhui)
	private TextView yao_dz_order_fill_tv_youhui;

	@ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_tv_bao_price)
	TextView tv_bao_price;
	@ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_tv_dan_price)
	TextView tv_dan_price;
	@ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_tv_order_all_price)
	TextView tv_order_all_price;
	@ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_cb_is_get_back)
	CheckBox cb_is_get_back;
	@ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_ll_get_fan)
	LinearLayout ll_get_fan;
	@ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_tv_fan_time)
	TextView tv_fan_time;
	@ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_tv_fan_all_price)
	TextView tv_fan_all_price;
	@ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_tv_fan_youhui_price)
	TextView tv_fan_youhui_price;
	@ViewInject(click = "btnClick", id = R.id.dz_order_fill_check_xuzhi)
	CheckBox dz_order_fill_check_xuzhi;

	@ViewInject(id = R.id.dzgj_hbyh)
	private LinearLayout hbyh;

	@ViewInject(click = "btnClick", id = R.id.dz_order_fill_lkxz)
	TextView dz_order_fill_lkxz;

	@ViewInject(click = "btnClick", id = R.id.dz_order_fill_bao_date)
	TextView dz_order_fill_bao_date;

	@ViewInject(click = "btnClick", id = R.id.dz_order_fill_bao_price)
	TextView dz_order_fill_bao_price;

	@ViewInject(click = "btnClick", id = R.id.dz_order_fill_bao_symble)
	TextView dz_order_fill_bao_symble;
	
	@ViewInject(id = R.id.dz_order_calendar)
	LinearLayout dz_order_calendar;

	/*
	 * 定制公交的详细时间
	 */
	private String BSprice;
	private String Bprice;
	private String Dprice;
	private String Deptime;
	private String DSprice;
	private String returnDeptime;
	private String returnTimeNext;
	private String lineMonthly;
	private String daily;
	private String monthly_isret;
	private String daily_isret;
	private String username = "";
	private Myshared myshared = null;
	/**
	 * "empty" marks "no coupon of this kind"; onActivityResult sets one of discountID and cardID
	 * and resets the other to "empty", and both are sent unchanged on submit.
	 */
	private String discountID = "empty";
	private String cardID = "empty";
	private String nextMonth;
	/**
	 * Number of monthly-pass dates; it is passed as the day count to the payment screen for
	 * monthly orders.
	 */
	private int monthlyAllDays = 0;
	private String cityShortName;
	// 是否按月发车
	private String monthly = "1";
	// 是否有优惠券
	private String discount = "0";
	// 是否往返
	private String roundtrip = "1";
	/**
	 * Reused on every submit and cleared there, so pressing submit again does not append the days
	 * twice.
	 */
	private StringBuffer daystr = new StringBuffer();
	private String monthstr = "";
	/**
	 * The server's someday_d strings for the monthly dates, joined with no separator and sent as
	 * daystr for monthly orders.
	 */
	private String monthNextStr = "";
	private String vsid1;
	private String vsid2;

	private CustomProgressDialog progress;
	private String lineStart;
	private String lineEnd;

	/**
	 * requestWindowFeature must run before setContentView, or Android rejects the window feature
	 * request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dz_order_fill);
		init();
		// The handler is created before the request starts, so the callback can post message 1;
		// initData, initview and setView need the parsed dates and prices, which is why they wait
		// for this message.
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					initData();
					initview();
					setView();
					break;

				default:
					break;
				}
			}
		};

		getorderlinelist();
		setListener();
	}

	private void init() {
		tv_title.setText("订单填写");
		myshared = new Myshared(DzOrderFillActivity.this);
		username = myshared.getString("userid", "");
		cityShortName = myshared.getString("city", "");
		tv_back.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
		hbyh.setOnClickListener(this);
		dz_order_fill_lkxz.setOnClickListener(this);
		// Used both as the line id in the detail request and as L_id1 for single-day orders.
		L_id = getIntent().getStringExtra("l_id");
		vsid1 = getIntent().getStringExtra("vsid1");
		vsid2 = getIntent().getStringExtra("vsid2");
		lineid = getIntent().getStringExtra("lineid");
		lineStart = getIntent().getStringExtra("lineStart");
		lineEnd = getIntent().getStringExtra("lineEnd");

		// This dialog stays up until the first calendar grid is built or the request fails.
		progress = new CustomProgressDialog(DzOrderFillActivity.this, "正在加载中",
				R.anim.frame);
		progress.show();
	}

	private void setListener() {
		// Each mode switch resets roundtrip from the server's return flag for that mode and puts
		// the matching return time and prices into the views.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.dong_dz_order_fill_rb_bao:
							// 如果既支持往返也支持单程
							if (monthly_isret.equals("1")) {
								ll_get_fan.setVisibility(View.VISIBLE);
								tv_fan_time
										.setText(TimeUtils
												.getOKTime(returnTimeNext));
								roundtrip = "1";
								tv_order_all_price.setText(BSprice);
								// Shows the undiscounted monthly return figure as twice the
								// one-way price, e.g. Bprice "200" gives "400.0".
								tv_fan_all_price
										.setText(2 * Float.parseFloat(Bprice)
												+ "");
							} else {
								roundtrip = "0";
								ll_get_fan.setVisibility(View.GONE);
								tv_order_all_price.setText(Bprice);
							}
							// When the line offers both modes, the calendar is shown only for
							// single days; the monthly pass uses its fixed date list.
							if (lineMonthly.equals("1") && daily.equals("1")) {
								dz_order_calendar.setVisibility(View.GONE);
							}
							tv_fan_youhui_price.setText(BSprice);
							yao_dz_order_fill_tv_youhui.setText("");
							// Switching modes clears a chosen coupon, since it was checked against
							// the other mode's total.
							if (!"0".equals(discount)) {
								discount = "0";
								discountID = "empty";
								cardID = "empty";
								dzgj_youhui.setText("");
							}
							monthly = "1";
							break;
						// Single days: the coupon is cleared first, so setYouhui sees discount "0"
						// when it rebuilds every total from mylist.
						case R.id.dong_dz_order_fill_rb_dan:
							if (daily_isret.equals("1")) {
								ll_get_fan.setVisibility(View.VISIBLE);
								tv_fan_time
										.setText(TimeUtils
												.getOKTime(returnDeptime));
								roundtrip = "1";
							} else {
								ll_get_fan.setVisibility(View.GONE);
								roundtrip = "0";
							}
							// 判断是否需要显示日历
							if (lineMonthly.equals("1") && daily.equals("1")) {
								dz_order_calendar.setVisibility(View.VISIBLE);
							}
							monthly = "0";
							yao_dz_order_fill_tv_youhui.setText("");
							if (!"0".equals(discount)) {
								discount = "0";
								discountID = "empty";
								cardID = "empty";
								dzgj_youhui.setText("");
							}
							setYouhui();
							break;
						}
					}
				});

		// Ticking the return box switches between the discounted round-trip price (BSprice,
		// DSprice) and the one-way price (Bprice, Dprice).
		cb_is_get_back
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							roundtrip = "1";
							if (rb_bao.isChecked()) {
								tv_order_all_price.setText(BSprice);
							} else {
								// Single days multiply by the number of chosen days, e.g. DSprice
								// "9" with 3 days gives "27.0".
								tv_order_all_price.setText(Float
										.parseFloat(DSprice) * mylist.size()
										+ "");
							}
						} else {
							roundtrip = "0";
							if (rb_bao.isChecked()) {
								tv_order_all_price.setText(Bprice);
							} else {
								tv_order_all_price.setText(Float
										.parseFloat(Dprice) * mylist.size()
										+ "");
							}
						}
					}
				});
	}

	/**
	 * Both radio buttons start unchecked, so the user must pick a mode; submit refuses to send
	 * until one is checked.
	 */
	protected void setView() {
		tv_dan_price.setText(Dprice);
		tv_bao_price.setText(Bprice);
		rb_bao.setChecked(false);
		rb_dan.setChecked(false);
		// The return section is first filled with monthly figures; choosing single days replaces
		// them through setYouhui.
		tv_fan_all_price.setText(2 * Float.parseFloat(Bprice) + "");
		tv_fan_youhui_price.setText(BSprice);
	}

	private Handler mhandler;

	/**
	 * Fetches the line details with a GET whose query string comes from AjaxParams; the prices and
	 * date lists used everywhere else are set only in this callback.
	 */
	private void getorderlinelist() {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("l_id", L_id);

		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.orderlinelist + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						// An empty response skips parsing and no message is posted, so the
						// calendar and prices are never built.
						if (!"".equals(t.toString()) && t != null) {
							JSONObject json = AnalyJson.getOrderLineDetail(t
									.toString());
							lineMonthly = AnalyJson.getStringResult(t.toString(),
									"monthly");
							daily = AnalyJson
									.getStringResult(t.toString(), "daily");

							// The monthly pass is offered unless "monthly" is "0"; nextMonth ends
							// up holding the month of the last date, e.g. 22 dates in month 5 give
							// "(5月当月22个工作日)".
							if (!lineMonthly.equals("0")) {
								dong_dz_order_fill_rb_bao_layout
										.setVisibility(View.VISIBLE);
								List<JSONObject> listsNext = AnalyJson
										.getOrderLineTime(json, "somedatenext");
								for (int i = 0; i < listsNext.size(); i++) {
									DateInfo entity = new DateInfo();
									JSONObject jsonobgect = listsNext.get(i);
									monthlyAllDays = listsNext.size();
									// If a field is missing, the remaining setters are skipped but
									// the partly filled entry is still added to the list.
									try {
										nextMonth = jsonobgect
												.getString("someday_m");
										entity.setYear(Integer
												.parseInt(jsonobgect
														.getString("someday_y")));
										entity.setMonth(Integer
												.parseInt(jsonobgect
														.getString("someday_m")));
										entity.setDate(Integer
												.parseInt(jsonobgect
														.getString("someday_d")));
										L_idNext = jsonobgect.getString("L_id");
										monthNextStr += jsonobgect
												.getString("someday_d");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									baoYueList.add(entity);
								}
								dz_order_fill_bao_date.setText("(" + nextMonth
										+ "月当月" + monthlyAllDays + "个工作日)");
							} else {
								rb_bao.setVisibility(View.GONE);
								dong_dz_order_fill_rb_bao_layout
										.setVisibility(View.GONE);
							}

							// Single days are offered unless "daily" is "0"; each date goes into
							// getlist, which the calendar grids mark as bookable.
							if (!daily.equals("0")) {
								dong_dz_order_fill_rb_dan_layout
										.setVisibility(View.VISIBLE);
								List<JSONObject> lists = AnalyJson
										.getOrderLineTime(json, "somedate");
								for (int i = 0; i < lists.size(); i++) {
									DateInfo entity = new DateInfo();
									JSONObject jsonobgect = lists.get(i);
									try {
										entity.setYear(Integer
												.parseInt(jsonobgect
														.getString("someday_y")));
										entity.setMonth(Integer
												.parseInt(jsonobgect
														.getString("someday_m")));
										entity.setDate(Integer
												.parseInt(jsonobgect
														.getString("someday_d")));
										monthstr += jsonobgect
												.getString("someday_d");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									getlist.add(entity);
								}
								dong_dz_order_fill_rb_dan_layout
										.setVisibility(View.VISIBLE);
							} else {
								rb_dan.setVisibility(View.GONE);
								dong_dz_order_fill_rb_dan_layout
										.setVisibility(View.GONE);
							}
							// These return flags decide in the radio listener whether the return
							// section appears and what roundtrip becomes.
							monthly_isret = AnalyJson.getStringResult(
									t.toString(), "monthly_isret");
							daily_isret = AnalyJson.getStringResult(
									t.toString(), "daily_isret");
							// 车辆详细的数据
							List<JSONObject> msgList = AnalyJson
									.getOrderLineMsg(json);
							// Only the first message entry supplies the times and prices; they
							// stay strings and are parsed with Float.parseFloat each time a total
							// is computed, and message 1 is posted once they are set.
							JSONObject msgJson = msgList.get(0);
							try {
								Deptime = msgJson.getString("Deptime");
								BSprice = msgJson.getString("BSprice");
								Bprice = msgJson.getString("Bprice");
								returnDeptime = msgJson
										.getString("return_time");
								returnTimeNext = msgJson
										.getString("return_timenext");
								DSprice = msgJson.getString("DSprice");
								Dprice = msgJson.getString("Dprice");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// 发送消息到handler
							mhandler.sendEmptyMessage(1);
						}
					}

					// Without line data the form cannot work, so a failed request closes the
					// activity after the toast.
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Log.i("www", strMsg);
						progress.dismiss();
						ToastUtil.show(getApplicationContext(), "加载失败");
						finish();
					}
				});

	}

	/** 
	 * 加载日历列表的数据源
	 */
	private void initData() {
		// Sets the current year and month that the pager positions count from, and marks today as
		// the last selected day; any exception while building the month closes the activity.
		currentYear = TimeUtils.getCurrentYear();
		currentMonth = TimeUtils.getCurrentMonth();
		lastSelected = TimeUtils.getCurrentDay();
		String formatDate = TimeUtils.getFormatDate(currentYear, currentMonth);
		try {
			list = TimeUtils.initCalendar(formatDate, currentMonth, mylist);
		} catch (Exception e) {
			finish();
		}
	}

	/**
	 * 初始化viewpager
	 */
	private void initview() {
		// Page 500 stands for the current month, and TimeUtils.getTimeByPosition converts other
		// positions into a year and month offset from it.
		pagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(500);
		viewPager.setPageMargin(0);
		// Swiping changes the month only when single-day tickets exist or monthly is not "1".
		// Otherwise the header shows nextMonth and the year of the pass days, fixed.
		if (!daily.equals("0") || !monthly.equals("1")) {
			tv_year.setText(currentYear + "");
			tv_month.setText(StringUtil.getChineseMonth(currentMonth));
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					int year = TimeUtils.getTimeByPosition(arg0, currentYear,
							currentMonth, "year");
					int month = TimeUtils.getTimeByPosition(arg0, currentYear,
							currentMonth, "month");
					String formatDate = TimeUtils
							.getFormatDate(year, month);
					try {
						// monthlist is rebuilt for the newly selected month, so item clicks index
						// the dates of the page now shown.
						monthlist = TimeUtils.initCalendar(
								formatDate, month, getlist);
					} catch (Exception e) {
						finish();
					}
					tv_month.setText(StringUtil.getChineseMonth(month));
					tv_year.setText(year + "");
					currPager = arg0;
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		} else {
			// For a monthly-only line the header stays on nextMonth and the year of the first pass
			// date, and no page change listener is set.
			tv_month.setText(StringUtil.getChineseMonth(Integer
					.parseInt(nextMonth)));
			tv_year.setText(baoYueList.get(0).getYear() + "");
		}
	}

	/**
	 * 初始化日历ui
	 */
	private GridView initCalendarView(int arg0) {
		// Called by instantiateItem for each page the pager creates; it overwrites the list and
		// adapter fields each time, and setPrimaryItem then points adapter back at the visible
		// page.
		int year = TimeUtils.getTimeByPosition(arg0, currentYear, currentMonth,
				"year");
		int month = TimeUtils.getTimeByPosition(arg0, currentYear,
				currentMonth, "month");
		String formatDate = TimeUtils.getFormatDate(year, month);
		try {
			// For a monthly-only line, the grid shows the pass dates from baoYueList based on
			// nextMonth and their year. It is not meant for picking days.
			if (daily.equals("0") && monthly.equals("1")) {
				// The year comes from the first pass date and the month from nextMonth, so the
				// grid is laid out on the pass month.
				int year2 = TimeUtils.getTimeByPosition(arg0, baoYueList.get(0).getYear(),
						Integer.parseInt(nextMonth), "year");
				int month2 = TimeUtils.getTimeByPosition(arg0, currentYear,
						Integer.parseInt(nextMonth), "month");
				String formatDate2 = TimeUtils.getFormatDate(year2,
						month2);
				list = TimeUtils.initCalendar(formatDate2,
						month2, baoYueList);
			} else {
				list = TimeUtils.initCalendar(formatDate, month,
						getlist);
			}
		} catch (Exception e) {
			finish();
		}
		gridView = new GridView(this);
		adapter = new CalendarAdapter(this, list);
		// In the monthly-only case the adapter gets month + 1 and the grid is set not clickable.
		if (daily.equals("0") && monthly.equals("1")) {
			adapter.setDate(year, month + 1);
			gridView.setClickable(false);
		} else {
			adapter.setDate(year, month);
		}
		// Only the first page sets currList and monthlist and flags lastSelected; the other pages
		// get monthlist only through onPageSelected.
		if (arg0 == 500) {
			currList = list;
			monthlist = list;
			DataUtils.getDayFlag(list, lastSelected);
		}
		gridView.setAdapter(adapter);
		// Dismissed on every page build; the first call closes the loading dialog opened in init.
		progress.dismiss();
		// Seven columns, one for each weekday.
		gridView.setNumColumns(7);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setGravity(Gravity.CENTER);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 日期gridview子项的点击事件
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// lastSelected is read from page 500's list at the tapped position, while the
				// toggled date comes from monthlist.
				lastSelected = currList.get(position).getDate();

				DateInfo date = monthlist.get(position);
				// Only service days can be toggled; a chosen day is removed on a second tap, but a
				// new one is added only if it lies in the shown month.
				if (date.isWork()) {
					if (mylist.contains(date)) {
						mylist.remove(date);
					} else {
						if (date.isThisMonth()) {
							mylist.add(date);
						}
					}
					adapter.setSelectedList(mylist);
					adapter.notifyDataSetChanged();
					// Totals are recalculated only in single-day mode, because the monthly price
					// does not depend on the chosen days.
					if (rb_dan.isChecked()) {
						setYouhui();
					}
				} else {
					ToastUtil.show(DzOrderFillActivity.this, "今天不发车！");
				}
			}
		});
		return gridView;
	}

	/**
	 * Forces single-day mode and rebuilds the return figures, the total and the coupon lines from
	 * Dprice, DSprice and the number of chosen days.
	 */
	protected void setYouhui() {
		monthly = "0";
		// With no days chosen, the return section shows one day's figures and the total becomes
		// price times zero, "0.0".
		if (mylist.size() == 0) {
			// 没有选择时显示的单笔价格和优惠后单笔价格
			tv_fan_all_price.setText(2 * Float.parseFloat(Dprice) + "");
			tv_fan_youhui_price.setText(DSprice);
			if (roundtrip.equals("1")) {
				tv_order_all_price
						.setText(Float.parseFloat(DSprice) * mylist.size() + "");
			} else {
				tv_order_all_price
						.setText(Float.parseFloat(Dprice) * mylist.size() + "");
			}
		} else {
			// E.g. Dprice "5" with 3 days gives "30.0" for the undiscounted return figure.
			tv_fan_all_price.setText(2 * Float.parseFloat(Dprice)
					* mylist.size() + "");
			tv_fan_youhui_price.setText(Float.parseFloat(DSprice)
					* mylist.size()
					+ "");
			// 判断是否右往返
			if (roundtrip.equals("1")) {
				// 今天的往返的金额判断
				if (mylist.size() * Float.parseFloat(DSprice) <= Float
						.parseFloat(discount)) {
					ToastUtil.show(getApplicationContext(), "优惠券金额大于订单金额，暂不可用");
					discount = "0";
					discountID = "empty";
					cardID = "empty";
					dzgj_youhui.setText("¥" + discount);
					tv_order_all_price
							.setText(Float.parseFloat(DSprice) * mylist.size()
									+ "");
					yao_dz_order_fill_tv_youhui.setText("- " + discount);
				} else {
					tv_order_all_price
							.setText(Float.parseFloat(DSprice) * mylist.size()
									+ "");
					dzgj_youhui.setText("¥" + discount);
					yao_dz_order_fill_tv_youhui.setText("- " + discount);
				}

			} else {
				if (mylist.size() * Float.parseFloat(Dprice) <= Float
						.parseFloat(discount)) {
					ToastUtil.show(getApplicationContext(), "优惠券金额大于订单金额，暂不可用");
					discount = "0";
					discountID = "empty";
					cardID = "empty";
					dzgj_youhui.setText("¥" + discount);
					tv_order_all_price
							.setText(Float.parseFloat(Dprice) * mylist.size()
									+ "");
					yao_dz_order_fill_tv_youhui.setText("- " + discount);
				} else {
					tv_order_all_price.setText((Float.parseFloat(Dprice))
							* mylist.size() + "");
					dzgj_youhui.setText("¥" + discount);
					yao_dz_order_fill_tv_youhui.setText("- " + discount);
				}

			}
			// A discount card's discount is a rate.
			if (!cardID.equals("empty") && !"0".equals(discount)) {
				showRate();
			}
		}
	}

	/**
	 * Shows a discount card's rate, "0.8" as "8.0折", and what it takes off the displayed total,
	 * which must therefore hold a number: on 50.0 the reduction shown is "-10.0".
	 */
	private void showRate() {
		// The rate is applied to the displayed total; the total view itself keeps the price before
		// the reduction.
		float totalPrice = Float.parseFloat(tv_order_all_price.getText()
				.toString());
		dzgj_youhui.setText(Float.parseFloat(discount) * 10 + "折");
		yao_dz_order_fill_tv_youhui.setText("-"
				+ String.valueOf(totalPrice - (Float.parseFloat(discount))
						* totalPrice));
	}

	/**
	 * Sends the order only if a mode is chosen and the notice checkbox is ticked; otherwise it
	 * just shows a toast.
	 */
	private void submit() {
		if (!rb_bao.isChecked() && !rb_dan.isChecked()) {
			ToastUtil.show(getApplicationContext(), "请先选择购买的天数");
		} else if (dz_order_fill_check_xuzhi.isChecked()) {
			FinalHttp fh = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("meraccount", "123");
			params.put("method", "GETPAYING");
			params.put("v", "123");
			params.put("refid", "123");
			params.put("secretkey", "123");
			params.put("timestamp", "585624");
			params.put("username", username);
			params.put("telephone", username);
			params.put("L_id2", "111");
			params.put("monthly", monthly);
			params.put("roundtrip", roundtrip);
			// 判断是按天还是按月
			if (!monthly.equals("1")) {
				// 重新提交时不重复拼接日期
				daystr.setLength(0);
				for (int i = 0; i < mylist.size(); i++) {
					int day = mylist.get(i).getDate();
					if (day < 10) {
						String day1 = "0" + day;
						daystr.append(day1);
					} else {
						daystr.append(day);
					}
				}
				params.put("L_id1", L_id);
				params.put("daystr", daystr.toString());
			} else {
				// Monthly orders send the pass's line id and the joined pass dates, regardless of
				// what the calendar shows.
				params.put("L_id1", L_idNext);
				params.put("daystr", monthNextStr);
			}
			params.put("ofg", "T");
			params.put("truename", "0");
			params.put("IDcard", "0");
			params.put("vsid1", vsid1);
			params.put("vsid2", vsid2);
			// 城市
			params.put("cityshortname", "青岛");
			params.put("discountID", discountID);
			params.put("cardID", cardID);
			params.put("it_b_pay", "15");
			params.put("cardTypeID", "0");
			Log.i("www", StringUrl.order_insert + "?" + params.toString());
			fh.get(StringUrl.order_insert + "?" + params.toString(),
					new AjaxCallBack<Object>() {
						@Override
						public void onStart() {
							// A new dialog replaces the progress field, so the later dismiss calls
							// close this one.
							progress = new CustomProgressDialog(
									DzOrderFillActivity.this, "正在加载中",
									R.anim.frame);
							progress.show();

						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							progress.dismiss();
							if (!"".equals(t.toString()) && t != null) {
								String returnValue = AnalyJson
										.getStringResult(t.toString(),
												"returnvalue");
								Log.i("www", "定制下订单" + returnValue);
								// The day count shown on the payment screen is the pass length for
								// monthly orders and the number of chosen days otherwise.
								int dayCount;
								if (monthly.equals("1")) {
									dayCount = monthlyAllDays;
								} else {
									dayCount = mylist.size();
								}
								//returnvalue=0为提交定制订单成功
								if (returnValue.equals("0")) {
									String zje = AnalyJson.getStringResult(
											t.toString(), "zje");
									String orderID = AnalyJson
											.getStringResult(t.toString(),
													"ddh");
									Intent intent = new Intent(
											DzOrderFillActivity.this,
											PayActivity.class);
									intent.putExtra("icon", "dz");
									intent.putExtra("orderID", orderID);
									intent.putExtra("price", zje);
									intent.putExtra("dzPlace", lineStart
											+ " 至 " + lineEnd);
									intent.putExtra(
											"dzDays",
											dayCount
													+ "");
									startActivity(intent);
								} 
								//9001	你有未付款的订单
								else if (returnValue.equals("9001")) {
									ToastUtil.show(
											getApplicationContext(),
											"您有未付款的订单");
								}
								//9005	剩座不足
								else if (returnValue.equals("9005")) {
									ToastUtil.show(
											getApplicationContext(),
											"剩座不足");
								}
								//9007	返程车次剩座不足
								else if (returnValue.equals("9007")) {
									ToastUtil.show(
											getApplicationContext(),
											"返程车次剩座不足");
								}
								else {
									ToastUtil.show(
											getApplicationContext(),
											"网络连接超时");
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// The dialog is dismissed here too, so a failed submit does not leave
							// it showing.
							super.onFailure(t, errorNo, strMsg);
							progress.dismiss();
							Log.i("www", strMsg);
							ToastUtil.show(getApplicationContext(),
									"订单提交失败");
						}
					});

		} else {
			ToastUtil.show(getApplicationContext(), "请阅读并同意《定制公交购票须知》");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 15 matches the coupon screen opened in onClick, and 24 is the result code
		// that screen returns with a choice.
		if (requestCode == 15 && resultCode == 24) {// 选择优惠券界面的回传
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) data
					.getSerializableExtra("youhui");
			if (!map.isEmpty()) {
				String cardType = map.get("cardTypeID");
				// For card type "0000" discountParameter is a fixed amount, shown as "¥" plus the
				// amount and sent as discountID; any other type is a rate, shown by showRate and
				// sent as cardID.
				discount = map.get("discountParameter");
				float totalPrice = Float.parseFloat(tv_order_all_price
						.getText().toString());
				yao_dz_order_fill_tv_youhui.setVisibility(View.VISIBLE);
				if (cardType.equals("0000")) {
					float f = totalPrice - Float.parseFloat(discount);
					dzgj_youhui.setText("¥" + discount);
					yao_dz_order_fill_tv_youhui.setText("-" + discount);
					discountID = map.get("discountcardno");
					cardID = "empty";
				} else {
					showRate();
					cardID = map.get("discountcardno");
					discountID = "empty";
				}
			}

		}
	}

	/**
	 * Provides 1000 calendar pages, each a GridView built by initCalendarView for its position;
	 * the position is also used as the grid's view id.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			// Points the shared adapter field at the visible page's adapter, so item clicks
			// refresh the grid the user sees.
			currentView = (GridView) object;
			adapter = (CalendarAdapter) currentView.getAdapter();
		}

		@Override
		public int getCount() {
			return 1000;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the grid itself as the page key, so a plain identity check
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GridView gv = initCalendarView(position);
			gv.setId(position);
			container.addView(gv);
			return gv;
		}

	}

	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
		switch (arg0.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.dz_order_fill_tv_send:
			submit();
			break;
		case R.id.dzgj_hbyh:
			// The coupon screen opens only when the total text is neither empty nor "0", and it
			// receives that total as orderPrice so it can check coupons against it.
			String totalPrice = tv_order_all_price.getText().toString();
			if (!totalPrice.equals("0") && totalPrice != null
					&& !totalPrice.isEmpty()) {
				intent.setClass(DzOrderFillActivity.this, TicketOrderYouhui.class);
				intent.putExtra("username", username);
				intent.putExtra("cityID", "青岛");
				intent.putExtra("cc", lineid);
				intent.putExtra("ServiceTypeID", "01");
				intent.putExtra("orderPrice", totalPrice);
				intent.putExtra("type", "dzgj");
				// The result comes back to onActivityResult under request code 15.
				startActivityForResult(intent, 15);
			} else {
				ToastUtil.show(getApplicationContext(), "请先选择购买的天数");
			}
			break;
		case R.id.dz_order_fill_lkxz:
			// Opens the notice screen with icon 2.
			Intent intent1 = new Intent(this, AllXzActivity.class);
			intent1.putExtra("icon", 2);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}
}
