package com.example.newjowinway;

import static com.example.newjowinway.Screens.nextStarted;
import static com.example.newjowinway.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.security.Permission;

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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.webkit.WebView;
import backend.Backend;

import com.example.http.UpdateService;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The About screen as the app runs with the given installed version code. */
	private static MineAboutJalronorActivity about(int versionCode) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
		return Robolectric.buildActivity(MineAboutJalronorActivity.class).setup().get();
	}

	@Test
	public void aboutChecksTheVersionAgainstTheBackend() throws Exception {
		MineAboutJalronorActivity latest = about(3);
		assertEquals("当前版本号:1.0", text(latest, R.id.mine_about_version));
		latest.findViewById(R.id.mine_ab_version).performClick();
		until(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(latest).getNextStartedService());

		// version 2: an offered update, asked in a dialog
		MineAboutJalronorActivity offered = about(2);
		offered.findViewById(R.id.mine_ab_version).performClick();
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("版本升级？", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("新增城际约租车订单详情", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
		dialog.findViewById(R.id.btn_pos).performClick();
		Intent service = shadowOf(offered).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertTrue(service.getStringExtra("url").endsWith("/files/newjowinway-3.apk"));

		// version 1: version 2 in between is forced, so the download starts without asking
		MineAboutJalronorActivity forced = about(1);
		forced.findViewById(R.id.mine_ab_version).performClick();
		until(() -> shadowOf(forced).peekNextStartedService() != null);
		assertTrue(shadowOf(forced).getNextStartedService().getStringExtra("url").endsWith("/files/newjowinway-3.apk"));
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
		Intent[] start = new Intent[1];
		until(() -> (start[0] = shadowOf(about).getNextStartedService()) != null);
		UpdateService service = Robolectric.buildService(UpdateService.class, start[0]).create().get();
		service.onStartCommand(start[0], 0, 1);
		NotificationManager nm = (NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getNotification(0);
		assertEquals(R.drawable.notification_icon, shown.icon);
		FrameLayout parent = new FrameLayout(about);
		assertEquals("正在下载", ((TextView) shown.contentView.apply(about, parent)
				.findViewById(R.id.content_view_text1)).getText().toString());

		SecurityManager before = System.getSecurityManager();
		String exited = null;
		System.setSecurityManager(new NoExit());
		try {
			until(() -> shadowOf(about).peekNextStartedActivity() != null);
		} catch (SecurityException e) {
			exited = e.getMessage();
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals("exit 0", exited);
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(215, new java.io.File(install.getData().getPath()).length());
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(UpdateService.class.getName(), stopped.getComponent().getClassName());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void aboutShowsTheAnnouncementsAndOneInFull() throws Exception {
		MineAboutJalronorActivity about = about(1);
		about.findViewById(R.id.mine_ab_gg).performClick();
		GongGaoActivity gg = Robolectric.buildActivity(GongGaoActivity.class, nextStarted(about)).setup().get();
		ListView list = (ListView) gg.findViewById(R.id.fwgg_listView1);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		shadowOf(list).populateItems();
		assertEquals("定制公交新开通线路 | 2026-11-20  08:00:00 | ", Screens.texts(list.getChildAt(1)));
		shadowOf(list).performItemClick(1);
		NewsDetialActivity detail = Robolectric.buildActivity(NewsDetialActivity.class, nextStarted(gg)).setup().get();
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
		dialog.findViewById(R.id.btn_pos).performClick();
		Intent call = nextStarted(about);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:00123", call.getDataString());

		about.findViewById(R.id.mine_ab_help).performClick();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, nextStarted(about)).setup().get();
		assertEquals("帮助中心", text(help, R.id.head_text));
		assertEquals("http://api.transit-app.example/html/helper.html",
				shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl());
	}

	@Test
	public void webPageAndCharterTimes() throws Exception {
		Intent page = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url",
				"http://api.transit-app.example/html/helper.html");
		WebView web = (WebView) Robolectric.buildActivity(WebActivity.class, page).setup().get()
				.findViewById(R.id.activity_detail_web);
		assertEquals("http://api.transit-app.example/html/helper.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebChromeClient() instanceof MyAndroidWebChromeClient);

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
		assertEquals("", text(baoche, R.id.baoche_end_time));
	}

	@Test
	public void discountsListTheUsersRedPackets() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MineDiscountActivity.class)
				.putExtra("username", "13800000000");
		MineDiscountActivity discounts = Robolectric.buildActivity(MineDiscountActivity.class, in).setup().get();
		ListView list = (ListView) discounts.findViewById(R.id.discount_listView);
		until(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("5元 | (此红包可在定制公交使用) | 2026-12-01至2027-06-30 | 未使用 | ", Screens.texts(list.getChildAt(2)));
	}
}
