/*
 * Drives the ticket flow end to end against a backend started once before all the tests: choosing
 * cities and a date on the main screen's ticket tab, listing and filtering runs, filling an order
 * with passengers, children, insurance and a coupon, submitting it, and paying. Most pickers are
 * never opened; instead their result is handed straight back to the waiting screen with
 * receiveResult. The screens under test are opened from the intents the app actually started. The
 * helpers feed one another: route into search, search into orderScreen, orderScreen into submit.
 * Some tests change what later searches see, for example by taking seats or leaving an unpaid
 * order.
 */
package com.example.newjowinway;

import static com.example.newjowinway.Screens.open;
import static com.example.newjowinway.Screens.tab;
import static com.example.newjowinway.Screens.text;
import static com.example.newjowinway.Screens.toast;
import static com.example.newjowinway.Screens.toastAfter;
import static com.example.newjowinway.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;

import com.alipay.sdk.app.PayTask;
import com.example.model.PassengerModel;
import com.squareup.timessquare.CalendarPickerView;
import com.switfpass.pay.activity.PayPlugin;

@RunWith(RobolectricTestRunner.class)
public class TicketTest {
	/**
	 * Computed once at class load as an ISO date such as 2024-05-02, so a run that crosses
	 * midnight shifts it against LocalDate.now() in the tests.
	 */
	static final String TOMORROW = LocalDate.now().plusDays(1).toString();

	@BeforeClass
	public static void backend() throws Exception {
		// Runs before any test in the class, so every screen's network call has a backend to
		// reach.
		Backend.start();
	}

	/** The latest screen started for a result; older starts are dropped. */
	private static IntentForResult last(Activity a) {
		// The first entry the shadow hands back is kept, and the loop discards all the rest. This
		// leaves the record empty, so the next read sees only starts made after this call.
		IntentForResult last = shadowOf(a).getNextStartedActivityForResult();
		while (shadowOf(a).getNextStartedActivityForResult() != null)
			;
		return last;
	}

	/** The latest screen started; older starts are dropped. */
	private static Intent started(Activity a) {
		// Same draining as last, for plain starts. It returns null if nothing was started.
		Intent last = shadowOf(a).getNextStartedActivity();
		while (shadowOf(a).getNextStartedActivity() != null)
			;
		return last;
	}

	/** Taps a view of the tab and returns the picker it opens through the main screen. */
	private static IntentForResult tapForResult(MainActivity main, int id) {
		// The tab is an embedded activity, and its start for a result is read from the main
		// screen's record rather than its own.
		tab(main).findViewById(id).performClick();
		return last(main);
	}

	/** Taps a view and returns the screen it opens for a result. */
	private static IntentForResult tapForResult(Activity a, int id) {
		a.findViewById(id).performClick();
		return last(a);
	}

	private static ListView rows(Activity a, int listId, int count) throws Exception {
		ListView list = (ListView) a.findViewById(listId);
		// Waits until the count matches exactly, so a count of 0 waits for a filter to empty the
		// list. It times out if the count never matches.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	private static void tapRow(ListView list, int i) {
		// The row view is built through the adapter, so this works before the list has laid out
		// any rows. Both the position and the id passed are i.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Taps row i of the latest pop-up's list. */
	private static void popupRow(Activity a, int filterId, int listId, int i) {
		// Tapping the filter opens a pop-up window. The latest pop-up recorded by the application
		// shadow is taken to be that one.
		a.findViewById(filterId).performClick();
		tapRow((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(listId), i);
	}

	/** Waits for the presale days, which bound the previous and next buttons. */
	private static void presaleDays(TicketBookActivity book) throws Exception {
		// maxDate is a private field read by reflection, so renaming it in TicketBookActivity
		// breaks this wait with NoSuchFieldException.
		java.lang.reflect.Field max = TicketBookActivity.class.getDeclaredField("maxDate");
		max.setAccessible(true);
		until(() -> {
			try {
				// The field stays null until the screen's asynchronous load of presale days
				// completes.
				return max.get(book) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
	}

	/** The ticket tab with start, end and date handed back by their pickers. */
	private static MainActivity route(String start, String end, String date) {
		MainActivity main = Screens.mainWithTab(R.id.main_tab_botton0);
		// The start city goes first, because the end picker receives the start city as an extra.
		shadowOf(main).receiveResult(tapForResult(main, R.id.main_startCity).intent, 1,
				new Intent().putExtra("city", start));
		shadowOf(main).receiveResult(tapForResult(main, R.id.main_endCity).intent, 1,
				new Intent().putExtra("city", end));
		// The date picker's result comes back under code 20 with the date in the "cxrq" extra, as
		// the calendar screen's done button returns it.
		shadowOf(main).receiveResult(tapForResult(main, R.id.ticket_ccrq_layout).intent, 20,
				new Intent().putExtra("cxrq", date));
		return main;
	}

	private static TicketBookActivity search(MainActivity main) throws Exception {
		tab(main).findViewById(R.id.main_ticket_checkLine).performClick();
		// Tapping the search button starts the book screen, which is then opened with full setup
		// so its search runs.
		return open(started(main));
	}

	/** The order screen of row i of tomorrow's runs from 青岛 to 济南, logged in as user. */
	private static TicketOrderActivity orderScreen(String user, int i) throws Exception {
		// Logging in before the row tap makes the tap open the order screen rather than the login
		// screen.
		Screens.login(user);
		TicketBookActivity book = search(route("青岛", "济南", TOMORROW));
		// Tomorrow's route must list exactly four runs.
		tapRow(rows(book, R.id.cc_listView, 4), i);
		return open(started(book));
	}

	private static PassengerModel adult(String name, String phone) {
		// The ID number is a fixed prefix plus the phone's last four digits: substring(7) of an
		// 11-digit phone, so "13900000404" gives "0404". A phone shorter than 7 characters throws.
		return new PassengerModel("", name, "37020219900101" + phone.substring(7), phone, 0, 1, 0, "ID" + phone);
	}

	private static void passengers(TicketOrderActivity order, PassengerModel... list) {
		IntentForResult pick = tapForResult(order, R.id.ticketorder_daapas);
		// The passenger picker must be started with icon "ck". The check fails if the order screen
		// opens it in a different mode.
		assertEquals("ck", pick.intent.getStringExtra("icon"));
		// The list is wrapped in an ArrayList so that it is Serializable.
		shadowOf(order).receiveResult(pick.intent, 20,
				new Intent().putExtra("passenger", (Serializable) new ArrayList<PassengerModel>(Arrays.asList(list))));
	}

	private static void children(TicketOrderActivity order, int count) {
		// The child picker is skipped, and only the count is handed back under code 22.
		shadowOf(order).receiveResult(tapForResult(order, R.id.ticket_child).intent, 22,
				new Intent().putExtra("childCount", count));
	}

	/** Opens the coupon screen and picks its row i. */
	private static void coupon(TicketOrderActivity order, int count, int i) throws Exception {
		IntentForResult pick = tapForResult(order, R.id.ticket_hbyh);
		// Unlike the other pickers, the coupon screen is really opened, so its list comes from the
		// backend.
		TicketOrderYouhui youhui = open(pick.intent);
		tapRow(rows(youhui, R.id.youhui, count), i);
		// The coupon screen's own result intent is forwarded under code 24.
		shadowOf(order).receiveResult(pick.intent, 24, shadowOf(youhui).getResultIntent());
	}

	/** Waits for the insurance strategy; returns the insurance screen's intent. */
	private static IntentForResult insurance(TicketOrderActivity order) throws Exception {
		IntentForResult[] pick = new IntentForResult[1];
		// The tap is repeated until the insurance intent carries insPrice "3", which shows the
		// strategy has loaded. Each poll's tap is drained by last, and the final tap's entry is
		// returned.
		until(() -> "3".equals((pick[0] = tapForResult(order, R.id.tic_order_con_ins)).intent.getStringExtra("insPrice")));
		return pick[0];
	}

	/** Submits an order of adults for user on row i; returns the payment screen's intent. */
	private static Intent submit(String user, int i, PassengerModel... list) throws Exception {
		TicketOrderActivity order = orderScreen(user, i);
		// Waiting for insurance first makes the submitted price include it.
		insurance(order);
		passengers(order, list);
		((CheckBox) order.findViewById(R.id.ticket_checkbox_lkxz)).setChecked(true);
		// The tap must end in the success toast before the payment screen's intent is read.
		assertEquals("抢座成功", toastAfter(() -> order.findViewById(R.id.ticket_buy).performClick()));
		return started(order);
	}

	@Test
	public void choosesStartAndEndCityAndKeepsTheLine() throws Exception {
		MainActivity main = Screens.mainWithTab(R.id.main_tab_botton0);
		IntentForResult pick = tapForResult(main, R.id.main_startCity);
		CityChooseActivity cities = open(pick.intent);
		// The start list has two cities, and row 0 is 青岛.
		tapRow(rows(cities, R.id.list_view, 2), 0);
		shadowOf(main).receiveResult(pick.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("青岛", text(tab(main), R.id.main_startCity));

		pick = tapForResult(main, R.id.main_endCity);
		// The end picker is handed the chosen start city, and its list then holds two other
		// cities.
		assertEquals("青岛", pick.intent.getStringExtra("city"));
		cities = open(pick.intent);
		assertEquals("济南", ((ListView) rows(cities, R.id.list_view, 2)).getAdapter().getItem(0));
		tapRow(rows(cities, R.id.list_view, 2), 1);
		shadowOf(main).receiveResult(pick.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("威海", text(tab(main), R.id.main_endCity));
		// The tap starts the book screen, which is never opened. The search alone records the line
		// for the next start of the app.
		tab(main).findViewById(R.id.main_ticket_checkLine).performClick();

		// the next start of the app lists the line searched; a tap fills start and end
		main = Screens.mainWithTab(R.id.main_tab_botton0);
		// A fresh main screen must list exactly one saved line.
		ListView lines = rows(tab(main), R.id.line_listview, 1);
		assertEquals("青岛——威海", Screens.texts(lines.getAdapter().getView(0, null, lines)).replace(" | ", ""));
		tapRow(lines, 0);
		assertEquals("威海", text(tab(main), R.id.main_endCity));
	}

	@Test
	public void choosesTheDateWithinThePresaleDays() throws Exception {
		MainActivity main = Screens.mainWithTab(R.id.main_tab_botton0);
		shadowOf(main).receiveResult(tapForResult(main, R.id.main_startCity).intent, 1,
				new Intent().putExtra("city", "青岛"));
		IntentForResult pick = tapForResult(main, R.id.ticket_ccrq_layout);
		assertEquals("ticket", pick.intent.getStringExtra("icon"));
		// The calendar loads its range asynchronously. selectDate throws IllegalArgumentException
		// for a date outside the range, so the wait retries until day 7 is accepted.
		CalendarActivity calendar = open(pick.intent);
		CalendarPickerView view = (CalendarPickerView) calendar.findViewById(R.id.calendar_view);
		java.util.Date last = java.sql.Date.valueOf(LocalDate.now().plusDays(7));
		until(() -> {
			try {
				return view.selectDate(last);
			} catch (IllegalArgumentException e) {
				return false;
			}
		});
		try {
			// Day 8 must still be rejected, which pins the last selectable day to today plus 7.
			view.selectDate(java.sql.Date.valueOf(LocalDate.now().plusDays(8)));
			throw new AssertionError("a day past the presale days was taken");
		} catch (IllegalArgumentException e) {
		}
		calendar.findViewById(R.id.done_button).performClick();
		// The done button must return code 20, the code that route hands back by hand.
		assertEquals(20, shadowOf(calendar).getResultCode());
		shadowOf(main).receiveResult(pick.intent, 20, shadowOf(calendar).getResultIntent());
		assertEquals(LocalDate.now().plusDays(7).toString(), text(tab(main), R.id.ticket_ccrq));
	}

	@Test
	public void searchesRunsFiltersThemAndOpensTheOrder() throws Exception {
		MainActivity first = route("青岛", "济南", TOMORROW);
		tab(first).findViewById(R.id.main_ticket_checkLine).performClick();
		// create alone skips start and resume, and the tap comes before the presale days are
		// known.
		TicketBookActivity early = Robolectric.buildActivity(TicketBookActivity.class, started(first)).create().get();
		early.findViewById(R.id.ticket_previous).performClick(); // before the presale days are known
		// One step back from tomorrow must still reach today, even without the bound loaded.
		assertEquals(LocalDate.now().toString(), text(early, R.id.ticket_today));

		TicketBookActivity book = search(route("青岛", "济南", TOMORROW));
		ListView list = rows(book, R.id.cc_listView, 4);
		assertEquals("09:30 | K1002 | 青岛长途汽车站 | 济南长途汽车总站 | ¥100 | ¥ | 110 | 有票 | ",
				Screens.texts(list.getAdapter().getView(1, null, list)));
		// Station filters narrow the four runs. 青岛汽车北站 keeps only K1003, and adding the 晚上 time
		// slot empties the list.
		popupRow(book, R.id.ticket_cccz, R.id.lv1, 2); // 青岛汽车北站
		assertEquals("K1003", ((com.example.model.TicketBookModel) rows(book, R.id.cc_listView, 1).getAdapter().getItem(0)).getCc());
		popupRow(book, R.id.ticket_cfsd, R.id.lv3, 3); // 晚上
		rows(book, R.id.cc_listView, 0);
		// Resetting the start station to 不限 while picking 济南汽车东站 as end leaves only K1004.
		popupRow(book, R.id.ticket_cccz, R.id.lv1, 0); // 不限
		popupRow(book, R.id.ticket_xccz, R.id.lv2, 2); // 济南汽车东站
		assertEquals("K1004", ((com.example.model.TicketBookModel) rows(book, R.id.cc_listView, 1).getAdapter().getItem(0)).getCc());

		// Without the presale bound loaded, the next and previous buttons could act on the wrong
		// limits.
		presaleDays(book);
		book.findViewById(R.id.ticket_next).performClick();
		// Tomorrow plus one day is today plus 2. Two previous taps then return to today, and a
		// third gives the earliest-day toast.
		assertEquals(LocalDate.now().plusDays(2).toString(), text(book, R.id.ticket_today));
		list = rows(book, R.id.cc_listView, 4);
		book.findViewById(R.id.ticket_previous).performClick();
		rows(book, R.id.cc_listView, 4);
		book.findViewById(R.id.ticket_previous).performClick();
		rows(book, R.id.cc_listView, 4);
		assertEquals("已是预售时期内最早一天", toastAfter(() -> book.findViewById(R.id.ticket_previous).performClick()));

		tapRow(list, 1);
		// A row tap before login opens the login screen instead of the order.
		assertEquals(LoginActivity.class.getName(), started(book).getComponent().getClassName());
		Screens.login("13900000403");
		tapRow(list, 1);
		Intent order = started(book);
		assertEquals(TicketOrderActivity.class.getName(), order.getComponent().getClassName());
		// The date handed to the order is the book screen's current day, which is today after the
		// previous taps.
		assertEquals(LocalDate.now().toString(), order.getStringExtra("time"));

		// 威海 has no runs on Tuesdays, Thursdays and weekends
		LocalDate none = LocalDate.now().plusDays(1);
		// getValue counts Monday as 1 through Sunday as 7. The loop moves past days 1, 3 and 5, so
		// if tomorrow is Monday it stops on Tuesday.
		while ("135".contains(String.valueOf(none.getDayOfWeek().getValue())))
			none = none.plusDays(1);
		MainActivity main = route("青岛", "威海", none.toString());
		ShadowToast.reset();
		TicketBookActivity empty = search(main);
		// The toast and the no-data icon mark the empty result.
		toast("暂不提供服务，敬请期待！");
		assertEquals(View.VISIBLE, empty.findViewById(R.id.icon_nodate).getVisibility());
		empty.findViewById(R.id.ticket_cccz).performClick(); // no station to filter by
		// With no stations, the filter tap leaves the window alpha at 1, so no dimming pop-up
		// opened.
		assertEquals(1f, empty.getWindow().getAttributes().alpha, 0);
	}

	@Test
	public void fillsTheOrderWithPassengersChildrenInsuranceAndCoupon() throws Exception {
		TicketOrderActivity order = orderScreen("13800000000", 1);
		assertEquals("订单填写", text(order, R.id.head_text));
		assertEquals("K1002车次", text(order, R.id.ticketorder_cc));
		insurance(order);
		passengers(order, adult("王一", "13900000404"));
		// One adult gives the 100 fare plus insurance of 3, which is 103.
		assertEquals("103.0", text(order, R.id.ticketorder_totalprice));
		assertEquals("13900000404", text(order, R.id.ticket_qprtelep));
		children(order, 1);
		// A child at half fare adds 50 plus 3 insurance: 103 + 53 = 156.
		assertEquals("156.0", text(order, R.id.ticketorder_totalprice));

		IntentForResult pick = insurance(order);
		// The insurance screen counts the child, so passCount is 2.
		assertEquals(2, pick.intent.getIntExtra("passCount", 0));
		InsuranceActivity ins = open(pick.intent);
		ins.findViewById(R.id.insurance_jia).performClick();
		// After one tap on the plus button, the insurance for two people totals 18, so the order
		// becomes 100 + 50 + 18 = 168.
		assertEquals("18.0元", text(ins, R.id.insurance_total));
		ins.findViewById(R.id.insurance_submit).performClick();
		shadowOf(order).receiveResult(pick.intent, shadowOf(ins).getResultCode(), shadowOf(ins).getResultIntent());
		assertEquals("168.0", text(order, R.id.ticketorder_totalprice));

		coupon(order, 2, 0); // 10元; the 500元 coupon is worth more than the order
		assertEquals("10", text(order, R.id.ticket_youhui));
		// The 10 coupon takes 168 down to 158.
		assertEquals("158.0", text(order, R.id.ticketorder_totalprice));

		order.findViewById(R.id.ticket_end).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The price breakdown pop-up lists each part with visible text only, in layout order.
		assertEquals("成人票 | 100.0元 × 1人 -10优惠 | 儿童票 | 50.0元 × 1人 | 保险 | 18.0元 | 优惠 | 10 | ",
				Screens.texts(pop));

		pick = tapForResult(order, R.id.ticketorder_addqpr);
		assertEquals("qpr", pick.intent.getStringExtra("icon"));
		// The pickup-person picker uses icon "qpr" and result code 21, and the chosen person's
		// phone replaces the passenger's.
		shadowOf(order).receiveResult(pick.intent, 21, new Intent().putExtra("qpr",
				(Serializable) new ArrayList<PassengerModel>(Arrays.asList(adult("王二", "13900000414")))));
		assertEquals("13900000414", text(order, R.id.ticket_qprtelep));
	}

	@Test
	public void totalCountsChildrenAtHalfPriceInsurancePerHeadAndOneDiscount() throws Exception {
		TicketOrderActivity order = orderScreen("13800000000", 1);
		insurance(order);
		passengers(order, adult("王一", "13900000405"), adult("王二", "13900000415"));
		children(order, 1);
		// Two adults, one child and three insured heads give 200 + 50 + 9 = 259. Unchecking
		// insurance gives 250.
		assertEquals("259.0", text(order, R.id.ticketorder_totalprice));
		((CheckBox) order.findViewById(R.id.tic_order_ins_checkbox)).setChecked(false);
		assertEquals("250.0", text(order, R.id.ticketorder_totalprice));
		coupon(order, 2, 1); // 惠工卡 8折: one adult's fare only
		assertEquals("8.0折", text(order, R.id.ticket_youhui));
		// The 8折 card discounts a single adult fare, taking 20 off 100, so 250 becomes 230.
		// Switching to the 10 coupon gives 240.
		assertEquals("230.0", text(order, R.id.ticketorder_totalprice));
		coupon(order, 2, 0); // 10元
		assertEquals("240.0", text(order, R.id.ticketorder_totalprice));

		Locale locale = Locale.getDefault();
		// Under a comma decimal locale the total must still read "156.0", and the passenger picker
		// must still open without an exception.
		Locale.setDefault(Locale.GERMANY); // decimals written with a comma
		try {
			TicketOrderActivity de = orderScreen("13800000000", 1);
			insurance(de);
			passengers(de, adult("王一", "13900000405"));
			children(de, 1);
			assertEquals("156.0", text(de, R.id.ticketorder_totalprice));
			open(tapForResult(de, R.id.ticketorder_daapas).intent);
		} finally {
			// The default locale is restored in finally, so a failure here cannot change later
			// tests.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void submitsTheOrderTakingSeatsFromTheRun() throws Exception {
		TicketOrderActivity order = orderScreen("13900000406", 2); // K1003: 3 seats
		// On K1003 the insurance check box ends up hidden, so no insurance is added.
		until(() -> order.findViewById(R.id.tic_order_ins_checkbox).getVisibility() == View.GONE);
		View buy = order.findViewById(R.id.ticket_buy);
		// The buy checks run in a fixed order: traveller notice, then pickup person, then
		// passengers. Each missing item stops the tap with its own toast.
		assertEquals("请阅读并同意旅客须知", toastAfter(buy::performClick));
		((CheckBox) order.findViewById(R.id.ticket_checkbox_lkxz)).setChecked(true);
		assertEquals("请选择取票人", toastAfter(buy::performClick));
		shadowOf(order).receiveResult(tapForResult(order, R.id.ticketorder_addqpr).intent, 21, new Intent().putExtra("qpr",
				(Serializable) new ArrayList<PassengerModel>(Arrays.asList(adult("李一", "13900000406")))));
		assertEquals("请选择乘客", toastAfter(buy::performClick));
		passengers(order, adult("李一", "13900000406"), adult("李二", "13900000416"), adult("李三", "13900000426"));
		// A fourth adult is refused with a toast when the passenger list is handed back.
		assertEquals("每单做多购买3张成人票", toastAfter(() -> passengers(order, adult("李一", "13900000406"),
				adult("李二", "13900000416"), adult("李三", "13900000426"), adult("李四", "13900000436"))));
		assertEquals("抢座成功", toastAfter(buy::performClick));
		Intent pay = started(order);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// Three tickets with no insurance total 270.00, which makes the K1003 fare 90 each.
		assertEquals("270.00", pay.getStringExtra("price"));
		assertEquals("3", pay.getStringExtra("ticketCount"));
		assertEquals("青岛汽车北站", pay.getStringExtra("start"));
		assertTrue(pay.getStringExtra("orderID").startsWith("CT"));

		TicketBookActivity book = search(route("青岛", "济南", TOMORROW));
		ListView list = rows(book, R.id.cc_listView, 4);
		// The three seats just taken leave K1003 shown as 无票 in a new search.
		assertEquals("无票", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.ticket_yp)).getText().toString());
		// The old order screen's buy tap now meets the unpaid order left by this test.
		assertEquals("您有未付款订单,请到个人中心查看", toastAfter(buy::performClick));
	}

	@Test
	public void dropsACouponAboveTheFareAndPaysTheTotalToTheFen() throws Exception {
		TicketOrderActivity order = orderScreen("13900000409", 1);
		insurance(order);
		passengers(order, adult("孙一", "13900000409"));
		coupon(order, 2, 0); // 101元: above the fare of 100, below 103 with insurance
		// The 101 coupon exceeds the 100 fare, so it is dropped and the coupon text stays empty.
		assertEquals("", text(order, R.id.ticket_youhui));
		((CheckBox) order.findViewById(R.id.tic_order_ins_checkbox)).setChecked(false);
		assertEquals("100.0", text(order, R.id.ticketorder_totalprice));

		TicketOrderActivity three = orderScreen("13900000409", 3); // K1004 at 96
		insurance(three);
		passengers(three, adult("孙一", "13900000409"), adult("孙二", "13900000419"), adult("孙三", "13900000429"));
		coupon(three, 2, 1); // 8折 on one fare
		((CheckBox) three.findViewById(R.id.ticket_checkbox_lkxz)).setChecked(true);
		assertEquals("抢座成功", toastAfter(() -> three.findViewById(R.id.ticket_buy).performClick()));
		Intent intent = started(three);
		// Three K1004 fares of 96 plus three insured heads at 3 give 288 + 9 = 297. The 8折 card
		// takes 20% of one fare, 19.2, leaving 277.80.
		assertEquals("277.80", intent.getStringExtra("price"));
		PayActivity pay = open(intent);
		pay.findViewById(R.id.pay_yin_lian).performClick(); // its token asks for 27780 fen
		until(() -> {
			IntentForResult up = last(pay);
			// The wait succeeds once a screen from the com.unionpay package has been started for a
			// result.
			return up != null && up.intent.getComponent().getClassName().startsWith("com.unionpay");
		});
	}

	@Test
	public void refusesARunThatLeavesWithinTheHour() throws Exception {
		Screens.login("13900000407");
		TicketBookActivity book = search(route("青岛", "济南", LocalDate.now().toString()));
		ListView list = rows(book, R.id.cc_listView, 4);
		// Today's K1001 already left at 00:05, so its row shows 无票, yet a tap still opens the
		// order.
		assertEquals("无票", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.ticket_yp)).getText().toString());
		tapRow(list, 0); // K1001 left at 00:05
		TicketOrderActivity order = open(started(book));
		passengers(order, adult("赵一", "13900000407"));
		((CheckBox) order.findViewById(R.id.ticket_checkbox_lkxz)).setChecked(true);
		// The departure check runs only at buy time.
		assertEquals("您购买的车次距发车时间较近，已停止APP售票",
				toastAfter(() -> order.findViewById(R.id.ticket_buy).performClick()));
	}

	@Test
	public void paysUnpaidUntilTheProviderAnswersPaid() throws Exception {
		Intent intent = submit("13900000408", 1, adult("钱一", "13900000408"));
		String orderID = intent.getStringExtra("orderID");
		PayActivity pay = open(intent);
		assertEquals("103.00", text(pay, R.id.order_pay_ticket_price));
		// With PayTask answering "6001", the payment ends in the failure toast and the screen
		// stays open.
		assertEquals("支付失败", toastAfter(() -> pay.findViewById(R.id.pay_zhi_fb).performClick()));
		assertFalse(pay.isFinishing());

		pay.findViewById(R.id.pay_yin_lian).performClick();
		IntentForResult[] up = new IntentForResult[1];
		until(() -> (up[0] = last(pay)) != null && up[0].intent.getComponent().getClassName().startsWith("com.unionpay"));
		Activity unionpay = open(up[0].intent);
		shadowOf(pay).receiveResult(up[0].intent, shadowOf(unionpay).getResultCode(), shadowOf(unionpay).getResultIntent());
		// Returning the UnionPay screen's own result produces the cancellation dialog.
		assertEquals("用户取消了支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// PayPlugin.last is cleared first, so the wait below sees only this tap's call.
		PayPlugin.last = null;
		pay.findViewById(R.id.pay_wei_xin).performClick();
		until(() -> PayPlugin.last != null);
		assertFalse(pay.isFinishing());

		// UnionPay's paid answer leads to the result screen with no order
		shadowOf(pay).receiveResult(up[0].intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
		// Pressing the dialog's negative button starts the result screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("支付成功", text(open(Screens.nextStarted(pay)), R.id.pay_finsh));

		// Answering "9000" makes the Alipay tap end in the success toast. The answer is set back
		// to "6001" in finally, so later tests keep the failing answer.
		PayTask.answer("9000");
		try {
			assertEquals("支付成功", toastAfter(() -> pay.findViewById(R.id.pay_zhi_fb).performClick()));
		} finally {
			PayTask.answer("6001");
		}
		Intent result = started(pay);
		// This time the result screen receives the order number under the "orderid" extra.
		assertEquals(orderID, result.getStringExtra("orderid"));
		PayResultActivity done = open(result);
		assertEquals("支付成功\n订单号：" + orderID, text(done, R.id.pay_finsh));
		done.findViewById(R.id.pay_result_back_to_main).performClick();
		// The back button returns to the main screen.
		assertEquals(MainActivity.class.getName(), started(done).getComponent().getClassName());
	}
}
