/*
 * Robolectric tests of the Dz tab, with one mode for bus lines and one for school lines, run
 * against a backend started once for the class. Places come from a map or school picker, then a
 * search opens a result screen that lists opened lines and lines not yet opened with their sign-up
 * counts. From a row the tests reach the map page, then the time and stop page, then the order
 * page with its day calendar and coupons, then payment; a separate screen requests a new line. The
 * helpers chain in that order (search, tapRow, timePage, orderPage, send), each opening what the
 * previous tap started and polling with until for the backend. Sign-ups and unpaid orders are kept
 * per user in the backend, so most tests log in as a user no other test has used.
 */
package com.example.newjowinway;

import static com.example.newjowinway.Screens.chooseFirst;
import static com.example.newjowinway.Screens.nextStarted;
import static com.example.newjowinway.Screens.open;
import static com.example.newjowinway.Screens.tab;
import static com.example.newjowinway.Screens.text;
import static com.example.newjowinway.Screens.toast;
import static com.example.newjowinway.Screens.toastAfter;
import static com.example.newjowinway.Screens.texts;
import static com.example.newjowinway.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class DzTest {
	/**
	 * Started once for the class; the load-failure test stops it and starts it again in a finally.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/** Taps a place field of the Dz tab of main, types the keyword in the picker it opens and takes the first row. */
	private static void pick(MainActivity main, int field, String keyword) throws Exception {
		// The tab's activity holds the fields, while the pickers count as started by main, its
		// parent, so both are passed on.
		pick(tab(main), main, field, keyword);
	}

	/**
	 * Taps a place field of a screen, types the keyword in the map or school picker that opener starts for it, takes
	 * the first row and hands the pick back.
	 */
	private static void pick(Activity screen, Activity opener, int field, String keyword) throws Exception {
		screen.findViewById(field).performClick();
		// The picker is started for a result; clearing the plain started list afterwards means a
		// later nextStarted sees only what later taps start.
		ShadowActivity.IntentForResult request = shadowOf(opener).getNextStartedActivityForResult();
		shadowOf(opener).clearNextStartedActivities();
		Activity picker = open(request.intent);
		// The opened picker decides the ids: a map picker has its own list and text field, any
		// other picker the school ones.
		boolean map = picker instanceof GetMapActivity;
		ListView list = (ListView) picker.findViewById(map ? R.id.geofence_list : R.id.school_list);
		((EditText) picker.findViewById(map ? R.id.et_get_in : R.id.school_edittext)).setText(keyword);
		// Typing the keyword sets off the search; the first row is taken only once the answer has
		// filled the list.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		// The result goes to opener, which started the picker; Robolectric does not deliver it by
		// itself.
		shadowOf(opener).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Searches from the Dz tab (gj or xc) between two places and opens the result screen. */
	private static DzResultActivity search(boolean school, String start, String end) throws Exception {
		MainActivity main = Screens.mainWithTab(R.id.main_tab_button1);
		// School mode has to be chosen before the places, since the end picker it opens is the
		// school picker.
		if (school)
			tab(main).findViewById(R.id.dz_tab_dzxc).performClick();
		// With no places the search lists all lines, as the second half of the search test shows.
		if (start != null) {
			pick(main, R.id.dz_start, start);
			pick(main, R.id.dz_end, end);
		}
		tab(main).findViewById(R.id.main_dzfw_checkLine).performClick();
		return open(nextStarted(tab(main)));
	}

	private static String rows(Activity a, int list) throws Exception {
		// Rows are built through the adapter, not read from the list's children, so rows not yet
		// laid out count too. Each row's texts end with a newline, and an empty adapter gives "".
		ListView lv = (ListView) a.findViewById(list);
		until(() -> lv.getAdapter() != null);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(texts(lv.getAdapter().getView(i, null, lv))).append("\n");
		return sb.toString();
	}

	@Test
	public void placesComeFromTheMapAndTheSchoolPickers() throws Exception {
		MainActivity main = Screens.mainWithTab(R.id.main_tab_button1);
		pick(main, R.id.dz_start, "李村");
		assertEquals("李村", text(tab(main), R.id.dz_start));
		tab(main).findViewById(R.id.main_dzfw_checkLine).performClick();
		// With a start but no end, the search does not open and only this toast shows.
		assertEquals("请选择终点", ShadowToast.getTextOfLatestToast());
		tab(main).findViewById(R.id.dz_tab_dzxc).performClick();
		pick(main, R.id.dz_end, "二中");
		assertEquals("青岛第二中学", text(tab(main), R.id.dz_end));
		// back out of the school picker: the school stays
		tab(main).findViewById(R.id.dz_end).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		Activity picker = open(request.intent);
		picker.onBackPressed();
		shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("青岛第二中学", text(tab(main), R.id.dz_end));
		// The delete button clears the start, so the search again stops at the first missing
		// field.
		tab(main).findViewById(R.id.main_dz_start_delet).performClick();
		tab(main).findViewById(R.id.main_dzfw_checkLine).performClick();
		assertEquals("请选择起点", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchFindsTheLinesNearTwoPlacesOrAllLines() throws Exception {
		DzResultActivity near = search(false, "李村", "五四广场");
		// Only the line near both places is found, and no not-opened line is near them.
		assertEquals("李村 | → | 五四广场 | ￥8 | \n", rows(near, R.id.dz_result_listview_already));
		assertEquals("", rows(near, R.id.dz_result_listview_no));
		DzResultActivity all = search(false, null, null);
		assertEquals("李村 | → | 五四广场 | ￥8 | \n青岛北站 | → | 台东 | ￥6 | \n", rows(all, R.id.dz_result_listview_already));
		// Sign-up counts are matched with \d+, as the sign-up test raises them.
		assertTrue(rows(all, R.id.dz_result_listview_no).matches("城阳 \\| → \\| 青岛火车站 \\| \\d+人报名开通 \\| \n"
				+ "崂山区政府 \\| → \\| 台东 \\| \\d+人报名开通 \\| \n"));
		DzResultActivity school = search(true, "台东", "五十八中");
		assertTrue(rows(school, R.id.dz_result_listview_no).matches("台东—五十八中 \\| 台东 \\| → \\| 青岛第五十八中学 \\| \\d+人报名开通 \\| \n"));
		DzResultActivity schools = search(true, null, null);
		assertEquals("李村—二中 | 李村 | → | 青岛第二中学 | ￥15 | \n", rows(schools, R.id.dz_result_listview_already));
	}

	private static String cells(GridView grid) {
		StringBuilder sb = new StringBuilder();
		// Cells are built through the adapter, like rows, but joined without newlines.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			sb.append(texts(grid.getAdapter().getView(i, null, grid)));
		return sb.toString();
	}

	/** Taps a row of a result list (the user logged in as a fresh user) and opens what it starts. */
	private static <T extends Activity> T tapRow(DzResultActivity result, int list, int row) throws Exception {
		ListView lv = (ListView) result.findViewById(list);
		// Called only to wait for the list's adapter; its text is not used.
		rows(result, list);
		lv.performItemClick(null, row, 0);
		return open(nextStarted(result));
	}

	/**
	 * Raised before use and never reset, so each freshUser in a class run gets its own number: the
	 * first ends in 0001, the next in 0002; %04d keeps four digits up to 9999.
	 */
	private static int phone = 0;

	private static void freshUser() {
		Screens.login("1395005" + String.format("%04d", ++phone));
	}

	@Test
	public void aLineOnTheMapShowsItsStopsPriceTimesAndRoute() throws Exception {
		freshUser();
		DzMapPlaceActivity map = tapRow(search(false, "李村", "五四广场"), R.id.dz_result_listview_already, 0);
		GridView grid = (GridView) map.findViewById(R.id.dz_t_p_gv_time);
		until(() -> grid.getAdapter() != null);
		// The stop panel: start place, its distance, the line's stops, the distance, then the
		// destination.
		assertEquals("李村（出发地） | 0m | 李村 | 五四广场 | 0m | 五四广场（目的地） | ",
				texts(map.findViewById(R.id.pen_linearlayout)));
		assertEquals("每日单程：￥8", text(map, R.id.dz_map_place_tv_place));
		// Three times, then a fourth cell that opens every time in a dialog, as the departure test
		// shows.
		assertEquals("07:10 | 07:30 | 07:50 | 更多时间 | ", cells(grid));
		com.amap.api.maps.AMap amap = ((com.amap.api.maps.MapView) map.findViewById(R.id.dz_map_place_map_way)).getMap();
		// The route is drawn after the page opens, so the wait is for its first polyline.
		until(() -> !amap.getPolylines().isEmpty());
		map.findViewById(R.id.dz_map_place_sure).performClick();
		// The line id joined with the first time, 07:10.
		assertEquals("DZ001-0710", nextStarted(map).getStringExtra("l_id"));

		DzMapPlaceActivity stops = tapRow(search(false, null, null), R.id.dz_result_listview_no, 0);
		// A line not yet opened shows its price with "约 ".
		assertEquals("每日单程：约 ￥10", text(stops, R.id.dz_map_place_tv_place));
		com.amap.api.maps.AMap route = ((com.amap.api.maps.MapView) stops.findViewById(R.id.dz_map_place_map_way)).getMap();
		until(() -> !route.getPolylines().isEmpty());
		assertEquals("城阳 | \n青岛北站 | \n青岛火车站 | \n", rows(stops, R.id.pen_listview));
		// a searched line not yet opened: its route once, through the two stops
		DzMapPlaceActivity near = tapRow(search(false, "城阳", "青岛火车站"), R.id.dz_result_listview_no, 0);
		ListView places = (ListView) near.findViewById(R.id.pen_listview);
		until(() -> places.getAdapter().getCount() == 3);
		com.amap.api.maps.AMap once = ((com.amap.api.maps.MapView) near.findViewById(R.id.dz_map_place_map_way)).getMap();
		// Checked only after all three places have loaded: one polyline of four points, so loading
		// the places does not draw the route a second time.
		assertEquals(1, once.getPolylines().size());
		assertEquals(4, once.getPolylines().get(0).getPoints().size());
		// a school line not yet opened, without places: its stops to the school
		DzMapPlaceActivity school = tapRow(search(true, null, null), R.id.dz_result_listview_no, 0);
		// A school line not yet opened, reached from the list of all school lines.
		assertEquals("每日单程：￥12", text(school, R.id.dz_map_place_tv_place));
		com.amap.api.maps.AMap toSchool = ((com.amap.api.maps.MapView) school.findViewById(R.id.dz_map_place_map_way)).getMap();
		until(() -> !toSchool.getPolylines().isEmpty());
		assertEquals("台东 | \n浮山后 | \n青岛第五十八中学 | \n", rows(school, R.id.pen_listview));
	}

	/** The sign-up count a not-opened line shows in the list of all lines. */
	private static String signups(DzResultActivity all, int row) throws Exception {
		// Takes the row's line and keeps the number before "人报名开通", e.g. "城阳 | → | 青岛火车站 | 12人报名开通
		// | " gives "12".
		return rows(all, R.id.dz_result_listview_no).split("\n")[row].replaceAll(".*\\| (\\d+)人报名开通.*", "$1");
	}

	@Test
	public void signingUpForALineNotYetOpened() throws Exception {
		freshUser();
		DzResultActivity all = search(false, null, null);
		int before = Integer.parseInt(signups(all, 0));
		DzMapPlaceActivity map = tapRow(all, R.id.dz_result_listview_no, 0);
		map.findViewById(R.id.dz_map_place_sure).performClick();
		// First sign-up succeeds; the second tap by the same user is refused, and the count goes
		// up by one only.
		toast("报名成功，后期将有短信提示");
		map.findViewById(R.id.dz_map_place_sure).performClick();
		toast("您已报过名,可在个人中心我的定制校车中查看");
		assertEquals(before + 1, Integer.parseInt(signups(search(false, null, null), 0)));
		// a line whose sign-ups opened it goes on to its times and stops
		DzMapPlaceActivity opened = tapRow(search(false, null, null), R.id.dz_result_listview_no, 1);
		opened.findViewById(R.id.dz_map_place_sure).performClick();
		Intent time = nextStarted(opened);
		assertEquals(DzTimeAndPlaceActivity.class.getName(), time.getComponent().getClassName());
		assertEquals("DZ004", time.getStringExtra("id"));
		// a school line, and logged out
		DzMapPlaceActivity school = tapRow(search(true, "台东", "五十八中"), R.id.dz_result_listview_no, 0);
		// Cleared so the toast awaited below is the one this tap shows.
		ShadowToast.reset();
		school.findViewById(R.id.dz_map_place_sure).performClick();
		toast("报名成功，后期将有短信提示");
		DzMapPlaceActivity schoolOpened = tapRow(search(true, null, null), R.id.dz_result_listview_no, 1);
		schoolOpened.findViewById(R.id.dz_map_place_sure).performClick();
		Intent schoolTime = nextStarted(schoolOpened);
		assertEquals(XcDzTimeAndPlaceActivity.class.getName() + " XC003 青岛第二中学", schoolTime.getComponent().getClassName()
				+ " " + schoolTime.getStringExtra("id") + " " + schoolTime.getStringExtra("school_name"));
		// Setting the login state to "0" logs the user out, so the sign-up tap goes to the login
		// screen.
		new com.example.utils.Myshared(school).saveData(com.example.utils.Myshared.ISLOGINSTATE, "0");
		school.findViewById(R.id.dz_map_place_sure).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(school).getComponent().getClassName());
	}

	/** The time cells of a place list's rows. */
	private static String stopTimes(Activity a, int list) throws Exception {
		ListView lv = (ListView) a.findViewById(list);
		until(() -> lv.getAdapter() != null);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.item_d_place_tv_time))
					.getText()).append(";");
		return sb.toString();
	}

	/** The time page of the first opened line (customized or school) in the list of all lines. */
	private static <T extends Activity> T timePage(boolean school) throws Exception {
		// The first opened line; its row starts the time page directly, not the map page.
		return tapRow(search(school, null, null), R.id.dz_result_listview_already, 0);
	}

	@Test
	public void departureTimesAndStops() throws Exception {
		freshUser();
		DzTimeAndPlaceActivity page = timePage(false);
		GridView grid = (GridView) page.findViewById(R.id.dz_t_p_gv_time);
		assertEquals(";07:30;", stopTimes(page, R.id.dz_t_p_lv_start));
		assertEquals("07:45;07:55;", stopTimes(page, R.id.dz_t_p_lv_end));
		assertEquals("07:10 | 07:30 | 07:50 | 更多时间 | ", cells(grid));
		// Position 3 is the last cell, the one that opens every time in a dialog.
		grid.performItemClick(null, 3, 0);
		android.app.Dialog more = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		GridView all = (GridView) more.findViewById(R.id.dialog_time_choose_grid);
		assertEquals("07:10 | 07:30 | 07:50 | 08:10 | 08:30 | ", cells(all));
		// Position 4 is 08:30; picking it closes the dialog and moves the start stop's time from
		// 07:30 to 08:50.
		all.performItemClick(null, 4, 0);
		assertTrue(!more.isShowing());
		assertEquals(";08:50;", stopTimes(page, R.id.dz_t_p_lv_start));
		((ListView) page.findViewById(R.id.dz_t_p_lv_end)).performItemClick(null, 1, 0);
		page.findViewById(R.id.dz_t_p_tv_sure).performClick();
		Intent order = nextStarted(page);
		// The order intent carries the line id joined with the picked time, the two stop ids and
		// the line's two end names.
		assertEquals("DZ001-0830 S101 S104 李村 青岛大学", order.getStringExtra("l_id") + " " + order.getStringExtra("vsid1")
				+ " " + order.getStringExtra("vsid2") + " " + order.getStringExtra("lineStart") + " "
				+ order.getStringExtra("lineEnd"));

		XcDzTimeAndPlaceActivity school = timePage(true);
		assertEquals(";07:00;", stopTimes(school, R.id.dz_t_p_lv_start));
		assertEquals("07:10;", stopTimes(school, R.id.dz_t_p_lv_end));
		((GridView) school.findViewById(R.id.dz_t_p_gv_time)).performItemClick(null, 1, 0);
		school.findViewById(R.id.dz_t_p_tv_sure).performClick();
		Intent schoolOrder = nextStarted(school);
		// The school order carries the time without a colon and the price as a float.
		assertEquals("XC001-02 X101 0700 300.0", schoolOrder.getStringExtra("L_id") + " "
				+ schoolOrder.getStringExtra("vsid") + " " + schoolOrder.getStringExtra("selTime") + " "
				+ schoolOrder.getFloatExtra("price", 0));
	}

	/** The order page of a line's first time, its first stops, through the time page. */
	private static DzOrderFillActivity orderPage(Activity timePage) throws Exception {
		// Waiting for the stops first means the sure tap is handled, not dropped while the page
		// loads.
		until(() -> ((ListView) timePage.findViewById(R.id.dz_t_p_lv_start)).getAdapter() != null);
		timePage.findViewById(R.id.dz_t_p_tv_sure).performClick();
		DzOrderFillActivity fill = open(nextStarted(timePage));
		// The pager's page with id 500 is the calendar page the order form shows first; tapDay
		// starts there.
		until(() -> ((GridView) fill.findViewById(R.id.dz_order_fill_viewpager).findViewById(500)) != null);
		return fill;
	}

	/** Sends the order and waits for the answer: the payment screen, or null after a toast. */
	private static PayActivity send(Activity fill, int send) throws Exception {
		// Toasts and started intents are cleared first, so the wait below sees only what this send
		// causes. The answer is null when a toast came first, and the caller then reads the toast.
		ShadowToast.reset();
		shadowOf(fill).clearNextStartedActivities();
		fill.findViewById(send).performClick();
		Intent[] next = new Intent[1];
		// Whichever comes first ends the wait: the payment screen started, or any toast.
		until(() -> (next[0] = shadowOf(fill).getNextStartedActivity()) != null || ShadowToast.shownToastCount() > 0);
		return next[0] == null ? null : open(next[0]);
	}

	@Test
	public void orderingAMonthlyPassGoesOnToPayment() throws Exception {
		freshUser();
		DzOrderFillActivity fill = orderPage(timePage(false));
		// The notice box toggles: this first tap checks it so the missing days are the first thing
		// refused; the next tap unchecks it again.
		fill.findViewById(R.id.dz_order_fill_check_xuzhi).performClick();
		assertEquals(null, send(fill, R.id.dz_order_fill_tv_send));
		assertEquals("请先选择购买的天数", ShadowToast.getTextOfLatestToast());
		fill.findViewById(R.id.dz_order_fill_check_xuzhi).performClick();
		fill.findViewById(R.id.dong_dz_order_fill_rb_bao).performClick();
		// The monthly pass, once chosen, sets the whole price: 280.
		assertEquals("280", text(fill, R.id.dong_dz_order_fill_tv_order_all_price));
		assertEquals(null, send(fill, R.id.dz_order_fill_tv_send));
		assertEquals("请阅读并同意《定制公交购票须知》", ShadowToast.getTextOfLatestToast());
		fill.findViewById(R.id.dz_order_fill_check_xuzhi).performClick();
		PayActivity pay = send(fill, R.id.dz_order_fill_tv_send);
		// The working-day count comes from the pass's own date text, so the payment text is
		// checked against it.
		String days = text(fill, R.id.dz_order_fill_bao_date).replaceAll(".*当月(\\d+)个工作日.*", "$1");
		assertEquals("预定从李村 至 青岛大学共计： " + days + "天，费用共计：280元。", text(pay, R.id.order_detial));
		// the backend keeps one unpaid order a user
		assertEquals(null, send(fill, R.id.dz_order_fill_tv_send));
		assertEquals("您有未付款的订单", ShadowToast.getTextOfLatestToast());
	}

	/** Taps the first day of the calendar shown whose working state is the one asked for. */
	private static void tapDay(DzOrderFillActivity fill, boolean working) throws Exception {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) fill
				.findViewById(R.id.dz_order_fill_viewpager);
		// Tries the pager's pages 500 and 501 in turn, waiting for each page's grid to be built
		// after the page is selected.
		for (int page = 500; page < 502; page++) {
			pager.setCurrentItem(page);
			final int shown = page;
			until(() -> pager.findViewById(shown) != null);
			GridView grid = (GridView) pager.findViewById(page);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				com.example.model.DateInfo d = (com.example.model.DateInfo) grid.getAdapter().getItem(i);
				// Only days of the shown month count; the first whose working flag matches is
				// tapped, and the helper returns at once.
				if (d.isThisMonth() && d.isWork() == working) {
					grid.performItemClick(null, i, 0);
					return;
				}
			}
		}
		// Reached when neither page holds such a day.
		throw new AssertionError("no such day");
	}

	@Test
	public void dailyPriceCountsThePickedDaysAndTheReturnTrip() throws Exception {
		freshUser();
		DzOrderFillActivity fill = orderPage(timePage(false));
		fill.findViewById(R.id.dong_dz_order_fill_rb_dan).performClick();
		// The daily price stays 0.0 until a day is picked.
		assertEquals("0.0", text(fill, R.id.dong_dz_order_fill_tv_order_all_price));
		tapDay(fill, false);
		// A day off is refused with a toast and adds nothing.
		assertEquals("今天不发车！", ShadowToast.getTextOfLatestToast());
		tapDay(fill, true);
		// One working day at 15 per day.
		assertEquals("15.0", text(fill, R.id.dong_dz_order_fill_tv_order_all_price));
		// the picked day's cell, reused for a day of another month, loses the picked look
		android.support.v4.view.ViewPager pager = fill.findViewById(R.id.dz_order_fill_viewpager);
		GridView days = (GridView) pager.findViewById(pager.getCurrentItem());
		int picked = 0, other = 0;
		for (int i = 0; i < days.getAdapter().getCount(); i++) {
			com.example.model.DateInfo d = (com.example.model.DateInfo) days.getAdapter().getItem(i);
			if (fill.mylist.contains(d))
				picked = i;
			else if (!d.isThisMonth())
				other = i;
		}
		// The picked day's cell is passed as convertView for an other-month day, so the adapter
		// has to reset the picked background.
		android.view.View cell = days.getAdapter().getView(other, days.getAdapter().getView(picked, null, days), days);
		assertTrue(cell.findViewById(R.id.item_date).getBackground() instanceof android.graphics.drawable.ColorDrawable);
		fill.findViewById(R.id.dong_dz_order_fill_cb_is_get_back).performClick();
		// Checking the return-trip box changes the price of the same one day from 15.0 to 8.0, and
		// payment then asks 8.
		assertEquals("8.0", text(fill, R.id.dong_dz_order_fill_tv_order_all_price));
		fill.findViewById(R.id.dz_order_fill_check_xuzhi).performClick();
		PayActivity pay = send(fill, R.id.dz_order_fill_tv_send);
		assertEquals("预定从李村 至 青岛大学共计： 1天，费用共计：8元。", text(pay, R.id.order_detial));
	}

	@Test
	public void runsWithoutSeatsAndLinesWithoutRunsAreRefused() throws Exception {
		freshUser();
		DzTimeAndPlaceActivity page = timePage(false);
		// The stops must be in before the dialog's time pick, or orderPage would wait on a page
		// still loading.
		until(() -> ((ListView) page.findViewById(R.id.dz_t_p_lv_start)).getAdapter() != null);
		((GridView) page.findViewById(R.id.dz_t_p_gv_time)).performItemClick(null, 3, 0);
		((GridView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_time_choose_grid))
				.performItemClick(null, 4, 0);
		DzOrderFillActivity full = orderPage(page);
		full.findViewById(R.id.dong_dz_order_fill_rb_bao).performClick();
		full.findViewById(R.id.dz_order_fill_check_xuzhi).performClick();
		assertEquals(null, send(full, R.id.dz_order_fill_tv_send));
		// The 08:30 run picked through the dialog is full, so the monthly order is refused.
		assertEquals("剩座不足", ShadowToast.getTextOfLatestToast());
		// a monthly-only line whose return run is full, reached by signing up
		DzMapPlaceActivity map = tapRow(search(false, null, null), R.id.dz_result_listview_no, 1);
		map.findViewById(R.id.dz_map_place_sure).performClick();
		DzOrderFillActivity monthly = orderPage(open(nextStarted(map)));
		// A line that sells only monthly passes hides the daily choice.
		assertEquals(android.view.View.GONE, monthly.findViewById(R.id.dong_dz_order_fill_rb_dan).getVisibility());
		monthly.findViewById(R.id.dong_dz_order_fill_rb_bao).performClick();
		assertEquals("240", text(monthly, R.id.dong_dz_order_fill_tv_order_all_price));
		monthly.findViewById(R.id.dz_order_fill_check_xuzhi).performClick();
		assertEquals(null, send(monthly, R.id.dz_order_fill_tv_send));
		// The outbound run has seats but the return run is full, so the refusal names the return
		// run.
		assertEquals("返程车次剩座不足", ShadowToast.getTextOfLatestToast());
		// an opened line with no runs
		DzResultActivity all = search(false, null, null);
		// Called only to wait for the list; row 1 below is the opened line with no runs.
		rows(all, R.id.dz_result_listview_already);
		((ListView) all.findViewById(R.id.dz_result_listview_already)).performItemClick(null, 1, 0);
		Activity none = open(nextStarted(all));
		// The page closes itself once it learns the line has no runs.
		until(() -> none.isFinishing());
		assertEquals("对不起，你选择的线路未排班次！", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the launch screen from the result screen, fills it and sends it; the toast it shows. */
	private static String launch(boolean school, String start, String end) throws Exception {
		// The launch screen is opened from the result screen of all lines in the chosen mode.
		DzResultActivity result = search(school, null, null);
		result.findViewById(R.id.include2).performClick();
		LaunchCustom launch = open(nextStarted(result));
		if (start != null) {
			pick(launch, launch, R.id.launch_custon_start, start);
			pick(launch, launch, R.id.launch_custon_end, end);
			launch.findViewById(R.id.launch_custon_time).performClick();
			// The time picker is the latest dialog; 7:05 is set and confirmed, and the field shows
			// it zero-padded.
			android.app.TimePickerDialog time = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog
					.getLatestDialog();
			time.updateTime(7, 5);
			time.getButton(android.app.Dialog.BUTTON_POSITIVE).performClick();
			assertEquals("07:05", text(launch, R.id.launch_custon_time));
		}
		// Read before sending, so the price the screen showed is what is returned.
		String price = text(launch, R.id.launch_custon_price);
		String toast = toastAfter(launch.findViewById(R.id.launch_custon_sure)::performClick);
		// E.g. "约19.0元 已成功发起一条定制线路 (closed)". With no places the price is empty, so the answer
		// starts with a space.
		return price + " " + toast + (launch.isFinishing() ? " (closed)" : "");
	}

	@Test
	public void requestingACustomLine() throws Exception {
		freshUser();
		// A new place pair starts a line, a pair an opened line already serves points to signing
		// up, and an empty form is refused and stays open.
		assertEquals("约19.0元 已成功发起一条定制线路 (closed)", launch(false, "黄岛", "五四广场"));
		assertEquals("约11.0元 已有线路，可直接报名 (closed)", launch(false, "李村", "五四广场"));
		assertEquals(" 请完善需求信息", launch(false, null, null));
		assertEquals("约20元/天 已成功发起一条定制线路 (closed)", launch(true, "台东", "二中"));
		// The same school request from the same user is refused the second time.
		assertEquals("约20元/天 您已发起过这条线路，请重新选择 (closed)", launch(true, "台东", "二中"));
	}

	/** Picks the coupon or card on the given row of the list that the order page's discount field opens. */
	private static void pickDiscount(Activity fill, int row) throws Exception {
		// The two order pages use different ids for their discount field.
		fill.findViewById(fill instanceof DzOrderFillActivity ? R.id.dzgj_hbyh : R.id.xcdzgj_hbyh).performClick();
		ShadowActivity.IntentForResult request = shadowOf(fill).getNextStartedActivityForResult();
		TicketOrderYouhui coupons = open(request.intent);
		ListView list = (ListView) coupons.findViewById(R.id.youhui);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The picked row is handed back to the order page as the picker's result, as Robolectric
		// does not deliver it.
		list.performItemClick(null, row, 0);
		shadowOf(fill).receiveResult(request.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
	}

	@Test
	public void aCouponComesOffTheOrderAndTheNoticeOpens() throws Exception {
		Screens.login("13800000000");
		DzOrderFillActivity fill = orderPage(timePage(false));
		fill.findViewById(R.id.dz_order_fill_lkxz).performClick();
		Intent notice = nextStarted(fill);
		// The notice link opens the notices screen with icon 2.
		assertEquals(AllXzActivity.class.getName() + " 2", notice.getComponent().getClassName() + " "
				+ notice.getIntExtra("icon", 0));
		fill.findViewById(R.id.dzgj_hbyh).performClick();
		// A discount cannot be picked before any day.
		assertEquals("请先选择购买的天数", ShadowToast.getTextOfLatestToast());
		fill.findViewById(R.id.dong_dz_order_fill_rb_dan).performClick();
		tapDay(fill, true);
		pickDiscount(fill, 1); // 惠工卡 0.8
		// Three taps on the first working day leave one day picked, as payment below counts 1 day:
		// 15 × 0.8 = 12, so 3.0 off.
		tapDay(fill, true);
		tapDay(fill, true);
		assertEquals("8.0折 -3.0", text(fill, R.id.dzgj_youhui) + " " + text(fill, R.id.yao_dz_order_fill_tv_youhui));
		pickDiscount(fill, 0);
		// Picking the ¥5 coupon replaces the card: 15 − 5 = 10, which payment asks.
		assertEquals("¥5", text(fill, R.id.dzgj_youhui));
		fill.findViewById(R.id.dz_order_fill_check_xuzhi).performClick();
		PayActivity pay = send(fill, R.id.dz_order_fill_tv_send);
		assertEquals("预定从李村 至 青岛大学共计： 1天，费用共计：10元。", text(pay, R.id.order_detial));
	}

	/** The school order page that the map page of an opened school line goes on to, once its times have come. */
	private static DzSchoolBusOrderFillActivity schoolOrder(DzMapPlaceActivity map) throws Exception {
		Intent[] next = new Intent[1];
		// Each poll taps again: until the school line's times have come, the tap starts nothing.
		until(() -> {
			map.findViewById(R.id.dz_map_place_sure).performClick();
			return (next[0] = shadowOf(map).getNextStartedActivity()) != null;
		});
		return open(next[0]);
	}

	@Test
	public void aCouponTakenBackOrReplacedIsNotSent() throws Exception {
		// A user other than the one the other coupon and school tests use, so their unpaid orders
		// do not block this one.
		Screens.login("13800000001");
		DzOrderFillActivity fill = orderPage(timePage(false));
		fill.findViewById(R.id.dong_dz_order_fill_rb_dan).performClick();
		tapDay(fill, true);
		pickDiscount(fill, 0);
		assertEquals("¥5", text(fill, R.id.dzgj_youhui));
		fill.findViewById(R.id.dong_dz_order_fill_rb_bao).performClick();
		// Switching to the monthly pass drops the coupon, and payment asks the full 280.
		assertEquals("", text(fill, R.id.dzgj_youhui));
		fill.findViewById(R.id.dz_order_fill_check_xuzhi).performClick();
		assertTrue(text(send(fill, R.id.dz_order_fill_tv_send), R.id.order_detial).endsWith("费用共计：280元。"));

		DzSchoolBusOrderFillActivity school = schoolOrder(
				tapRow(search(true, "李村", "二中"), R.id.dz_result_listview_already, 0));
		school.findViewById(R.id.dzschoolorder_xsxx).performClick();
		chooseFirst(school);
		pickDiscount(school, 0);
		// Picking the same coupon twice takes it off once, giving 230.0.
		pickDiscount(school, 0);
		assertEquals("230.0", text(school, R.id.xc_order_yf_price));
		pickDiscount(school, 1);
		// The 8.0折 card replaces the coupon: 250 × 0.8 = 200, where 250 is 300 less the student's
		// 50 shown in the school order test.
		assertEquals("8.0折 200.0", text(school, R.id.xcdzgj_youhui) + " " + text(school, R.id.xc_order_yf_price));
		school.findViewById(R.id.xc_order_lkxz_checkbox).performClick();
		PayActivity pay = send(school, R.id.dz_sb_order_fill_tv_send);
		assertEquals("预定2026年秋季学期定制校车，费用共计：200元。", text(pay, R.id.order_detial));
	}

	@Test
	public void pagesWhoseLoadFailsSayItAndClose() throws Exception {
		freshUser();
		DzResultActivity all = search(false, null, null);
		// Opened while the backend is up, so only its order page loads after the stop.
		DzTimeAndPlaceActivity loaded = tapRow(all, R.id.dz_result_listview_already, 0);
		until(() -> ((ListView) loaded.findViewById(R.id.dz_t_p_lv_start)).getAdapter() != null);
		DzResultActivity schools = search(true, null, null);
		rows(schools, R.id.dz_result_listview_already);
		// With the backend stopped, each page below fails its load; the finally starts it again
		// for the other tests.
		Backend.stop();
		try {
			for (DzResultActivity result : new DzResultActivity[] { all, schools }) {
				ShadowToast.reset();
				((ListView) result.findViewById(R.id.dz_result_listview_already)).performItemClick(null, 0, 0);
				Activity times = open(nextStarted(result));
				// Each time page closes itself after showing the load failure.
				until(() -> times.isFinishing());
				assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
			}
			loaded.findViewById(R.id.dz_t_p_tv_sure).performClick();
			Activity fill = open(nextStarted(loaded));
			until(() -> fill.isFinishing());
			// The order page closes too, and leaves no loading dialog showing.
			assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		} finally {
			Backend.start();
		}
	}

	@Test
	public void orderingASchoolBusForAStudent() throws Exception {
		Screens.login("13800000000");
		DzMapPlaceActivity map = tapRow(search(true, "李村", "二中"), R.id.dz_result_listview_already, 0);
		assertEquals("每日单程：￥15", text(map, R.id.dz_map_place_tv_place));
		DzSchoolBusOrderFillActivity fill = schoolOrder(map);
		assertEquals("李村 | 青岛第二中学 | 07 : 00 | 2026年秋季学期 | ¥ 300.0", text(fill, R.id.dzschoolorder_start) + " | "
				+ text(fill, R.id.dzschoolorder_des) + " | " + text(fill, R.id.dzschoolorder_time) + " | "
				+ text(fill, R.id.dzschoolorder_xq) + " | " + text(fill, R.id.dz_sb_order_fill_tv_1));
		fill.findViewById(R.id.xc_order_lkxz_checkbox).performClick();
		assertEquals(null, send(fill, R.id.dz_sb_order_fill_tv_send));
		// The student must be chosen before the order is sent.
		assertEquals("请选择学生信息", ShadowToast.getTextOfLatestToast());
		fill.findViewById(R.id.dzschoolorder_xsxx).performClick();
		chooseFirst(fill);
		// The student brings ¥50 off: 300 − 50 = 250, which payment asks.
		assertEquals("张小明(男) | ¥ 50.0 | 250.0", text(fill, R.id.xc_order_s_info) + " | " + text(fill, R.id.xc_order_jy)
				+ " | " + text(fill, R.id.xc_order_yf_price));
		PayActivity pay = send(fill, R.id.dz_sb_order_fill_tv_send);
		assertEquals("预定2026年秋季学期定制校车，费用共计：250元。", text(pay, R.id.order_detial));
		assertEquals(null, send(fill, R.id.dz_sb_order_fill_tv_send));
		// A second send while that order is unpaid is refused.
		assertEquals("有未付款订单", ShadowToast.getTextOfLatestToast());
	}
}
