/*
 * Lists the coach schedules for one route and day, fetched from a remote service. The user can
 * narrow them by boarding station, arrival station and time of day, step to other days within a
 * presell window, and open an order. onCreate reads the route and day from the intent, and
 * getTicketBookLine requests schedules. On success it parses each JSON row into a TicketBookModel,
 * appends it to ticketBookList and posts that list to popWindowHandler, which rebuilds the station
 * choices and creates or refreshes the three filter PopupWindows. Each filter tap stores its
 * choice in cfczStr, xcczStr or cfsdStr and reruns getSelectList over ticketBookList with all
 * three. getCalendarTime separately fetches the presell length that sets minDate and maxDate,
 * which bound the previous/next buttons.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.adapter.MyAdapterRight;
import com.example.adapter.TicketBookAdapter;
import com.example.model.TicketBookModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.ToastUtil;
import com.example.widgets.CustomProgressDialog;

import java.io.Serializable;
import java.text.DateFormat;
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

public class TicketBookActivity extends FinalActivity implements OnClickListener {

    /**
     * Time-of-day filter window, built once by initPopRight on the first load that posts rows to
     * popWindowHandler; stays null until then, which onClick checks.
     */
    private PopupWindow popRight;
    private PopupWindow popMid;
    private PopupWindow popLeft;
    private ListView lv1, lv2, lv3;
    private int screenHeight;
    private int screenWidth;
    private LinearLayout ll_top;
    private MyAdapterRight adapterRight;
    private MyAdapterRight adapterMid;
    private MyAdapterRight adapterLeft;
    /**
     * Boarding-station choices for popLeft: "不限" first, then each distinct start station of the
     * current load, in first-seen order.
     */
    private List<String> left = new ArrayList<String>();
    /**
     * Arrival-station choices for popMid, built the same way from each row's end station.
     */
    private List<String> mid = new ArrayList<String>();
    /**
     * Time-of-day choices for popRight; filled once with four fixed entries when popRight is
     * created, and never cleared.
     */
    private List<String> right = new ArrayList<String>();
    /**
     * All schedules of the day shown in ticket_today. Filters never change it; they build new
     * lists from it. Callers must clear it before a new load, because the success callback only
     * appends.
     */
    private List<TicketBookModel> ticketBookList = new ArrayList<TicketBookModel>();
    private List<TicketBookModel> ticketBookListCopy = new ArrayList<TicketBookModel>();
    List<TicketBookModel> screeningList = new ArrayList<TicketBookModel>();
    /**
     * Day passed in under "ccrq", in the yyyy-MM-dd form that formatTime and the previous/next
     * date arithmetic expect.
     */
    private String time = "";
    private String start; // 从前一个页面传来的起始地点名
    private String end; // 从前一个页面传来的目的地名
    @ViewInject(id = R.id.cc_listView)
    private ListView cc_listView;
    @ViewInject(id = R.id.ticket_fromto)
    private TextView fromTo;
    @ViewInject(id = R.id.ticket_cccz)
    private TextView ticket_cccz;
    @ViewInject(id = R.id.ticket_xccz)
    private TextView ticket_xccz;
    @ViewInject(id = R.id.ticket_cfsd)
    private TextView ticket_cfsd;
    @ViewInject(id = R.id.ticket_previous)
    private Button ticket_previous;
    @ViewInject(id = R.id.ticket_today)
    private Button ticket_today;
    @ViewInject(id = R.id.ticket_next)
    private Button ticket_next;
    @ViewInject(id = R.id.back)
    private TextView back;
    @ViewInject(id = R.id.icon_nodate)
    private ImageView noDate_img;
    private TicketBookAdapter adapter;
    private CustomProgressDialog progress;
    /**
     * Current boarding-station filter. "" and "不限" both mean no filter. A load after a date change
     * resets it to "".
     */
    private String cfczStr = "";
    /**
     * Current arrival-station filter, with the same "" or "不限" meaning as cfczStr.
     */
    private String xcczStr = "";
    /**
     * Current time-of-day filter, holding one of the entries of right. isInDate matches it by the
     * keyword it contains.
     */
    private String cfsdStr = "";

    /**
     * Number of days ahead that may be booked, as reported by the presell request; it stays 0 if
     * that request fails or its answer cannot be parsed.
     */
    private int presellDays = 0;// 预售期
    /**
     * Today at midnight. It is null until the presell answer arrives, and while it is null there
     * is no lower bound for the previous button.
     */
    private Date minDate; // 日期框最小值
    /**
     * Last bookable day. It is null until the presell answer arrives, and while it is null there
     * is no upper bound for the next button.
     */
    private Date maxDate; // 日期框最大值
    private String isLoginState;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must run before the content view is set, or the platform
        // throws; hence this order.
        super.setContentView(R.layout.ticket_book);
        // 获得从前一个页面的传值。
        Intent intent = super.getIntent();
        // The three extras are used without null checks; getTicketBookLine trims start and end and
        // formatTime cuts time, so each one must be present.
        start = intent.getStringExtra("startName");
        end = intent.getStringExtra("endName");
        time = intent.getStringExtra("ccrq");
        // 接收pop数据的Handler
        popWindowHandler = new Handler() {
            // Runs on the main thread once for each successful non-empty load. It receives the
            // same ticketBookList object that the success callback filled.
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                // The cast is unchecked; the bundle holds ticketBookList itself, put there under
                // this key by getTicketBookLine.
                List<TicketBookModel> t = (List<TicketBookModel>) bundle.getSerializable("ticketBookList");

                // left and mid are emptied on each load, so they hold this date's stations only.
                // The pass below drops repeats and keeps each first occurrence.
                mid.clear();
                left.clear();
                mid.add("不限");
                left.add("不限");
                // Each row contributes its start to left and its end to mid. Example: rows A→X,
                // A→Y, B→X give left ["不限","A","A","B"] and mid ["不限","X","Y","X"] before
                // duplicates are removed.
                for (int i = 0; i < t.size(); i++) {
                    String start = t.get(i).getStart();
                    left.add(start);
                    String end = t.get(i).getEnd();
                    mid.add(end);
                }
                // 剔除list中的重复数据。
                removeDuplicate(mid);
                removeDuplicate(left);
                // On later loads the windows already exist; they are dismissed and their adapters,
                // built over the same left, mid and right lists that are filled above, are told.
                getPopRight();
                getPopMid();
                getPopLeft();
            }
        };
        // 获取屏幕宽度
        initScreenWidth();
        // initView must run before getTicketBookLine, because the success callback compares the
        // reply's date with ticket_today's text, which initView sets.
        initView(start, end, time);
        // "first" makes the success callback create the list adapter instead of resetting the
        // filters.
        getTicketBookLine(start, end, time, "first");
        // Runs in parallel with the schedule request. The date buttons work before it answers,
        // just without bounds.
        getCalendarTime();
    }

    /**
     * Asks the presell service how many days ahead can be booked from the start city and turns
     * that number into minDate and maxDate. A failed request is only logged.
     */
    private void getCalendarTime() {
        AjaxParams params = new AjaxParams();
        params.put("meraccount", "123");
        params.put("method", "123");
        params.put("v", "123");
        params.put("refid", "123");
        params.put("secretkey", "123");
        params.put("cityID", start);
        FinalHttp fh = new FinalHttp();
        String preselltime = StringUrl.Preselldays;
        fh.get(preselltime + "?" + params.toString(), new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.i("www", errorNo + "---" + strMsg);
            }

            @Override
            public void onSuccess(Object t) {
                // Only the first parsed object is read; an empty list makes get(0) throw, which
                // the catch below absorbs and which leaves both bounds null.
                List<JSONObject> list = AnalyJson.analyJson(t.toString());
                try {
                    presellDays = Integer.parseInt(list.get(0).getString("preselldays"));
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    // Formatting and reparsing with a date-only pattern drops the time of day, so
                    // minDate is today at 00:00 and a date from the previous button compares as a
                    // whole day.
                    minDate = formatter.parse(formatter.format(new Date(System.currentTimeMillis())));
                    // The same CalendarActivity helper the date buttons call with -1 and 1, here
                    // given presellDays as the offset from minDate's text.
                    maxDate = CalendarActivity.getBeforeAfterDate(formatter.format(minDate), presellDays);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Fetches the schedules from start to end on day rq (yyyy-MM-dd) and fills ticketBookList.
     * icon "first" installs the list adapter; any other value also clears the three filters and
     * their highlighted rows. It also (re)binds the click handler on the schedule list.
     */
    private void getTicketBookLine(String start, String end, String rq, final String icon) {
        // The service takes the day without dashes.
        String newQr = formatTime(rq);
        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("meraccount", "123");
        params.put("method", "123");
        params.put("v", "123");
        params.put("refid", "123");
        params.put("secretkey", "123");
        // Names are trimmed because they come unchanged from the previous screen's extras.
        params.put("cityID", start.trim());
        params.put("zdzmc", end.trim());
        params.put("rq", newQr.trim());
        fh.get(StringUrl.LongDistanceScheduling + "?" + params.toString(), new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                progress.dismiss();
                ToastUtil.show(TicketBookActivity.this, "加载失败");
                Log.i("www", errorNo + "---" + strMsg);
            }

            @Override
            public void onStart() {
                // The dialog is created in onStart, so the failure and success callbacks rely on
                // onStart having run first. An earlier load's dialog is closed, as only the newest
                // one is left to the callbacks.
                if (progress != null)
                    progress.dismiss();
                progress = new CustomProgressDialog(TicketBookActivity.this, "正在加载中", R.anim.frame);
                progress.show();
            }

            @Override
            public void onSuccess(Object t) {
                // The dialog is closed before the date check, so a stale reply still removes the
                // spinner that its own onStart showed.
                progress.dismiss();
                // An answer for a day no longer shown is dropped, so two days never mix.
                if (!rq.equals(ticket_today.getText().toString()))
                    return;
                try {
                    // Only code "0000" counts as success. Any other code shows a notice and closes
                    // the screen.
                    String code = AnalyJson.getCode(t.toString());
                    if (code.equals("0000")) {
                        // 查询成功返回List<JSONObject>
                        List<JSONObject> list = AnalyJson.analyJson(t.toString());
                        // An empty successful answer leaves the list view and no-data image as
                        // they are, shows a notice, and still reaches the adapter step below,
                        // which then shows an empty list.
                        if (!list.isEmpty()) {
                            cc_listView.setVisibility(View.VISIBLE);
                            noDate_img.setVisibility(View.GONE);
                            for (int i = 0; i < list.size(); i++) {
                                JSONObject o = list.get(i);
                                String skzmc;
                                String zdzmc;
                                String yhpj;
                                String qppj;
                                String cc;
                                String fcsj;
                                String sp;
                                String skzbm;
                                String zdzbm;
                                String lc;
                                String cx;
                                String cityID;
                                // get() throws JSONException on a missing key. The catch below
                                // then ends the loop, and the rows added so far stay in
                                // ticketBookList.
                                skzmc = o.get("skzmc").toString();
                                zdzmc = o.get("zdzmc").toString();
                                yhpj = o.get("yhpj").toString();
                                qppj = o.get("qppj").toString();
                                cc = o.get("cc").toString();
                                fcsj = o.get("fcsj").toString();
                                sp = o.get("sp").toString();
                                skzbm = o.get("skzbm").toString();
                                zdzbm = o.get("zdzbm").toString();
                                lc = o.get("lc").toString();
                                cx = o.get("cx").toString();
                                cityID = o.get("cityID").toString();
                                // fcsj is read as an ISO-style timestamp with "T" at index 10. For
                                // "…T08:30:00", characters 11 to 15 give "08:30", the HH:mm form
                                // isInDate parses.
                                String ss = fcsj.substring(11, 16);
                                // The part before "T" is the departure day, later passed to the
                                // order screen; if there is no "T", indexOf returns -1 and
                                // substring throws into the catch.
                                String fcsjDate = fcsj.substring(0, fcsj.indexOf("T"));
                                // Seat count "0" becomes 无票. Every other value, including
                                // non-numeric ones, becomes 有票.
                                if (sp.equals("0")) {
                                    sp = "无票";
                                } else {
                                    sp = "有票";
                                }
                                // The first constructor argument is always passed as "", and the
                                // start time passed here is the HH:mm string ss.
                                TicketBookModel tbm = new TicketBookModel("", skzmc, zdzmc, yhpj, qppj, cc, ss, sp, skzbm, zdzbm, lc, cx, cityID);
                                tbm.setFcsjDate(fcsjDate);
                                ticketBookList.add(tbm);
                            }
                            ticketBookListCopy.addAll(ticketBookList);
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            // The live list is put in, not a copy. The handler receives the same
                            // object that later loads clear and refill.
                            bundle.putSerializable("ticketBookList", (Serializable) ticketBookList);
                            msg.setData(bundle);
                            // Sent from the callback to the main-thread handler, so the popup
                            // lists are rebuilt after this callback returns.
                            popWindowHandler.sendMessage(msg);

                        } else {
                            ToastUtil.show(TicketBookActivity.this.getApplicationContext(), "暂不提供服务，敬请期待！");
                        }
                    } else {
                        ToastUtil.show(TicketBookActivity.this.getApplicationContext(), "暂不提供服务，敬请期待！");
                        TicketBookActivity.this.finish();
                    }

                } catch (Exception e) {
                    // Parsing errors are only printed; the adapter step below still runs with
                    // whatever rows were added.
                    e.printStackTrace();
                }
                if (icon.equals("first")) {
                    // 第一次进页面加载
                    adapter = new TicketBookAdapter(TicketBookActivity.this, ticketBookList);
                    cc_listView.setAdapter(adapter);

                } else {
                    // 更换日期之后加载
                    cfczStr = "";
                    xcczStr = "";
                    cfsdStr = "";
                    // 首次加载无数据时筛选pop尚未创建
                    if (adapterRight != null) {
                        adapterRight.setIndex(0);
                    }
                    if (adapterMid != null) {
                        adapterMid.setIndex(0);
                    }
                    if (adapterLeft != null) {
                        adapterLeft.setIndex(0);
                    }
                    // A fresh adapter over the full ticketBookList replaces any filtered adapter
                    // left from the previous day.
                    adapter = new TicketBookAdapter(TicketBookActivity.this, ticketBookList);
                    adapter.notifyDataSetChanged();
                    cc_listView.setAdapter(adapter);
                }
            }

        });
        // ListView监听事件
        cc_listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent();
                Myshared myshared = new Myshared(TicketBookActivity.this.getApplicationContext());
                // Login state is read at tap time, not when the page opens, so logging in and
                // returning takes effect on the next tap.
                isLoginState = myshared.getString(Myshared.ISLOGINSTATE, "0");
                // "0", also the default when nothing is stored, opens login. "1" opens the order
                // screen. Any other stored value does nothing.
                if (isLoginState.equals("0")) {
                    intent.setClass(TicketBookActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else if (isLoginState.equals("1")) {
                    intent.setClass(TicketBookActivity.this, TicketOrderActivity.class);
                    // getItem goes through the current adapter, which may be a filtered one, so
                    // the position always matches the row the user sees.
                    TicketBookModel o = (TicketBookModel) adapter.getItem(arg2);
                    intent.putExtra("item", o);
                    intent.putExtra("time", o.getFcsjDate());
                    startActivity(intent);
                }

            }
        });


    }

    /* 将yyyy-mm-dd 格式的时间转换为不带横杠的 */
    private String formatTime(String oldDate) {
        // Assumes yyyy-MM-dd: characters 0–3 are the year, 5–6 the month and 8 to the end the day,
        // so the dashes at 4 and 7 are skipped.
        String year = oldDate.substring(0, 4);
        String month = oldDate.substring(5, 7);
        String day = oldDate.substring(8, oldDate.length());
        return year + month + day;
    }

    /**
     * Created in onCreate before the first request. It must exist before any success callback
     * posts to it.
     */
    Handler popWindowHandler;

    /* 获得屏幕的高度和宽度 */
    private void initScreenWidth() {
        // Only the width is used, as the width of each filter popup.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

    /**
     * 初始化控件
     *
     * @param start 起始地
     * @param end   终点
     * @param time  时间
     */
    private void initView(String start, String end, String time) {
        fromTo.setText(start + "——" + end);
        ticket_today.setText(time);
        // ll_top is the anchor view for showAtLocation when a filter popup opens.
        ll_top = (LinearLayout) findViewById(R.id.ll_layout);
        ticket_cccz.setOnClickListener(this);
        ticket_xccz.setOnClickListener(this);
        ticket_cfsd.setOnClickListener(this);
        back.setOnClickListener(this);
        ticket_today.setOnClickListener(this);
        ticket_previous.setOnClickListener(this);
        ticket_next.setOnClickListener(this);
    }

    /* 获得右侧筛选数据pop */
    private void getPopRight() {
        // The time-of-day entries never change, so an existing window is only dismissed and no
        // adapter refresh is needed.
        if (popRight != null) {
            popRight.dismiss();
        } else {
            initPopRight();
        }
    }

    /**
     * 获得中间筛选数据pop
     */
    private void getPopMid() {
        // mid has been rebuilt in place, so notifying the adapter built over it shows the new
        // stations.
        if (popMid != null) {
            popMid.dismiss();
            adapterMid.notifyDataSetChanged();
        } else {
            initPopMid();
        }
    }

    /**
     * 获得左侧数据筛选pop
     */
    private void getPopLeft() {
        if (popLeft != null) {
            popLeft.dismiss();
            adapterLeft.notifyDataSetChanged();
        } else {
            initPopLeft();
        }
    }

    /* 筛选并添加到新的list */
    private List<TicketBookModel> getSelectList(String cfczStr,
                                                String xcczStr, String cfsdStr, List<TicketBookModel> ticketBusList) {
        // Applies the three filters in turn (boarding station, arrival station, time of day); a
        // row must pass all of them. Example: cfczStr "A", xcczStr "", cfsdStr "下午…" keeps rows
        // starting at A whose HH:mm falls in the afternoon.
        List<TicketBookModel> returnList = new ArrayList<TicketBookModel>();
        List<TicketBookModel> list1;
        // For "" or "不限" every row is copied, so the returned list is always new and never the
        // input list.
        if (cfczStr.equals("不限") || (cfczStr.equals(""))) {
            returnList.addAll(ticketBusList);

        } else {
            for (int i = 0; i < ticketBusList.size(); i++) {
                if (ticketBusList.get(i).getStart().equals(cfczStr)) {
                    returnList.add(ticketBusList.get(i));
                }
            }
        }
        // Each later filter builds list1 from returnList and then copies it back, narrowing the
        // result step by step.
        if (!(xcczStr.equals("不限")) && !(xcczStr.equals(""))) {
            list1 = new ArrayList<TicketBookModel>();
            for (int i = 0; i < returnList.size(); i++) {
                if (returnList.get(i).getEnd().equals(xcczStr)) {
                    list1.add(returnList.get(i));
                }
            }
            returnList.clear();
            returnList.addAll(list1);

        }

        if (cfsdStr.equals("不限") || (cfsdStr.equals(""))) {
            return returnList;
        } else {
            list1 = new ArrayList<TicketBookModel>();
            for (int i = 0; i < returnList.size(); i++) {
                // getStart_time holds the HH:mm value given to the model when it was built.
                if (isInDate(returnList.get(i).getStart_time(), cfsdStr)) {
                    list1.add(returnList.get(i));
                }
            }
            returnList.clear();
            returnList.addAll(list1);
            return returnList;
        }
    }

    /**
     * 创建右侧筛选popupwindow
     */
    protected void initPopRight() {
        // Builds the time-of-day popup over the four fixed entries in right. Picking one stores it
        // in cfsdStr, refilters, restores the window brightness and closes.
        LayoutInflater inflater = getLayoutInflater();
        View left_right = inflater.inflate(R.layout.popright, null);
        left_right.setFocusable(true); // 这个很重要
        left_right.setFocusableInTouchMode(true);
        // 第一个参数为View对象
        // 第二个参数为PopupWindow对象的宽
        // 第三个参数为PopupWindow对象的高
        //参数 focusable 表示弹窗出现后是否获取焦点；如果为true，能够响应onkeydown事件，而且会接收到按键信息（back,home等），不会触发back,home 等事件。
        popRight = new PopupWindow(left_right, screenWidth, LayoutParams.WRAP_CONTENT, true);

        // The constructor already made the window focusable. Focus is what routes the back key to
        // the content view's key listener below.
        popRight.setFocusable(true); // 如果不设置，POPU中的某类（如：EditText）接收不到焦点事件
        left_right.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes the popup and restores the full brightness that onClick dimmed to
                // 0.7.
                if (keyCode == KeyEvent.KEYCODE_BACK) // 表示按返回键
                {
                    popRight.dismiss();
                    backgroundAlpha(1f);
                    return true;
                }
                return false;
            }
        });
        left_right.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch that reaches the root view closes the popup. Returning false leaves the
                // event unconsumed.
                if (popRight != null && popRight.isShowing()) {
                    popRight.dismiss();
                    backgroundAlpha(1f);
                }
                return false;
            }
        });
        lv3 = (ListView) left_right.findViewById(R.id.lv3);
        // Added only here, and this method runs only while popRight is null, so right is filled
        // once.
        right.add("不限");
        right.add("上午（00:00-12:00）");
        right.add("下午（12:00-18:00）");
        right.add("晚上（18:00-24:00）");
        adapterRight = new MyAdapterRight(TicketBookActivity.this, right);
        lv3.setAdapter(adapterRight);
        lv3.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // position indexes right directly, and the adapter is built over that same list.
                String name = right.get(position);
                cfsdStr = name;
                adapterRight.setIndex(position);
                // The other two stored choices are kept, so filters combine and do not replace
                // each other.
                List<TicketBookModel> filteredList = getSelectList(cfczStr, xcczStr, cfsdStr, ticketBookList);
                adapter = new TicketBookAdapter(TicketBookActivity.this, filteredList);
                adapter.notifyDataSetChanged();
                cc_listView.setAdapter(adapter);
                backgroundAlpha(1f);
                popRight.dismiss();
            }
        });
    }

    /**
     * 创建中间筛选popupwindow
     */
    protected void initPopMid() {
        LayoutInflater inflater = getLayoutInflater();
        View left_mid = inflater.inflate(R.layout.popmid, null,
                false);
        left_mid.setFocusable(true); // 这个很重要
        left_mid.setFocusableInTouchMode(true);
        // 第一个参数为View对象
        // 第二个参数为PopupWindow对象的宽度
        // 第三个参数为PopupWindow对象的高度
        popMid = new PopupWindow(left_mid, screenWidth, LayoutParams.WRAP_CONTENT, true);
        popMid.setFocusable(true); // 如果不设置，POPU中的某类（如：EditText）接收不到焦点事件
        left_mid.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) // 表示按返回键
                {
                    popMid.dismiss();
                    backgroundAlpha(1f);
                    return true;
                }
                return false;
            }
        });
        left_mid.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popMid != null && popMid.isShowing()) {
                    popMid.dismiss();
                    backgroundAlpha(1f);
                }
                return false;
            }
        });
        lv2 = (ListView) left_mid.findViewById(R.id.lv2);
        // The adapter holds the mid list object itself, which is why getPopMid's
        // notifyDataSetChanged is enough after mid is refilled.
        adapterMid = new MyAdapterRight(TicketBookActivity.this, mid);
        lv2.setAdapter(adapterMid);
        lv2.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                String name = mid.get(position);
                xcczStr = name;
                adapterMid.setIndex(position);
                List<TicketBookModel> filteredList = getSelectList(cfczStr, xcczStr, cfsdStr, ticketBookList);
                adapter = new TicketBookAdapter(TicketBookActivity.this, filteredList);
                adapter.notifyDataSetChanged();
                cc_listView.setAdapter(adapter);
                backgroundAlpha(1f);
                popMid.dismiss();
            }
        });
    }

    /**
     * 创建左侧筛选popupwindow
     */
    protected void initPopLeft() {
        LayoutInflater inflater = getLayoutInflater();
        View left_left = inflater.inflate(R.layout.popleft, null,
                false);
        left_left.setFocusable(true); // 这个很重要
        left_left.setFocusableInTouchMode(true);
        // 第一个参数为View对象
        // 第二个参数为PopupWindow对象的宽
        // 第三个参数为PopupWindow对象的高
        popLeft = new PopupWindow(left_left, screenWidth, LayoutParams.WRAP_CONTENT, true);
        popLeft.setFocusable(true); // 如果不设置，POPU中的某类（如：EditText）接收不到焦点事件
        left_left.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) // 表示按返回键
                {
                    popLeft.dismiss();
                    backgroundAlpha(1f);
                    return true;
                }
                return false;
            }
        });
        left_left.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popLeft != null && popLeft.isShowing()) {
                    popLeft.dismiss();
                    backgroundAlpha(1f);
                }
                return false;
            }
        });
        lv1 = (ListView) left_left.findViewById(R.id.lv1);
        // Bound to left. Each new load clears and refills it in place before the adapter is
        // notified.
        adapterLeft = new MyAdapterRight(TicketBookActivity.this, left);
        lv1.setAdapter(adapterLeft);
        lv1.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                String name = left.get(position);
                cfczStr = name;
                adapterLeft.setIndex(position);
                // 按三个条件筛选并添加到新的list
                List<TicketBookModel> filteredList = getSelectList(cfczStr, xcczStr, cfsdStr, ticketBookList);
                adapter = new TicketBookAdapter(TicketBookActivity.this, filteredList);
                adapter.notifyDataSetChanged();
                cc_listView.setAdapter(adapter);
                popLeft.dismiss();
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 剔除list中的重复数据
     */
    public void removeDuplicate(List<String> list) {
        // Keeps the first occurrence of each value. j counts down from the end, so removing at j
        // shifts only entries already checked. Example: ["不限","A","B","A"]: i=1 removes index 3
        // and leaves ["不限","A","B"].
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).equals(list.get(i))) {
                    list.remove(j);
                }
            }
        }
    }

    /**
     * 设置窗口背景的透明度
     */
    private void backgroundAlpha(float bgAlpha) {
        // 0.7 dims the activity behind an open popup and 1f restores it. Every path that closes a
        // popup from inside it sets 1f.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 判断发车时间是否落在所选时段内（上午 00:00-12:00，下午 12:00-18:00，晚上 18:00-24:00）
     *
     * @param date 发车时间，格式为 HH:mm
     * @param name 时段名称
     * @return boolean
     */
    public boolean isInDate(String date, String name) {
        // 截取时间部分
        String strDateH = date;
        // date must be HH:mm: hour from characters 0–1, minute from 3–4.
        int DateHourH = Integer.parseInt(strDateH.substring(0, 2));
        int DateHourM = Integer.parseInt(strDateH.substring(3, 5));

        String strDateBegin = "";
        String strDateEnd = "";
        // name is matched by keyword. One not holding any of the three makes the substrings below
        // throw; getSelectList never passes "" or "不限".
        if (name.contains("上午")) {
            strDateBegin = "00:00";
            strDateEnd = "12:00";
        } else if (name.contains("下午")) {
            strDateBegin = "12:00";
            strDateEnd = "18:00";
        } else if (name.contains("晚上")) {
            strDateBegin = "18:00";
            strDateEnd = "24:00";
        }
        int BeginHour = Integer.parseInt(strDateBegin.substring(0, 2));
        int BeginMinute = Integer.parseInt(strDateBegin.substring(3, 5));
        int EndHour = Integer.parseInt(strDateEnd.substring(0, 2));
        int EndMinute = Integer.parseInt(strDateEnd.substring(3, 5));
        // The range is inclusive at both ends. "14:30" in 下午 is strictly between 12 and 18, so
        // true. "18:30" in 下午 has hour 18 equal to the end with minute 30 over 0, so false.
        // "12:00" passes both 上午 (end hour, minute 0) and 下午 (start hour, minute 0).
        if (DateHourH >= BeginHour && DateHourH <= EndHour) {
            if (DateHourH > BeginHour && DateHourH < EndHour) {
                return true;
            } else if ((DateHourH == BeginHour) && DateHourM >= BeginMinute) {
                return true;
            } else if (DateHourH > BeginHour && DateHourH == EndHour && DateHourM <= EndMinute) {
                return true;
            } else if (DateHourH > BeginHour && DateHourH == EndHour && DateHourM == EndMinute) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11 is the request code of the calendar launch in onClick, and only result code 20 is
        // acted on.
        if (requestCode == 11 && resultCode == 20) {
            // The label is set before the request, so the date check in the success callback
            // accepts this reply.
            ticket_today.setText(data.getStringExtra("cxrq"));
            // adapter is only touched when the list has rows. In that case a load has succeeded,
            // so an adapter exists.
            if (!ticketBookList.isEmpty()) {
                ticketBookList.clear();
                adapter.notifyDataSetChanged();
            }
            getTicketBookLine(start, end, data.getStringExtra("cxrq"), "sec");
        }
    }

    @Override
    public void onClick(View arg0) {
        Date date ;
        DateFormat df;
        switch (arg0.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ticket_previous:
                // The new day is computed from the label text, which is always yyyy-MM-dd.
                date = CalendarActivity.getBeforeAfterDate(ticket_today.getText().toString(), -1);
                df = new SimpleDateFormat("yyyy-MM-dd");
                // minDate is set only after the presell request has answered; until then any day
                // may be asked for.
                if (minDate != null && date.before(minDate)) {
                    ToastUtil.show(this, "已是预售时期内最早一天");
                } else {
                    // Set before the request so the success callback's comparison with
                    // ticket_today matches this day.
                    ticket_today.setText(df.format(date));
                    // The list is cleared and its adapter told before the request, because the
                    // success callback appends to it.
                    if (!ticketBookList.isEmpty()) {
                        ticketBookList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    getTicketBookLine(start, end, df.format(date), "sec");
                }
                break;
            case R.id.ticket_next:
                date = CalendarActivity.getBeforeAfterDate(ticket_today.getText().toString(), 1);
                df = new SimpleDateFormat("yyyy-MM-dd");
                // Mirrors the previous button: past maxDate only a notice, otherwise the label is
                // moved, the list cleared and a "sec" load started.
                if (maxDate != null && date.after(maxDate)) {
                    ToastUtil.show(this, "已是预售时期内最后一天");
                } else {
                    ticket_today.setText(df.format(date));
                    if (!ticketBookList.isEmpty()) {
                        ticketBookList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    getTicketBookLine(start, end, df.format(date), "sec");
                }
                break;
            case R.id.ticket_today:
                // The calendar screen gets the start city and the "ticket" marker; its result
                // comes back through onActivityResult.
                Intent intent = new Intent(TicketBookActivity.this, CalendarActivity.class);
                intent.putExtra("cityId", start);
                intent.putExtra("icon", "ticket");
                startActivityForResult(intent, 11);
                break;
            // The three filter windows are built only after a load has returned at least one
            // schedule; until then a tap does nothing.
            case R.id.ticket_cccz:
                if (popLeft == null)
                    break;
                // The window is dimmed before the popup shows; every popup close path sets it back
                // to 1f.
                backgroundAlpha(0.7f);
                // Each filter popup opens at the bottom of the window, 100 pixels up, full screen
                // width.
                popLeft.showAtLocation(ll_top, Gravity.BOTTOM, 0, 100);
                break;
            case R.id.ticket_xccz:
                if (popMid == null)
                    break;
                backgroundAlpha(0.7f);
                popMid.showAtLocation(ll_top, Gravity.BOTTOM, 0, 100);
                break;
            case R.id.ticket_cfsd:
                if (popRight == null)
                    break;
                backgroundAlpha(0.7f);
                popRight.showAtLocation(ll_top, Gravity.BOTTOM, 0, 100);
                break;
            default:
                break;
        }
    }
}
