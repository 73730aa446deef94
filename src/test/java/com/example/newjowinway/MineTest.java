/*
 * Exercises the Mine tab and the screens reached from it against the in-process backend: About
 * with its version check and update download, announcements, customer service, charter times, red
 * packets, the three order lists with each kind of order detail, and the user's customized lines.
 * Orders are placed straight through the backend by helpers that post the same requests the
 * booking screens send, then the app's list and detail screens are reached by clicks, each
 * activity built from the intent its predecessor started. Tests use their own phone numbers so
 * their orders stay apart. Tests that stop the backend or swap the security manager restore them
 * in finally.
 */
package com.example.newjowinway;

import static com.example.newjowinway.Screens.nextStarted;
import static com.example.newjowinway.Screens.tab;
import static com.example.newjowinway.Screens.text;
import static com.example.newjowinway.Screens.toast;
import static com.example.newjowinway.Screens.toastAfter;
import static com.example.newjowinway.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.webkit.WebView;
import backend.Backend;
import backend.Mine;

import com.example.http.UpdateService;
import com.example.utils.AnalyJson;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/** The Mine tab of the main screen, logged in as the given user (none for null). */
	private static MineActivity mine(String phone) {
		// A null phone skips login, so the tab shows its logged-out state.
		if (phone != null)
			Screens.login(phone);
		return tab(Screens.mainWithTab(R.id.main_tab_button3));
	}

	/** The screen that a click on the given view of a screen opens. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity from, int id, Class<T> type) throws Exception {
		from.findViewById(id).performClick();
		Intent next = nextStarted(from);
		// Checking the target first makes a wrong destination fail with both class names instead
		// of as a cast error on return.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return (T) Robolectric.buildActivity(type, next).setup().get();
	}

	/** About, from the Mine tab, as the app runs with the given installed version code. */
	private static MineAboutJalronorActivity about(int versionCode) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// About compares this installed version code with what the backend offers; changing the
		// shadow package info alters the version the app reads without another build.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
		return open(mine(null), R.id.mine_about_newjoun_rl, MineAboutJalronorActivity.class);
	}

	/** Sends a request to the backend as the app's booking screens send it; the answer's value of key. */
	private static String ask(int port, String name, String key, String... kv) throws Exception {
		// The port selects the backend service. An "orderid" answer is parsed as a list whose
		// first element carries the id; every other key is read as a top-level value of the
		// answer.
		String answer = Screens.ask(port, name, kv);
		return key.equals("orderid") ? AnalyJson.analyJson(answer).get(0).getString("orderid")
				: AnalyJson.getStringResult(answer, key);
	}

	/**
	 * Formatted as yyyyMMdd, so a day in early January of some year reads like 20270105; computed
	 * once at class load.
	 */
	private static final String TOMORROW = LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);

	/** A coach order of one adult (the seed user's first passenger) and one child on tomorrow's K1002, with insurance. */
	private static String bookCoach(String phone) throws Exception {
		// The seed user's first passenger supplies a real PassengerID for the adult; the child is
		// named by a literal id.
		String adult = ask(300, "Passengers", "Table", "method", "GET", "username", "13800000000");
		adult = new org.json.JSONArray(adult).getJSONObject(0).getString("PassengerID");
		// amount 2 is the adult count 1 plus the child count 1. The Passenger field is Base64 of a
		// JSON fragment, without outer braces, listing both passengers.
		return ask(300, "Orders", "ddh", "method", "POST", "username", phone, "rq", TOMORROW, "cc", "K1002",
				"cityID", "青岛", "skzbm", "QD01", "zdzbm", "JN01", "amount", "2", "adultamount", "1", "childamount", "1",
				"getticketname", "张三", "getticketCredentialsNo", "370202199001011234", "getticketElectronicNo", phone,
				"getticketpassword", "123456", "startcity", "青岛", "endcity", "济南", "InsuranceAmount", "1",
				"Passenger", Base64.getEncoder().encodeToString(
						("\"Passengers\":[{\"PassengerID\":\"" + adult + "\"},{\"PassengerID\":\"P1\"}]").getBytes()));
	}

	/** A customized-bus order, Lichun to May Fourth Square, on the next working day. */
	private static String bookDz(String phone) throws Exception {
		LocalDate day = LocalDate.now().plusDays(1);
		// Skips Saturday (6) and Sunday (7): if tomorrow is Saturday, the loop moves on twice and
		// books Monday.
		while (day.getDayOfWeek().getValue() > 5)
			day = day.plusDays(1);
		// Only the day of month is sent, padded to two digits, so the 5th goes as "05".
		return ask(299, "order_insert", "ddh", "username", phone, "L_id1", "DZ001-0710", "vsid1", "S101", "vsid2",
				"S104", "monthly", "0", "roundtrip", "0", "daystr", String.format("%02d", day.getDayOfMonth()));
	}

	/** An intercity seat order of two on tomorrow's QW0800. */
	private static String bookCjkc(String phone) throws Exception {
		// Asking for "orderid" takes the list branch of ask.
		return ask(297, "order_kc_insert", "orderid", "username", phone, "cc", "QW0800", "rq", TOMORROW, "xlbh", "QW01",
				"amount", "2", "sk_sid1", "S0101", "xk_sid2", "S0103", "qdzmc", "青岛", "zdzmc", "潍坊");
	}

	/** The order list from the Mine tab, with its rows drawn. */
	private static MineOrderListActivity orders(String phone) throws Exception {
		MineOrderListActivity list = open(mine(phone), R.id.mine_order_rl, MineOrderListActivity.class);
		ListView car = (ListView) list.findViewById(R.id.mine_order_list_car);
		// The adapter is set only once the backend has answered, so the test waits on the coach
		// list before drawing rows.
		until(() -> car.getAdapter() != null);
		for (int id : new int[] { R.id.mine_order_list_car, R.id.mine_order_list_dz, R.id.mine_order_list_cjyz })
			shadowOf((ListView) list.findViewById(id)).populateItems();
		return list;
	}

	/** The detail screen that a tap on a row of one of the order lists opens. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T detail(MineOrderListActivity list, int listId, int row, Class<T> type)
			throws Exception {
		shadowOf((ListView) list.findViewById(listId)).performItemClick(row);
		Intent next = nextStarted(list);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return (T) Robolectric.buildActivity(type, next).setup().get();
	}

	@Test
	public void aboutChecksTheVersionAgainstTheBackend() throws Exception {
		// Code 3 matches the backend's newest version, so the check only toasts and starts no
		// service.
		MineAboutJalronorActivity latest = about(3);
		assertEquals("当前版本号:1.0", text(latest, R.id.mine_about_version));
		latest.findViewById(R.id.mine_ab_version).performClick();
		toast("当前已是最新版本");
		assertNull(shadowOf(latest).getNextStartedService());

		// version 2: an offered update, asked in a dialog
		MineAboutJalronorActivity offered = about(2);
		offered.findViewById(R.id.mine_ab_version).performClick();
		// The update dialog is shown after the backend's answer, so the test waits for it to be
		// showing.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("版本升级？", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("新增城际约租车订单详情", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
		dialog.findViewById(R.id.btn_pos).performClick();
		Intent service = shadowOf(offered).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		// The download address points at version 3's package.
		assertTrue(service.getStringExtra("url").endsWith("/files/newjowinway-3.apk"));

		// version 1: version 2 in between is forced, so the download starts without asking
		MineAboutJalronorActivity forced = about(1);
		forced.findViewById(R.id.mine_ab_version).performClick();
		until(() -> shadowOf(forced).peekNextStartedService() != null);
		assertTrue(shadowOf(forced).getNextStartedService().getStringExtra("url").endsWith("/files/newjowinway-3.apk"));
		// No new dialog was created: the latest one is still the dialog from the previous case.
		assertEquals(dialog, ShadowDialog.getLatestDialog());
	}

	/** Turns System.exit into an exception while it runs, so the test JVM lives on. */
	private static class NoExit extends SecurityManager {
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}

	@Test
	public void updateServiceDownloadsThenOpensTheInstaller() throws Exception {
		MineAboutJalronorActivity about = about(1);
		about.findViewById(R.id.mine_ab_version).performClick();
		// A one-element array lets the lambda store the intent, since a lambda may only capture
		// effectively final locals.
		Intent[] start = new Intent[1];
		until(() -> (start[0] = shadowOf(about).getNextStartedService()) != null);
		UpdateService service = Robolectric.buildService(UpdateService.class, start[0]).create().get();
		// create() runs only onCreate, so the start command is delivered by hand with start id 1.
		service.onStartCommand(start[0], 0, 1);
		NotificationManager nm = (NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE);
		// The progress notification is posted under id 0 with the app's notification icon.
		assertEquals(R.drawable.notification_icon, shadowOf(nm).getNotification(0).icon);
		assertEquals("正在下载", notice(about, nm));

		SecurityManager before = System.getSecurityManager();
		String exited = null;
		// The service's finishing path calls System.exit(0), which would end the test JVM; NoExit
		// turns it into an exception that surfaces from the until call, and exited stays null if
		// no exit happened, failing the check below.
		System.setSecurityManager(new NoExit());
		try {
			until(() -> shadowOf(about).peekNextStartedActivity() != null);
		} catch (SecurityException e) {
			exited = e.getMessage();
		} finally {
			// Restored in finally so the rest of the run has its normal security manager.
			System.setSecurityManager(before);
		}
		assertEquals("exit 0", exited);
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(UpdateService.class.getName(), stopped.getComponent().getClassName());
		// Finishing removes the download notification.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		// a download that fails says so, and the service stops
		Intent missing = new Intent(start[0]).putExtra("url", start[0].getStringExtra("url") + ".missing");
		// Same start intent with an address the backend does not serve; start id 2.
		Robolectric.buildService(UpdateService.class, missing).create().get().onStartCommand(missing, 0, 2);
		// The failure path stops the service, which the test waits for before reading the
		// notification.
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null);
		assertEquals("下载失败", notice(about, nm));

		// so does an empty download, and one cut short of its length
		System.setSecurityManager(new NoExit());
		try {
			// The first answer promises an empty body; the second promises 100 bytes but sends
			// only 2 before the server hangs up, so both count as failed downloads.
			for (String answer : new String[] { "Content-Length: 0\r\n\r\n", "Content-Length: 100\r\n\r\nPK" }) {
				Intent cut = new Intent(start[0]).putExtra("url", once("HTTP/1.1 200 OK\r\n" + answer));
				Robolectric.buildService(UpdateService.class, cut).create().get().onStartCommand(cut, 0, 3);
				until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null);
				assertEquals("下载失败", notice(about, nm));
			}
		} finally {
			System.setSecurityManager(before);
		}
	}

	/** A download address whose server sends the given HTTP answer once and hangs up. */
	private static String once(String answer) throws IOException {
		// Port 0 lets the system pick a free port.
		ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			// Try-with-resources closes both the listener and the connection after a single
			// answer, so a retry finds nothing listening.
			try (ServerSocket s = server; Socket c = s.accept()) {
				// The request is read once, up to 8192 bytes, and ignored; reading it first means
				// the answer follows the client's request.
				c.getInputStream().read(new byte[8192]);
				c.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
			}
		}).start();
		return "http://api.transit.example:" + server.getLocalPort() + "/files/newjowinway-3.apk";
	}

	/** The text line of the update service's notification. */
	private static String notice(Context context, NotificationManager nm) {
		// The notification's content is a RemoteViews, so it is inflated into a throwaway parent
		// before its text view can be read.
		return ((TextView) shadowOf(nm).getNotification(0).contentView.apply(context, new FrameLayout(context))
				.findViewById(R.id.content_view_text1)).getText().toString();
	}

	@Test
	public void aboutShowsTheAnnouncementsAndOneInFull() throws Exception {
		GongGaoActivity gg = open(about(1), R.id.mine_ab_gg, GongGaoActivity.class);
		ListView list = (ListView) gg.findViewById(R.id.fwgg_listView1);
		// Both announcements arrive from the backend after the screen opens.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		shadowOf(list).populateItems();
		// Row texts are joined with " | " and a trailing separator, so an empty last field leaves
		// "| " at the end.
		assertEquals("定制公交新开通线路 | 2026-11-20  08:00:00 | ", Screens.texts(list.getChildAt(1)));
		shadowOf(list).performItemClick(1);
		Intent next = nextStarted(gg);
		assertEquals(NewsDetialActivity.class.getName(), next.getComponent().getClassName());
		NewsDetialActivity detail = Robolectric.buildActivity(NewsDetialActivity.class, next).setup().get();
		assertEquals("定制公交新开通线路", text(detail, R.id.news_detail_title));
		assertEquals("2026-11-20  08:00:00", text(detail, R.id.news_detail_date));
		assertEquals("即日起开通城阳至市南定制公交线路，欢迎报名乘坐。", text(detail, R.id.tv_home_news_data));
	}

	@Test
	public void aboutCallsCustomerServiceAndOpensTheHelpPage() throws Exception {
		MineAboutJalronorActivity about = about(1);
		about.findViewById(R.id.mine_ab_kf).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定拨打00123？", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
		// Confirming the dialog places the call with the number shown in its title.
		dialog.findViewById(R.id.btn_pos).performClick();
		Intent call = nextStarted(about);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:00123", call.getDataString());

		HelpActivity help = open(about, R.id.mine_ab_help, HelpActivity.class);
		assertEquals("帮助中心", text(help, R.id.head_text));
		// The help page is loaded into the web view rather than opened in another screen.
		String page = shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl();
		assertEquals("http://api.transit-app.example/html/helper.html", page);
	}

	@Test
	public void webPageAndCharterTimes() throws Exception {
		Intent page = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url",
				"http://api.transit-app.example/html/helper.html");
		WebView web = (WebView) Robolectric.buildActivity(WebActivity.class, page).setup().get()
				.findViewById(R.id.activity_detail_web);
		assertEquals("http://api.transit-app.example/html/helper.html", shadowOf(web).getLastLoadedUrl());

		BaoCheActivity baoche = Robolectric.buildActivity(BaoCheActivity.class).setup().get();
		baoche.findViewById(R.id.baoche_start_time).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(2027, 0, 5);
		TimePicker time = (TimePicker) picker.findViewById(R.id.timepicker);
		time.setCurrentHour(8);
		time.setCurrentMinute(30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> !picker.isShowing());
		assertEquals("2027年01月05日 08:30", text(baoche, R.id.baoche_start_time));
		// Only the start was picked, so the end field stays empty.
		assertEquals("", text(baoche, R.id.baoche_end_time));
	}

	@Test
	public void discountsListTheUsersRedPackets() throws Exception {
		MineDiscountActivity discounts = open(mine("13800000000"), R.id.mine_red_encelope_rl, MineDiscountActivity.class);
		ListView list = (ListView) discounts.findViewById(R.id.discount_listView);
		until(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		assertEquals(3, list.getAdapter().getCount());
		// Row 2 is the third red packet.
		assertEquals("5元 | (此红包可在定制公交使用) | 2026-12-01至2027-06-30 | 未使用 | ", Screens.texts(list.getChildAt(2)));
	}

	@Test
	public void mineTabShowsTheUserAndOpensEachEntry() throws Exception {
		MineActivity out = mine(null);
		assertEquals("未登录", text(out, R.id.mine_username));
		out.findViewById(R.id.mine_person_inf).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(out).getComponent().getClassName());
		out.findViewById(R.id.mine_common_passenger_rl).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(out).getComponent().getClassName());
		for (int id : new int[] { R.id.mine_order_rl, R.id.mine_custom_bus_rl, R.id.mine_custom_school_bus_rl,
				R.id.mine_red_encelope_rl, R.id.mine_feedback_rl }) {
			// Cleared each time so the check sees the toast of this click alone.
			ShadowToast.reset();
			out.findViewById(id).performClick();
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		}
		// Checked after the loop: none of the guarded entries started a screen while logged out.
		assertNull(shadowOf(out).getNextStartedActivity());

		MineActivity in = mine("13900000701");
		assertEquals("13900000701", text(in, R.id.mine_username));
		in.findViewById(R.id.mine_person_inf).performClick();
		Intent person = nextStarted(in);
		assertEquals(MinePersonalInfActivity.class.getName(), person.getComponent().getClassName());
		assertEquals("13900000701", person.getExtras().getString("username"));
		in.findViewById(R.id.mine_custom_school_bus_rl).performClick();
		// The school-bus and customized-bus entries open with different "icon" extras, "xc" and
		// "bus".
		assertEquals("xc", nextStarted(in).getStringExtra("icon"));
		in.findViewById(R.id.mine_custom_bus_rl).performClick();
		assertEquals("bus", nextStarted(in).getStringExtra("icon"));
		in.findViewById(R.id.mine_feedback_rl).performClick();
		assertEquals(MineYjfkActivity.class.getName(), nextStarted(in).getComponent().getClassName());
		in.findViewById(R.id.mine_common_passenger_rl).performClick();
		assertEquals(MinePassenger.class.getName(), nextStarted(in).getComponent().getClassName());
	}

	@Test
	public void ordersListTheUsersCoachCustomizedAndIntercityOrders() throws Exception {
		String phone = "13900000702";
		String coach = bookCoach(phone), dz = bookDz(phone), cjkc = bookCjkc(phone);
		// Another user's order must not show up, which keeps the coach count at 1.
		bookCoach("13900000799");
		MineOrderListActivity list = orders(phone);
		assertEquals("我的订单", text(list, R.id.head_text));
		ListView car = (ListView) list.findViewById(R.id.mine_order_list_car);
		assertEquals(1, car.getAdapter().getCount());
		// The leading train number and the next two whitespace-free tokens are dropped, so only
		// the stable part of the row is compared.
		assertEquals("未付款订单 | 青岛长途汽车站 | 济南长途汽车总站 | 出发时间 09:30 | ", Screens.texts(car.getChildAt(0))
				.replaceFirst("^K1002 \\| \\S+ \\S+ \\| ", ""));
		((RadioGroup) list.findViewById(R.id.mine_order_rg)).check(R.id.mine_order_rb_dz);
		ListView dzList = (ListView) list.findViewById(R.id.mine_order_list_dz);
		assertEquals(View.VISIBLE, dzList.getVisibility());
		assertEquals(View.GONE, car.getVisibility());
		assertTrue(Screens.texts(dzList.getChildAt(0)).contains("李村 | 五四广场 | 出发时间"));
		ListView cjyz = (ListView) list.findViewById(R.id.mine_order_list_cjyz);
		assertTrue(Screens.texts(cjyz.getChildAt(0)).startsWith("QW0800 | "));

		Intent ticket = detail(list, R.id.mine_order_list_car, 0, TicketDdxqActivity.class).getIntent();
		assertEquals(coach, ticket.getStringExtra("orderID"));
		// An unpaid coach order opens its detail with the refund flag "0".
		assertEquals("0", ticket.getStringExtra("refundbuttonfg"));
		assertEquals(dz, detail(list, R.id.mine_order_list_dz, 0, DzDdqrActivity.class).getIntent()
				.getStringExtra("outsideorderid"));
		assertEquals(cjkc, detail(list, R.id.mine_order_list_cjyz, 0, CjyzDdxqActivity.class).getIntent()
				.getStringExtra("orderID"));

		Backend.stop(); // without a network the list stops loading
		try {
			Robolectric.buildActivity(MineOrderListActivity.class).setup();
			// The loading dialog closes even when the request fails.
			until(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			Backend.start();
		}
	}

	@Test
	public void coachOrderDetailCancelsPaysAndRefunds() throws Exception {
		String phone = "13900000703";
		String first = bookCoach(phone);
		TicketDdxqActivity unpaid = detail(orders(phone), R.id.mine_order_list_car, 0, TicketDdxqActivity.class);
		// The station picture appears once the detail answer has been applied, so it marks the
		// screen as filled.
		until(() -> ((ImageView) unpaid.findViewById(R.id.ddxq_jphimg)).getDrawable() != null);
		assertEquals("车次K1002", text(unpaid, R.id.ticketorder_cc));
		assertEquals("156.00", text(unpaid, R.id.ticketorder_totalprice));
		ListView riders = (ListView) unpaid.findViewById(R.id.tic_ddxq_ccr_listview);
		shadowOf(riders).populateItems();
		// The first rider is a name free of spaces and of 儿, then an 18-character ID: 17 digits
		// and a final digit or X.
		assertTrue(Screens.texts(riders.getChildAt(0)).matches("[^ 儿]+ \\| \\d{17}[\\dX] \\| 已购买保险票 \\| "));
		// The child row shows 儿童 in place of both name and ID.
		assertEquals("儿童 | 儿童 | 已购买保险票 | ", Screens.texts(riders.getChildAt(1)));
		assertEquals(View.GONE, unpaid.findViewById(R.id.tic_ddxq_bc_inf).getVisibility());
		unpaid.findViewById(R.id.ticket_ddxq_but2).performClick();
		Intent pay = nextStarted(unpaid);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("ticket", pay.getStringExtra("icon"));
		assertEquals("156.00", pay.getStringExtra("price"));
		assertEquals("2", pay.getStringExtra("ticketCount"));
		assertEquals("取消订单", text(unpaid, R.id.ticket_ddxq_but1));
		unpaid.findViewById(R.id.ticket_ddxq_but1).performClick();
		toast("订单已取消");
		// Cancelling closes the detail screen.
		assertTrue(unpaid.isFinishing());

		String second = bookCoach(phone);
		// The second order is marked paid directly in the backend, skipping the payment screen.
		assertTrue(Mine.paid(second));
		MineOrderListActivity list = orders(phone);
		// The earlier, cancelled order is row 1, with the newer paid order above it at row 0.
		assertTrue(Screens.texts(((ListView) list.findViewById(R.id.mine_order_list_car)).getChildAt(1)).contains("订单已取消"));
		TicketDdxqActivity paid = detail(list, R.id.mine_order_list_car, 0, TicketDdxqActivity.class);
		until(() -> text(paid, R.id.tic_order_jph).startsWith("K1002"));
		assertEquals(View.VISIBLE, paid.findViewById(R.id.tic_ddxq_bc_inf).getVisibility());
		assertEquals(View.GONE, paid.findViewById(R.id.ticket_ddxq_but2).getVisibility());
		assertEquals("退票", text(paid, R.id.ticket_ddxq_but1));
		TuiPiaoActivity refund = open(paid, R.id.ticket_ddxq_but1, TuiPiaoActivity.class);
		// 140.40 back plus a 15.60 fee adds up to the 156.00 paid, a fee of one tenth.
		assertEquals("140.40", text(refund, R.id.tuipiao_shiji_price));
		assertEquals("15.60", text(refund, R.id.tuipiao_sxf));
		((CheckBox) refund.findViewById(R.id.check2)).setChecked(true);
		assertEquals("您的退款申请已受理,系统将在10个工作日内核实退款，请留意查收",
				toastAfter(refund.findViewById(R.id.tuipiao_submit)::performClick));

		// the detail screen still offers the refund: the backend now refuses it
		assertEquals("本订单暂不支持网上退票，请到车站办理", toastAfter(paid.findViewById(R.id.ticket_ddxq_but1)::performClick));
		// The refusal opens no refund screen.
		assertNull(shadowOf(paid).getNextStartedActivity());
		assertTrue(Screens.texts(orders(phone).findViewById(R.id.mine_order_list_car)).contains("已退票"));
	}

	@Test
	public void customizedOrderDetailPaysAndCancelsOnlyUnpaidOrders() throws Exception {
		String phone = "13900000704";
		bookDz(phone);
		MineOrderListActivity list = orders(phone);
		DzDdqrActivity unpaid = detail(list, R.id.mine_order_list_dz, 0, DzDdqrActivity.class);
		// The ride-day count is filled only after the detail loads.
		until(() -> text(unpaid, R.id.order_dgts).equals("1 天"));
		assertEquals("DZ001", text(unpaid, R.id.mine_order_dz_item_tv_tv_bus_number));
		assertEquals("约 45 分钟", text(unpaid, R.id.order_yxsj));
		unpaid.findViewById(R.id.order_pay).performClick();
		Intent pay = nextStarted(unpaid);
		assertEquals("dz", pay.getStringExtra("icon"));
		assertEquals("李村 五四广场", pay.getStringExtra("dzPlace"));
		// The customized order's price is 8, and the place extra joins the start and end stop
		// names with a space.
		assertEquals("8", pay.getStringExtra("price"));
		unpaid.findViewById(R.id.order_cancel).performClick();
		toast("订单已取消");
		assertTrue(unpaid.isFinishing());

		String paidId = bookDz(phone);
		assertTrue(Mine.paid(paidId));
		DzDdqrActivity paid = detail(orders(phone), R.id.mine_order_list_dz, 0, DzDdqrActivity.class);
		assertEquals(View.GONE, paid.findViewById(R.id.order_pay).getVisibility());
		// Both pay and cancel are hidden once the order is paid.
		assertEquals(View.GONE, paid.findViewById(R.id.order_cancel).getVisibility());

		// a school-bus order: its detail on the school-bus port, without days
		ask(298, "order_insert", "ddh", "username", phone, "L_id", "XC001-01", "vsid", "X101", "s_id", "ST1");
		DzDdqrActivity school = detail(orders(phone), R.id.mine_order_list_dz, 0, DzDdqrActivity.class);
		// The newest order, the school-bus one, is row 0; the test waits for its detail from the
		// school-bus port.
		until(() -> text(school, R.id.order_startname).equals("李村"));
		assertEquals(View.GONE, school.findViewById(R.id.layout_dgts).getVisibility());
		school.findViewById(R.id.order_pay).performClick();
		// Payment for it is marked "dzxc" rather than "dz".
		assertEquals("dzxc", nextStarted(school).getStringExtra("icon"));
	}

	@Test
	public void intercityOrderDetailPaysAndCancels() throws Exception {
		String phone = "13900000705";
		bookCjkc(phone);
		CjyzDdxqActivity detail = detail(orders(phone), R.id.mine_order_list_cjyz, 0, CjyzDdxqActivity.class);
		// The passenger count is the last thing filled in from the backend.
		until(() -> text(detail, R.id.cjyz_order_pass_amount).equals("2"));
		assertEquals("青岛火车站", text(detail, R.id.cjyz_order_startname));
		assertEquals("150 分钟", text(detail, R.id.cjyz_order_yxsj));
		detail.findViewById(R.id.order_pay).performClick();
		Intent pay = nextStarted(detail);
		assertEquals("cjyz", pay.getStringExtra("icon"));
		// The total "zje" is 120 for the two seats, while "amount" travels as an int extra.
		assertEquals("120", pay.getStringExtra("zje"));
		assertEquals(2, pay.getIntExtra("amount", 0));
		detail.findViewById(R.id.order_cancel).performClick();
		toast("取消成功");
		assertTrue(detail.isFinishing());
		CjyzDdxqActivity cancelled = detail(orders(phone), R.id.mine_order_list_cjyz, 0, CjyzDdxqActivity.class);
		// The cancelled state reaches the detail through the "fg" extra, and payment is then
		// hidden.
		assertEquals("订单已取消", cancelled.getIntent().getStringExtra("fg"));
		assertEquals(View.GONE, cancelled.findViewById(R.id.order_pay).getVisibility());
	}

	@Test
	public void myCustomizedLinesLeadOnToTheirTimePage() throws Exception {
		String phone = "13900000706";
		MineWddzActivity none = open(mine(phone), R.id.mine_custom_bus_rl, MineWddzActivity.class);
		// Before joining any line the screen only toasts that there is none.
		toast("暂无您的定制信息");
		// Joins line DZ004 for this user through the customized-bus port, so the list gains one
		// row.
		ask(299, "line_dkt_join", "Table", "lineid", "DZ004", "username", phone);
		MineWddzActivity lines = open(mine(phone), R.id.mine_custom_bus_rl, MineWddzActivity.class);
		assertEquals("我的预约公交", text(lines, R.id.head_text));
		ListView list = (ListView) lines.findViewById(R.id.mine_wddz_listView);
		until(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		assertTrue(Screens.texts(row).contains("已报名"));
		// The row's button leads to the time and place page, carrying the line id and the "dzgj"
		// marker.
		row.findViewById(R.id.yao_minewddz_pay).performClick();
		Intent time = nextStarted(lines);
		assertEquals(DzTimeAndPlaceActivity.class.getName(), time.getComponent().getClassName());
		assertEquals("DZ004", time.getStringExtra("id"));
		assertEquals("dzgj", time.getStringExtra("dz"));
	}
}
