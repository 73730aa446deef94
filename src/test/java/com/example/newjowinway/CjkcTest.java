package com.example.newjowinway;

import static com.example.newjowinway.Screens.nextStarted;
import static com.example.newjowinway.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

import com.example.model.CjkcPinTimeModel;
import com.example.model.PlaceModel;
import com.example.model.TimeModel;
import com.squareup.timessquare.CalendarPickerView;

@RunWith(RobolectricTestRunner.class)
public class CjkcTest {
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a station field and picks the named station in the grid dialog that opens; answers the grid's names. */
	private static String pick(Activity tab, int field, String name) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		tab.findViewById(field).performClick();
		until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		AdapterView<?> grid = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_time_choose_grid);
		StringBuilder names = new StringBuilder();
		int at = -1;
		for (int i = 0; i < grid.getCount(); i++) {
			String n = ((TimeModel) grid.getItemAtPosition(i)).getDeptime();
			names.append(n).append(' ');
			if (n.equals(name))
				at = i;
		}
		grid.performItemClick(null, at, at);
		return names.toString().trim();
	}

	/** The Cjkc tab of the main screen with the start and end picked. */
	private static MainActivity route(String start, String end) throws Exception {
		MainActivity main = Screens.mainWithTab(R.id.main_tab_button2);
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		pick(tab, R.id.cjkc_start, start);
		pick(tab, R.id.cjkc_end, end);
		return main;
	}

	/** Opens the date field's calendar from the tab, waits for the bookable range and hands back what it answers. */
	private static CalendarPickerView calendar(MainActivity main, int daysAhead) throws Exception {
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		tab.findViewById(R.id.cjkc_date).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class, request).setup().get();
		CalendarPickerView view = cal.findViewById(R.id.calendar_view);
		until(() -> cal.isFinishing() || !ShadowDialog.getLatestDialog().isShowing());
		if (!cal.isFinishing()) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, daysAhead);
			view.selectDate(day.getTime());
			cal.findViewById(R.id.done_button).performClick();
		}
		// The tab started it itself, so the result goes back to the tab, as the ActivityGroup hands it on.
		shadowOf(tab).receiveResult(request, shadowOf(cal).getResultCode(), shadowOf(cal).getResultIntent());
		return view;
	}

	/** The texts shown on the row that holds the given view. */
	private static String row(Activity a, int id) {
		return Screens.texts((View) a.findViewById(id).getParent());
	}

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
		Screens.login("13800000000");
		MainActivity main = route("青岛市区", end);
		calendar(main, daysAhead);
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.cjkc_check).performClick();
		CjkcCheckBaoPinActivity choice = Robolectric.buildActivity(CjkcCheckBaoPinActivity.class, nextStarted(main))
				.setup().get();
		until(() -> text(choice, R.id.cjkc_bao_car_type).length() > 0);
		return choice;
	}

	/** The shared-ride booking screen of 潍坊 on the given day, with its runs and stations loaded. */
	private static CjkcBookActivity book(int daysAhead) throws Exception {
		CjkcCheckBaoPinActivity choice = choice("潍坊", daysAhead);
		choice.findViewById(R.id.cjkc_pin_submit).performClick();
		CjkcBookActivity book = Robolectric.buildActivity(CjkcBookActivity.class, nextStarted(choice)).setup().get();
		AdapterView<?> end = book.findViewById(R.id.cjkc_t_p_lv_end);
		until(() -> end.getAdapter() != null && ((AdapterView<?>) book.findViewById(R.id.cjkc_t_p_gv_time)).getAdapter() != null);
		return book;
	}

	/** Picks the run at the given time on the booking screen, then the stations, and opens the order form. */
	private static CjkcOrderActivity order(CjkcBookActivity book, String time, int up, int down) throws Exception {
		AdapterView<?> times = book.findViewById(R.id.cjkc_t_p_gv_time);
		for (int i = 0; i < times.getCount(); i++)
			if (((CjkcPinTimeModel) times.getItemAtPosition(i)).getDeptime().equals(time))
				times.performItemClick(null, i, i);
		AdapterView<?> start = book.findViewById(R.id.cjkc_t_p_lv_start), end = book.findViewById(R.id.cjkc_t_p_lv_end);
		until(() -> start.getCount() > 0 && ((PlaceModel) start.getItemAtPosition(0)).getRuntime().startsWith("约"));
		start.performItemClick(null, up, up);
		end.performItemClick(null, down, down);
		book.findViewById(R.id.cjkc_book_check).performClick();
		return Robolectric.buildActivity(CjkcOrderActivity.class, nextStarted(book)).setup().get();
	}

	/** Picks the user's first passenger in ChoosePassenger, opened from the given screen, and hands back its result. */
	private static void collector(Activity from) throws Exception {
		Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
		ChoosePassenger choose = Robolectric.buildActivity(ChoosePassenger.class, request).setup().get();
		ListView list = choose.findViewById(R.id.qpr_listView);
		until(() -> list.getChildCount() > 0);
		list.getChildAt(0).findViewById(R.id.radioButton).performClick();
		choose.findViewById(R.id.add).performClick();
		shadowOf(from).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
	}

	private static void click(Activity a, int id, int times) {
		for (int i = 0; i < times; i++)
			a.findViewById(id).performClick();
	}

	@Test
	public void startStationsOfTheCityThenTheEndsReachableFromTheStart() throws Exception {
		MainActivity main = Screens.mainWithTab(R.id.main_tab_button2);
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		tab.findViewById(R.id.cjkc_end).performClick();
		assertEquals("请选择出发城市", ShadowToast.getTextOfLatestToast());
		assertEquals("青岛市区 黄岛", pick(tab, R.id.cjkc_start, "青岛市区"));
		assertEquals("潍坊 烟台", pick(tab, R.id.cjkc_end, "潍坊"));
		assertEquals("青岛市区", text(tab, R.id.cjkc_text_start));
		assertEquals("潍坊", text(tab, R.id.cjkc_text_end));
		pick(tab, R.id.cjkc_start, "黄岛");
		assertEquals("", text(tab, R.id.cjkc_text_end));
		assertEquals("日照", pick(tab, R.id.cjkc_end, "日照"));
	}

	@Test
	public void dateWithinTheBookableRangeOrTheBackendsMessage() throws Exception {
		MainActivity main = route("青岛市区", "潍坊");
		calendar(main, 6);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 6);
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), text(tab, R.id.cjkc_text_date));

		main = route("黄岛", "日照");
		calendar(main, 0);
		assertEquals("该线路暂未开通预售", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(main.getLocalActivityManager().getCurrentActivity(), R.id.cjkc_text_date));
	}

	@Test
	public void carTypesPerSeatAndPerCarEachSectionHiddenWithoutDataAndLoginWhenLoggedOut() throws Exception {
		MainActivity main = route("青岛市区", "潍坊");
		calendar(main, 1);
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.cjkc_check).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		CjkcCheckBaoPinActivity choice = choice("潍坊", 1);
		assertEquals("七座商务车 | 60 元/人 | 座位数： | 6 | ", row(choice, R.id.cjkc_pin_car_type));
		assertEquals("五座轿车 | 320 元/车 | 座位数： | 4 | ", row(choice, R.id.cjkc_bao_car_type));
		choice.findViewById(R.id.cjkc_bao_car_type).performClick();
		ListView types = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		assertEquals(2, types.getCount());
		types.performItemClick(null, 1, 1);
		assertEquals("七座商务车 | 450 元/车 | 座位数： | 6 | ", row(choice, R.id.cjkc_bao_car_type));
		((CheckBox) choice.findViewById(R.id.cjkc_bao_note_checkbox)).setChecked(true);
		assertEquals("按整车收费\n司机到约定地点接送\n | ", Screens.texts(choice.findViewById(R.id.cjkc_bao_pin_bao_note)));

		choice = choice("烟台", 1);
		assertEquals(View.GONE, choice.findViewById(R.id.cjkc_pinbao_pin_layout).getVisibility());
		assertEquals("七座商务车 | 600 元/车 | 座位数： | 6 | ", row(choice, R.id.cjkc_bao_car_type));
	}
}
