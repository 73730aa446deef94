/*
 * Robolectric tests drive the Cjkc tab of the main screen against a backend started once for the
 * class. They cover picking start and end stations in a grid dialog and choosing a date in the
 * calendar activity. From there a test takes either the shared-ride path (booking screen, order
 * form, payment) or the whole-car path. The helpers chain in a fixed order: route, calendar,
 * choice, book, order. Each builds the next activity from the intent the previous one started and
 * polls with until for the backend's asynchronous answers. Seat counts live in the backend across
 * tests, so the seat test reads what is left before booking.
 */
package com.example.newjowinway;

import static com.example.newjowinway.Screens.chooseFirst;
import static com.example.newjowinway.Screens.tab;
import static com.example.newjowinway.Screens.text;
import static com.example.newjowinway.Screens.toast;
import static com.example.newjowinway.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;

import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.squareup.timessquare.CalendarPickerView;

@RunWith(RobolectricTestRunner.class)
public class CjkcTest {
	/**
	 * Starts the backend the screens talk to once for the whole class, so bookings made by one
	 * test remain in its data for the tests after it.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/** Taps a station field and picks the named station in the grid dialog that opens; answers the names the grid shows. */
	private static String pick(Activity tab, int field, String name) throws Exception {
		// Kept so the wait below can tell the dialog this tap opens from one left over from an
		// earlier pick; without it the wait could end at once on a stale dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		tab.findViewById(field).performClick();
		until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		AdapterView<?> grid = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_time_choose_grid);
		// Screens.texts joins texts with " | " and ends with one, so a cell holding only the
		// station reads "青岛市区 | ". Every matching cell is clicked; if none matches, nothing is
		// picked and the grid's texts are still answered.
		for (int i = 0; i < grid.getChildCount(); i++)
			if (Screens.texts(grid.getChildAt(i)).equals(name + " | "))
				grid.performItemClick(grid.getChildAt(i), i, i);
		return Screens.texts(grid);
	}

	/** The Cjkc tab of the main screen with the start and end picked. */
	private static MainActivity route(String start, String end) throws Exception {
		// The second tab button selects the Cjkc tab, and tab(main) gives the activity inside it
		// that holds the station and date fields.
		MainActivity main = Screens.mainWithTab(R.id.main_tab_button2);
		Activity tab = tab(main);
		pick(tab, R.id.cjkc_start, start);
		// The end must come after the start: the first test shows that tapping the end field first
		// only shows a toast, and picking a new start clears the end.
		pick(tab, R.id.cjkc_end, end);
		return main;
	}

	/** Opens the date field's calendar from the tab, waits for the bookable range and hands back what it answers. */
	private static void calendar(MainActivity main, int daysAhead) throws Exception {
		Activity tab = tab(main);
		tab.findViewById(R.id.cjkc_date).performClick();
		// The date field's calendar is recorded as started by main, the tab's parent, so the
		// request is read from main's shadow, not the tab's.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class, request).setup().get();
		CalendarPickerView view = cal.findViewById(R.id.calendar_view);
		// Two outcomes end the wait: the calendar closes itself when the route is not on sale (the
		// date test expects a toast and an empty date), or its loading dialog closes once the
		// bookable range has come.
		until(() -> cal.isFinishing() || !ShadowDialog.getLatestDialog().isShowing());
		if (!cal.isFinishing()) {
			// The day daysAhead from today, e.g. 6 for today plus six days, which the date test
			// then expects in the field as yyyy-MM-dd.
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, daysAhead);
			view.selectDate(day.getTime());
			cal.findViewById(R.id.done_button).performClick();
		}
		// The tab started it itself, so the result goes back to the tab, as the ActivityGroup hands it on.
		shadowOf(tab).receiveResult(request, shadowOf(cal).getResultCode(), shadowOf(cal).getResultIntent());
	}

	/** The next activity of the given type that the app starts, passing over the pickers it started for a result. */
	private static Intent next(Activity a, Class<?> type) throws Exception {
		// A one-element array because the lambda cannot assign a local. Each poll removes one
		// started intent, so intents of other classes are dropped until one of the asked class
		// appears; the wait fails if none ever does.
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null
				&& next[0].getComponent().getClassName().equals(type.getName()));
		return next[0];
	}

	/** The texts shown on the row that holds the given view. */
	private static String row(Activity a, int id) {
		// The row is the parent of the given view, so its sibling labels, e.g. price and seat
		// count, come out joined in layout order.
		return Screens.texts((View) a.findViewById(id).getParent());
	}

	/** The seats left on the run at 08:00 as its cell on the booking screen shows them. */
	private static int left(CjkcBookActivity book) {
		String cells = Screens.texts(book.findViewById(R.id.cjkc_t_p_gv_time));
		// When the first cell is the 08:00 run, the regex keeps the number in "余N座": "08:00 | 余4座
		// | 11:00 | …" gives 4. A fully booked 08:00 run leaves the grid, as the seat test's last
		// assert shows, so the answer is then 0.
		return cells.startsWith("08:00") ? Integer.parseInt(cells.replaceAll("^08:00 \\| 余(\\d+)座.*", "$1")) : 0;
	}

	/**
	 * Depth-first, the view itself first, then its children in order; answers the first match or
	 * null. Used to reach the list inside a dialog whose window has no id to look it up by.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** From the tab, logged in, on to the shared-ride-or-whole-car screen of a route on the day daysAhead from today. */
	private static CjkcCheckBaoPinActivity choice(String end, int daysAhead) throws Exception {
		// Logging in first makes the check button go on to the choice screen; logged out, it
		// starts the login screen instead, as the car-type test shows.
		Screens.login("13800000000");
		MainActivity main = route("青岛市区", end);
		calendar(main, daysAhead);
		tab(main).findViewById(R.id.cjkc_check).performClick();
		CjkcCheckBaoPinActivity choice = Robolectric.buildActivity(CjkcCheckBaoPinActivity.class, next(main, CjkcCheckBaoPinActivity.class))
				.setup().get();
		// The car type text stays empty until the backend's car types have arrived, so an empty
		// text means the screen is not yet usable.
		until(() -> text(choice, R.id.cjkc_bao_car_type).length() > 0);
		return choice;
	}

	/** The shared-ride booking screen of 潍坊 on the given day, with its runs and stations loaded. */
	private static CjkcBookActivity book(int daysAhead) throws Exception {
		CjkcCheckBaoPinActivity choice = choice("潍坊", daysAhead);
		// The shared-ride submit; the whole-car test uses cjkc_bao_submit on the same screen
		// instead.
		choice.findViewById(R.id.cjkc_pin_submit).performClick();
		CjkcBookActivity book = Robolectric.buildActivity(CjkcBookActivity.class, next(choice, CjkcBookActivity.class)).setup().get();
		AdapterView<?> end = book.findViewById(R.id.cjkc_t_p_lv_end);
		AdapterView<?> times = book.findViewById(R.id.cjkc_t_p_gv_time);
		// Both conditions are needed: the end-station list gets its adapter and the run grid its
		// cells from separate answers, and order reads both.
		until(() -> end.getAdapter() != null && times.getChildCount() > 0);
		return book;
	}

	/** Picks the run at the given time on the booking screen, then the stations, and opens the order form. */
	private static CjkcOrderActivity order(CjkcBookActivity book, String time, int up, int down) throws Exception {
		AdapterView<?> times = book.findViewById(R.id.cjkc_t_p_gv_time);
		// Matches by prefix, so "08:00" picks the cell "08:00 | 余6座 | "; the view and position are
		// passed so the grid's listener sees a real cell.
		for (int i = 0; i < times.getChildCount(); i++)
			if (Screens.texts(times.getChildAt(i)).startsWith(time))
				times.performItemClick(times.getChildAt(i), i, i);
		AdapterView<?> start = book.findViewById(R.id.cjkc_t_p_lv_start), end = book.findViewById(R.id.cjkc_t_p_lv_end);
		// The stations show their "约 " times only once the picked run's times have loaded, so the
		// up and down positions below refer to loaded rows.
		until(() -> Screens.texts(start).contains("约 "));
		start.performItemClick(null, up, up);
		end.performItemClick(null, down, down);
		book.findViewById(R.id.cjkc_book_check).performClick();
		// The booking screen stays alive, so the seat test opens two order forms from one booking
		// screen.
		return Robolectric.buildActivity(CjkcOrderActivity.class, next(book, CjkcOrderActivity.class)).setup().get();
	}

	private static void click(Activity a, int id, int times) {
		for (int i = 0; i < times; i++)
			a.findViewById(id).performClick();
	}

	@Test
	public void startStationsOfTheCityThenTheEndsReachableFromTheStart() throws Exception {
		MainActivity main = Screens.mainWithTab(R.id.main_tab_button2);
		Activity tab = tab(main);
		tab.findViewById(R.id.cjkc_end).performClick();
		// With no start picked, the end field only shows this toast and opens no grid.
		assertEquals("请选择出发城市", ShadowToast.getTextOfLatestToast());
		assertEquals("青岛市区 | 黄岛 | ", pick(tab, R.id.cjkc_start, "青岛市区"));
		assertEquals("潍坊 | 烟台 | ", pick(tab, R.id.cjkc_end, "潍坊"));
		assertEquals("青岛市区", text(tab, R.id.cjkc_text_start));
		assertEquals("潍坊", text(tab, R.id.cjkc_text_end));
		pick(tab, R.id.cjkc_start, "黄岛");
		assertEquals("", text(tab, R.id.cjkc_text_end));
		assertEquals("日照 | ", pick(tab, R.id.cjkc_end, "日照"));

		// The city saved in shared preferences decides which start stations a newly built main
		// screen offers, so only that city's station appears.
		new Myshared(RuntimeEnvironment.getApplication()).saveData("city", "石家庄市");
		assertEquals("石家庄站 | ", pick(tab(Screens.mainWithTab(R.id.main_tab_button2)), R.id.cjkc_start, "石家庄站"));
	}

	@Test
	public void dateWithinTheBookableRangeOrTheBackendsMessage() throws Exception {
		MainActivity main = route("青岛市区", "潍坊");
		calendar(main, 6);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 6);
		Activity tab = tab(main);
		// Formatted the same way as the field, so the field shows the selected day itself.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), text(tab, R.id.cjkc_text_date));

		main = route("黄岛", "日照");
		calendar(main, 0);
		// A route with no presale answers a message instead of a range: the calendar closes and
		// the date stays empty.
		assertEquals("该线路暂未开通预售", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(tab(main), R.id.cjkc_text_date));
	}

	@Test
	public void carTypesPerSeatAndPerCarEachSectionHiddenWithoutDataAndLoginWhenLoggedOut() throws Exception {
		MainActivity main = route("青岛市区", "潍坊");
		calendar(main, 1);
		tab(main).findViewById(R.id.cjkc_check).performClick();
		// Logged out, the check goes to the login screen; next fails the test if that screen is
		// never started.
		next(main, LoginActivity.class);

		CjkcCheckBaoPinActivity choice = choice("潍坊", 1);
		// Shared-ride row: price per person and seats per car; the row below is the whole-car type
		// with its price per car.
		assertEquals("七座商务车 | 60 元/人 | 座位数： | 6 | ", row(choice, R.id.cjkc_pin_car_type));
		assertEquals("五座轿车 | 320 元/车 | 座位数： | 4 | ", row(choice, R.id.cjkc_bao_car_type));
		choice.findViewById(R.id.cjkc_bao_car_type).performClick();
		// The car type dialog's list has no id here, so it is found by type in the dialog's decor
		// view; row 1 is the second of its two types.
		ListView types = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		assertEquals(2, types.getCount());
		types.performItemClick(null, 1, 1);
		assertEquals("七座商务车 | 450 元/车 | 座位数： | 6 | ", row(choice, R.id.cjkc_bao_car_type));
		((CheckBox) choice.findViewById(R.id.cjkc_bao_note_checkbox)).setChecked(true);
		// Checking the note box shows the whole-car notes; the texts end with " | " like every
		// joined text.
		assertEquals("按整车收费\n司机到约定地点接送\n | ", Screens.texts(choice.findViewById(R.id.cjkc_bao_pin_bao_note)));

		choice = choice("烟台", 1);
		// The route to 烟台 has no shared-ride car type, so that section is hidden and only the
		// whole car is offered.
		assertEquals(View.GONE, choice.findViewById(R.id.cjkc_pinbao_pin_layout).getVisibility());
		assertEquals("七座商务车 | 600 元/车 | 座位数： | 6 | ", row(choice, R.id.cjkc_bao_car_type));
	}

	@Test
	public void sharedRideOfARunWithSeatsLeftBetweenTwoStationsThenTheOrderAndPayment() throws Exception {
		CjkcBookActivity book = book(2);
		// The route's price per person, before any run is picked.
		assertEquals("60 元", text(book, R.id.cjkc_book_price));
		book.findViewById(R.id.cjkc_book_check).performClick();
		assertEquals("请选择出发时间", ShadowToast.getTextOfLatestToast());
		// Two start stations; order(book, "08:00", 1, 0) below takes the second as pick-up and the
		// first end station as drop-off.
		assertEquals("青岛火车站 | 泰安路2号 |  | 青岛北站 | 静乐路1号 |  | ", Screens.texts(book.findViewById(R.id.cjkc_t_p_lv_start)));
		CjkcOrderActivity order = order(book, "08:00", 1, 0);
		// After a run is picked, each end station shows its estimated arrival time.
		assertEquals("潍坊汽车总站 | 民生街1号 | 约 10:30 | 潍坊火车站 | 北宫东街1号 | 约 10:45 | ",
				Screens.texts(book.findViewById(R.id.cjkc_t_p_lv_end)));
		assertEquals("青岛北站", text(order, R.id.cjkc_pin_order_gostart));
		assertEquals("潍坊汽车总站", text(order, R.id.cjkc_pin_order_goend));
		order.findViewById(R.id.cjkc_pin_order_submit).performClick();
		assertEquals("请选择取票人", ShadowToast.getTextOfLatestToast());
		order.findViewById(R.id.cjkc_pinche_order_addqpr).performClick();
		// chooseFirst takes the first contact in the picker the button opens and makes it the
		// ticket taker.
		chooseFirst(order);
		order.findViewById(R.id.cjkc_pin_order_submit).performClick();
		assertEquals("请添加乘客人数", ShadowToast.getTextOfLatestToast());
		click(order, R.id.cjkc_pinche_order_add, 2);
		assertEquals("2 人", text(order, R.id.cjkc_pinche_order_pass_count));
		// 2 passengers × 60 per person = 120.0; the payment intent carries the same sum without
		// the decimal.
		assertEquals("120.0", text(order, R.id.cjkc_pin_order_totalprice));
		order.findViewById(R.id.cjkc_pin_order_submit).performClick();
		assertEquals("请阅读并同意服务须知", ShadowToast.getTextOfLatestToast());
		((CheckBox) order.findViewById(R.id.cjyz_pin_order_checkbox_lkxz)).setChecked(true);
		order.findViewById(R.id.cjkc_pin_order_submit).performClick();
		Intent pay = next(order, PayActivity.class);
		assertEquals("120", pay.getStringExtra("zje"));
		assertEquals(2, pay.getIntExtra("amount", 0));
		assertEquals("cjyz", pay.getStringExtra("icon"));

		// The 11:00 run costs more: one passenger gives 75.0, so the price comes from the run, not
		// the route alone.
		CjkcOrderActivity dearer = order(book(2), "11:00", 0, 0);
		click(dearer, R.id.cjkc_pinche_order_add, 1);
		assertEquals("75.0", text(dearer, R.id.cjkc_pin_order_totalprice));
	}

	@Test
	public void aRunTappedWhileTheStationsAreNotLoadedIsPassedOver() throws Exception {
		String sites = StringUrl.CjyzPinCarLineSite;
		// An unreachable station address, so the stations never load; the finally puts the real
		// address back for the other tests.
		StringUrl.CjyzPinCarLineSite = "http://api.transit.example:1/api/linesite_select/";
		try {
			CjkcCheckBaoPinActivity choice = choice("潍坊", 2);
			choice.findViewById(R.id.cjkc_pin_submit).performClick();
			CjkcBookActivity book = Robolectric.buildActivity(CjkcBookActivity.class, next(choice, CjkcBookActivity.class)).setup().get();
			AdapterView<?> times = book.findViewById(R.id.cjkc_t_p_gv_time);
			until(() -> times.getChildCount() > 0);
			times.performItemClick(times.getChildAt(0), 0, 0);
			book.findViewById(R.id.cjkc_book_check).performClick();
			// With no stations the tapped run is passed over, so the check stops at the missing
			// drop-off station.
			assertEquals("请选择到达站点", ShadowToast.getTextOfLatestToast());
		} finally {
			StringUrl.CjyzPinCarLineSite = sites;
		}
	}

	@Test
	public void aBookingTakesSeatsFromItsRunAndTheCountStaysWithinTheSeatsLeft() throws Exception {
		// Day 5 is booked by no other test here, yet the seats left are read rather than assumed.
		CjkcBookActivity book = book(5);
		int left = left(book);
		assertTrue(Screens.texts(book.findViewById(R.id.cjkc_t_p_gv_time)).endsWith("14:00 | 余6座 | "));
		CjkcOrderActivity first = order(book, "08:00", 0, 0), second = order(book, "08:00", 0, 1);
		// The count stops at the seats left: e.g. with 6 left, 9 taps still show "6 人". Two taps
		// down then give left − 2.
		click(first, R.id.cjkc_pinche_order_add, left + 3);
		assertEquals(left + " 人", text(first, R.id.cjkc_pinche_order_pass_count));
		click(first, R.id.cjkc_pinche_order_jian, 2);
		click(second, R.id.cjkc_pinche_order_add, 3);
		for (CjkcOrderActivity order : new CjkcOrderActivity[] { first, second }) {
			order.findViewById(R.id.cjkc_pinche_order_addqpr).performClick();
			chooseFirst(order);
			((CheckBox) order.findViewById(R.id.cjyz_pin_order_checkbox_lkxz)).setChecked(true);
		}
		first.findViewById(R.id.cjkc_pin_order_submit).performClick();
		next(first, PayActivity.class);
		// The first order took left − 2 seats and left 2, so the second form's 3 passengers are
		// refused, though 3 was within the seats left when the form opened.
		second.findViewById(R.id.cjkc_pin_order_submit).performClick();
		toast("剩余座位不足");
		assertEquals(2, left(book(5)));
		click(second, R.id.cjkc_pinche_order_jian, 1);
		second.findViewById(R.id.cjkc_pin_order_submit).performClick();
		next(second, PayActivity.class);
		// With 6 left at the start, 4 + 2 fills the 08:00 run, so its cell leaves the grid and
		// only the other runs remain.
		assertEquals("11:00 | 余4座 | 14:00 | 余6座 | ", Screens.texts(book(5).findViewById(R.id.cjkc_t_p_gv_time)));
	}

	@Test
	public void wholeCarWithEachFieldCheckedThenTheOrderAndPayment() throws Exception {
		CjkcCheckBaoPinActivity choice = choice("潍坊", 4);
		choice.findViewById(R.id.cjkc_bao_submit).performClick();
		CjkcZhenCheActivity car = Robolectric.buildActivity(CjkcZhenCheActivity.class, next(choice, CjkcZhenCheActivity.class)).setup().get();
		assertEquals("五座轿车 | （限坐4人） | 320 元/车 | ", row(car, R.id.cjkc_zhenche_chexing));
		// The order in which the whole-car screen checks its fields; each step fixes the field its
		// toast names, so the next submit reaches the next check.
		String[] messages = { "请完善联系人信息", "请输入乘车人数", "请输入上客地点", "请输入下客地点", "请选择上客时间",
				"人数超过限乘坐人数，请重新输入", "请阅读并同意服务须知" };
		for (int step = 0; step < messages.length; step++) {
			car.findViewById(R.id.cjkc_zhengche_submit).performClick();
			assertEquals(messages[step], ShadowToast.getTextOfLatestToast());
			if (step == 0) {
				// step 0: the contact is picked in the contact picker; step 1 then sets 5
				// passengers, one more than the car's limit of 4.
				car.findViewById(R.id.cjkc_zhengche_et_add).performClick();
				chooseFirst(car);
				assertEquals("联系人： | 张三 | 13800000000 | 添加联系人 | ", row(car, R.id.cjkc_zhengche_et_passname));
			} else if (step == 1) {
				((TextView) car.findViewById(R.id.cjkc_zhengche_pass_count)).setText("5");
			} else if (step == 2) {
				car.findViewById(R.id.cjkc_zhengche_tx_geton_place).performClick();
				// The place picker is started for a result, and the result is handed back to car
				// by hand as Robolectric does not deliver it.
				Intent request = shadowOf(car).getNextStartedActivityForResult().intent;
				KeywordSearchActivity search = Robolectric.buildActivity(KeywordSearchActivity.class, request).setup().get();
				((TextView) search.findViewById(R.id.destination_edittext)).setText("火车站");
				search.findViewById(R.id.destination_search).performClick();
				ListView found = search.findViewById(R.id.recommend_list);
				until(() -> found.getCount() > 0);
				found.performItemClick(null, 0, 0);
				shadowOf(car).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
				assertEquals("市南区泰安路青岛火车站", text(car, R.id.cjkc_zhengche_tx_geton_place));
			} else if (step == 3) {
				((TextView) car.findViewById(R.id.cjkc_zhengche_tx_getoff_place)).setText("潍坊火车站");
			} else if (step == 4) {
				car.findViewById(R.id.cjkc_zhengche_tx_geton_time).performClick();
				TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
				// The time set here comes back as "09:30", zero-padded.
				picker.updateTime(9, 30);
				picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				assertEquals("09:30", text(car, R.id.cjkc_zhengche_tx_geton_time));
			} else if (step == 5) {
				// The over-limit count of 5 was cleared by the check that refused it, and 3 is
				// within the limit.
				assertEquals("", text(car, R.id.cjkc_zhengche_pass_count));
				((TextView) car.findViewById(R.id.cjkc_zhengche_pass_count)).setText("3");
			} else {
				((CheckBox) car.findViewById(R.id.cjyz_bao_order_checkbox_lkxz)).setChecked(true);
			}
		}
		car.findViewById(R.id.cjkc_zhengche_submit).performClick();
		Intent pay = next(car, PayActivity.class);
		// Whole car is priced per car: 320 for 3 passengers, while amount carries the passenger
		// count.
		assertEquals("320", pay.getStringExtra("zje"));
		assertEquals(3, pay.getIntExtra("amount", 0));
	}
}
