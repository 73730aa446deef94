/*
 * Exercises the app's login, registration, password reset, profile, feedback and passenger screens
 * under Robolectric, against one backend started for the whole class. Each test builds activities,
 * fills their fields with set, and clicks views by id or text. It then waits with until and checks
 * toasts, stored preferences, started intents and result codes. SMS codes are read from the
 * backend's log rather than from the app. Users registered by one test stay on the shared backend,
 * so every test that needs a new account takes a fresh phone number. The account 13800000000 with
 * password 12345678 is expected to exist already.
 */
package com.example.newjowinway;

import static com.example.newjowinway.Screens.nextStarted;
import static com.example.newjowinway.Screens.text;
import static com.example.newjowinway.Screens.toast;
import static com.example.newjowinway.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;

import com.example.model.PassengerModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static Backend backend;
	/**
	 * Seeded from the clock modulo 1,000,000 so that separate runs are unlikely to start from the
	 * same number. incrementAndGet hands each call its own value.
	 */
	private static final AtomicInteger serial = new AtomicInteger((int) (System.currentTimeMillis() % 1000000));

	@BeforeClass
	public static void backend() throws Exception {
		// Started once before any test. All tests share it and the users it holds.
		backend = Backend.start();
	}

	private static String freshPhone() {
		// Always 11 digits while the serial stays below 100,000,000; for example, serial 42 gives
		// "13700000042".
		return String.format("137%08d", serial.incrementAndGet());
	}

	private static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String pref(String key) {
		// Reads the app's preferences through Myshared with "" as the default, so a key the app
		// never wrote reads as empty.
		return new Myshared(RuntimeEnvironment.getApplication()).getString(key, "");
	}

	/** Clicks the shown view that reads the given text (buttons wired only by android:onClick). */
	private static boolean clickText(View v, String text) {
		// Searches depth-first. Buttons are TextViews, so the first view whose text matches
		// exactly is clicked and the search stops. False means nothing matched; callers ignore it,
		// so a missing button surfaces in the next assertion.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			v.performClick();
			return true;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (clickText(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** Sends a code to the phone from the given screen's send button and reads it from the SMS gateway's log. */
	private static String sendCode(Activity a, int sendId, String phone) throws InterruptedException {
		// Counting first makes the wait need a new log line rather than one left over from an
		// earlier send to the same number. The newest code is the one returned.
		int before = codes(phone).size();
		a.findViewById(sendId).performClick();
		until(() -> codes(phone).size() > before);
		toast("发送成功");
		List<String> sent = codes(phone);
		return sent.get(sent.size() - 1);
	}

	private static List<String> codes(String phone) {
		List<String> out = new ArrayList<String>();
		// Holds the log's lock while copying, and takes the last six characters of each line that
		// mentions the phone as that line's code.
		synchronized (backend.log) {
			for (String line : backend.log)
				if (line.contains(phone))
					out.add(line.substring(line.length() - 6));
		}
		return out;
	}

	/** Registers a fresh user through the register screen, which logs the app in as it. */
	private static void register(String phone, String pwd) throws InterruptedException {
		RegistActivity r = Robolectric.buildActivity(RegistActivity.class).setup().get();
		set(r, R.id.regist_et_phone, phone);
		String code = sendCode(r, R.id.regist_send, phone);
		set(r, R.id.regist_et_pwd, pwd);
		set(r, R.id.regist_et_pwd1, pwd);
		set(r, R.id.regist_yzm, code);
		// The agreement box must be ticked or the registration is refused, as registrationRefusals
		// shows.
		r.findViewById(R.id.register_checkbox_zhuce).performClick();
		r.findViewById(R.id.regist_to_regist).performClick();
		until(() -> r.isFinishing());
	}

	/** The screen shown again when the one it opened closes. */
	private static void returnTo(ActivityController<?> opener) {
		// Drives the lifecycle an activity goes through when the screen above it closes, so
		// whatever it does on restart and resume runs again.
		opener.pause().stop().restart().resume();
	}

	/** Returns to the opener and waits for its list to be loaded again, with one row. */
	private static void returnTo(ActivityController<?> opener, ListView list) throws InterruptedException {
		// Keeping the old adapter makes the wait need a newly set one rather than the rows already
		// shown. The wait also needs exactly one row, so this suits lists expected to hold one
		// passenger.
		Object before = list.getAdapter();
		returnTo(opener);
		until(() -> list.getAdapter() != before && list.getChildCount() == 1);
	}

	/** Adds a passenger to the user's list on the backend, as AddPassenger sends it. */
	private static void addPassenger(String phone, String name, String id) throws Exception {
		Screens.ask(300, "Passengers", "method", "POST", "username", phone, "PassengerName", name, "CredentialsNo", id,
				"TicketType", "1", "isdefaultgetticket", "0");
	}

	/** Removes the user's passengers on the backend, as the user's other phone does. */
	private static void removeAll(String phone) throws Exception {
		// Lists the user's passengers, then deletes each one by its PassengerID.
		for (JSONObject p : AnalyJson.analyJson(Screens.ask(300, "Passengers", "method", "GET", "username", phone)))
			Screens.ask(300, "Passengers", "method", "DELETE", "username", phone, "PassengerID", p.getString("PassengerID"));
	}

	private static LoginActivity login(String phone, String pwd) {
		// Does not wait for the answer. Callers either wait for the screen to finish or check the
		// toast.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		set(login, R.id.login_phone, phone);
		set(login, R.id.login_pwd, pwd);
		login.findViewById(R.id.login_login).performClick();
		return login;
	}

	@Test
	public void logInStoresTheUserAndCloses() throws Exception {
		LoginActivity login = login("13800000000", "12345678");
		until(() -> login.isFinishing());
		// All four values are ones the app stored on login for the existing account.
		assertEquals("1", pref(Myshared.ISLOGINSTATE));
		assertEquals("13800000000", pref("userid"));
		assertEquals("张三", pref("truename"));
		assertEquals("370202199001011237", pref("IDcard"));
	}

	@Test
	public void refusedLogins() throws Exception {
		LoginActivity login = login("13800000000", "87654321");
		// A wrong password leaves the login screen open.
		toast("密码错误");
		assertFalse(login.isFinishing());
		login(freshPhone(), "12345678");
		toast("用户名不存在");
		login("13800000000", "");
		// This is read right after the click with no wait, so this refusal has to be shown before
		// any backend answer arrives.
		assertEquals("登陆信息不完整", ShadowToast.getTextOfLatestToast());
		// No login in this test succeeded, so the state flag was never written.
		assertEquals("", pref(Myshared.ISLOGINSTATE));
	}

	@Test
	public void registerWithAnSmsCodeLogsInAndOpensTheMainScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The register screen is built from the intent the login screen started, so whatever
		// extras it passes are kept.
		login.findViewById(R.id.login_to_regist).performClick();
		Intent toRegist = nextStarted(login);
		assertEquals(RegistActivity.class.getName(), toRegist.getComponent().getClassName());
		RegistActivity r = Robolectric.buildActivity(RegistActivity.class, toRegist).setup().get();
		// Opens the notice page, whose title and the URL its WebView loaded are checked before
		// registering.
		r.findViewById(R.id.register_lkxz).performClick();
		Intent notice = nextStarted(r);
		AllXzActivity xz = Robolectric.buildActivity(AllXzActivity.class, notice).setup().get();
		assertEquals("旅客注册须知", text(xz, R.id.head_text));
		assertEquals("http://api.bus-notice.example/html/HTMLPage2.html",
				shadowOf((WebView) xz.findViewById(R.id.xzWeb)).getLastLoadedUrl());

		String phone = freshPhone();
		set(r, R.id.regist_et_phone, phone);
		String code = sendCode(r, R.id.regist_send, phone);
		// After a send, the button shows a countdown in seconds.
		assertTrue(text(r, R.id.regist_send).matches("\\d+秒"));
		set(r, R.id.regist_et_pwd, "abcd1234");
		set(r, R.id.regist_et_pwd1, "abcd1234");
		set(r, R.id.regist_yzm, code);
		r.findViewById(R.id.register_checkbox_zhuce).performClick();
		r.findViewById(R.id.regist_to_regist).performClick();
		// A successful registration opens the main screen and stores the user as logged in.
		assertEquals(MainActivity.class.getName(), nextStarted(r).getComponent().getClassName());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(phone, pref("userid"));
		assertEquals("1", pref(Myshared.ISLOGINSTATE));
		// The new password must also work for a later login.
		LoginActivity again = login(phone, "abcd1234");
		until(() -> again.isFinishing());
	}

	@Test
	public void registrationRefusals() throws Exception {
		// The refusals are met in order: password length, matching passwords, the agreement box, a
		// code never sent, a wrong code, then a phone that is already registered. Each step fixes
		// only the refusal before it.
		RegistActivity r = Robolectric.buildActivity(RegistActivity.class).setup().get();
		String phone = freshPhone();
		set(r, R.id.regist_et_phone, phone);
		set(r, R.id.regist_yzm, "000000");
		set(r, R.id.regist_et_pwd, "short");
		set(r, R.id.regist_et_pwd1, "short");
		r.findViewById(R.id.regist_to_regist).performClick();
		assertEquals("密码长度不符合", ShadowToast.getTextOfLatestToast());
		set(r, R.id.regist_et_pwd, "abcd1234");
		set(r, R.id.regist_et_pwd1, "abcd12345");
		r.findViewById(R.id.regist_to_regist).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		set(r, R.id.regist_et_pwd1, "abcd1234");
		r.findViewById(R.id.regist_to_regist).performClick();
		assertEquals("请阅读并同意旅客注册须知", ShadowToast.getTextOfLatestToast());
		r.findViewById(R.id.register_checkbox_zhuce).performClick();
		r.findViewById(R.id.regist_to_regist).performClick();
		// No code has been sent for this number yet, so verification itself fails.
		toast("验证码验证失败");
		// After a real code is sent, the field is set to a value guaranteed to differ from it.
		String code = sendCode(r, R.id.regist_send, phone);
		set(r, R.id.regist_yzm, code.equals("000000") ? "111111" : "000000");
		r.findViewById(R.id.regist_to_regist).performClick();
		toast("验证码错误");
		set(r, R.id.regist_et_phone, "13800000000");
		// The code field still holds the wrong code, yet the refusal now expected is the existing
		// user.
		r.findViewById(R.id.regist_to_regist).performClick();
		toast("用户名已存在");
		assertFalse(r.isFinishing());
		// Nothing was stored, since every attempt was refused.
		assertEquals("", pref("userid"));
	}

	@Test
	public void forgottenPasswordIsSetAgainWithAnSmsCode() throws Exception {
		String phone = freshPhone();
		// Registers with the first password, so the reset below must replace it.
		register(phone, "first1234");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_lost_pwd).performClick();
		ZhmmActivity1 z = Robolectric.buildActivity(ZhmmActivity1.class, nextStarted(login)).setup().get();
		set(z, R.id.zhmm_et_phone, phone);
		String code = sendCode(z, R.id.zhmm_send_yzm, phone);
		set(z, R.id.zhmm_yzm, code);
		set(z, R.id.zhmm_et_pwd1, "second1234");
		set(z, R.id.zhmm_et_pwd2, "second1234");
		z.findViewById(R.id.zhmm_submit).performClick();
		// The reset screen closing marks success. The old password is then refused and the new one
		// accepted.
		until(() -> z.isFinishing());
		login(phone, "first1234");
		toast("密码错误");
		LoginActivity again = login(phone, "second1234");
		until(() -> again.isFinishing());
	}

	@Test
	public void profileIsSavedAfterTheIdCheckAndLogOutClearsTheLogin() throws Exception {
		String phone = freshPhone();
		register(phone, "abcd1234");
		// Built the way the mine screen would open it, with the phone as the username extra.
		Intent fromMine = new Intent(RuntimeEnvironment.getApplication(), MinePersonalInfActivity.class);
		fromMine.putExtra("username", phone);
		MinePersonalInfActivity info = Robolectric.buildActivity(MinePersonalInfActivity.class, fromMine).setup().get();
		// A newly registered user has no name yet.
		assertEquals("", text(info, R.id.mine_per_inf_name));
		set(info, R.id.mine_per_inf_name, "赵六");
		set(info, R.id.mine_per_inf_sex, "女");
		set(info, R.id.mine_per_inf_email, "zl@example.com");
		set(info, R.id.mine_per_inf_sfz, "370211198506152046");
		info.findViewById(R.id.mine_per_inf_save).performClick();
		// The first ID number fails the app's check and nothing is saved; the second one passes.
		assertEquals("身份证无效，不是合法的身份证号码", ShadowToast.getTextOfLatestToast());
		set(info, R.id.mine_per_inf_sfz, "51010719990228004X");
		info.findViewById(R.id.mine_per_inf_save).performClick();
		until(() -> info.isFinishing());
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals("赵六", pref("truename"));

		MinePersonalInfActivity shown = Robolectric.buildActivity(MinePersonalInfActivity.class, fromMine).setup().get();
		// A fresh screen shows what the backend saved.
		assertEquals("51010719990228004X", text(shown, R.id.mine_per_inf_sfz));
		shown.findViewById(R.id.mine_per_inf_quit).performClick();
		assertTrue(shown.isFinishing());
		// Logging out writes "0" for the state and clears the user id.
		assertEquals("0", pref(Myshared.ISLOGINSTATE));
		assertEquals("", pref("userid"));
		LoginActivity again = login(phone, "abcd1234");
		until(() -> again.isFinishing());
		// The email returns on the next login, so it was saved on the backend and not only on the
		// device.
		assertEquals("zl@example.com", pref("email"));
	}

	@Test
	public void feedbackIsSent() throws Exception {
		// Logs in with the existing account through Screens before the feedback screen is built.
		Screens.login("13800000000");
		Intent fromMine = new Intent(RuntimeEnvironment.getApplication(), MineYjfkActivity.class);
		fromMine.putExtra("username", "13800000000");
		MineYjfkActivity f = Robolectric.buildActivity(MineYjfkActivity.class, fromMine).setup().get();
		// The phone field is filled from the username extra.
		assertEquals("13800000000", text(f, R.id.yjfk_telep));
		set(f, R.id.yjfk_nrtext, "车很准时 & 干净");
		f.findViewById(R.id.yao_yjfk_submit).performClick();
		// Submitting without a product type is refused, even with text filled in.
		assertEquals("请填写手机号并选择产品类型", ShadowToast.getTextOfLatestToast());
		f.findViewById(R.id.yjfk_cplb_dzfw).performClick();
		f.findViewById(R.id.yao_yjfk_submit).performClick();
		until(() -> f.isFinishing());
		assertEquals("提交成功,感谢您提的宝贵意见", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commonPassengersAreAddedEditedAndDeleted() throws Exception {
		String phone = freshPhone();
		register(phone, "abcd1234");
		ActivityController<MinePassenger> mine = Robolectric.buildActivity(MinePassenger.class).setup();
		MinePassenger m = mine.get();
		// A new user starts with no passengers, so the empty-list hint appears.
		toast("您还没有添加过乘客，可在添加常用人中添加");
		m.findViewById(R.id.addperson).performClick();
		AddPassenger add = Robolectric.buildActivity(AddPassenger.class, nextStarted(m)).setup().get();
		set(add, R.id.addpass_name, "王五");
		set(add, R.id.addpass_id, "37028319781120301X");
		set(add, R.id.addpass_telep, "1390000");
		// The submit button has no id used here, so it is found by its text.
		clickText(add.getWindow().getDecorView(), "提交");
		// The phone is checked before the ID number, so the short phone is refused first.
		assertEquals("请输入合法的手机号", ShadowToast.getTextOfLatestToast());
		set(add, R.id.addpass_telep, "13900000003");
		clickText(add.getWindow().getDecorView(), "提交");
		assertEquals("身份证无效，不是合法的身份证号码", ShadowToast.getTextOfLatestToast());
		set(add, R.id.addpass_id, "370283197811203010");
		clickText(add.getWindow().getDecorView(), "提交");
		until(() -> add.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		ListView list = (ListView) m.findViewById(R.id.person_listView);
		// Waits for the reload on return to show the one passenger just added.
		returnTo(mine, list);
		assertEquals("王五 | 370283197811203010 | 编辑 | ", Screens.texts(list.getChildAt(0)));
		// The row's edit icon starts EditPassenger for that passenger.
		list.getChildAt(0).findViewById(R.id.imageView1).performClick();
		EditPassenger edit = Robolectric.buildActivity(EditPassenger.class, nextStarted(m)).setup().get();
		assertEquals("王五", text(edit, R.id.editpass_name));
		edit.findViewById(R.id.edit_deletname).performClick();
		set(edit, R.id.editpass_name, "王五一");
		clickText(edit.getWindow().getDecorView(), "保存");
		until(() -> edit.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		returnTo(mine, list);
		assertEquals("王五一 | 370283197811203010 | 编辑 | ", Screens.texts(list.getChildAt(0)));

		// Calls the long-click listener directly, which brings up the delete confirmation. Its
		// positive button is looked up by btn_pos, the id the widgets AlertDialog uses; that
		// button runs the listener and then dismisses the dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		// The list empties in place after the delete, without a return.
		until(() -> list.getAdapter().getCount() == 0);
		// Clearing toasts first means the check below needs a new empty-list hint from the reload
		// on return.
		ShadowToast.reset();
		returnTo(mine);
		toast("您还没有添加过乘客，可在添加常用人中添加");
		assertEquals(0, list.getAdapter().getCount());

		// one removed on another phone is no longer shown on return
		addPassenger(phone, "赵六", "370202199001011237");
		returnTo(mine, list);
		removeAll(phone);
		ShadowToast.reset();
		returnTo(mine);
		toast("您还没有添加过乘客，可在添加常用人中添加");
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void studentsAreAddedEditedAndChosen() throws Exception {
		register(freshPhone(), "abcd1234");
		Intent fromOrder = new Intent(RuntimeEnvironment.getApplication(), ChoosePassenger.class);
		// The xsxx icon opens the chooser for students, and the school id is passed on to the add
		// screen.
		fromOrder.putExtra("icon", "xsxx").putExtra("school_id", "1");
		ActivityController<ChoosePassenger> choose = Robolectric.buildActivity(ChoosePassenger.class, fromOrder).setup();
		ChoosePassenger c = choose.get();
		toast("您还没有添加过乘客，可在添加常用人中添加");
		c.findViewById(R.id.addperson).performClick();
		Intent toAdd = nextStarted(c);
		assertEquals("1", toAdd.getStringExtra("school_id"));
		AddPassenger add = Robolectric.buildActivity(AddPassenger.class, toAdd).setup().get();
		assertEquals("添加学生", text(add, R.id.head_text));
		set(add, R.id.addpass_stu_name, "李小红");
		clickText(add.getWindow().getDecorView(), "提交");
		// Gender, year, class and guardians are still missing, so the student is refused.
		assertEquals("请完善学生信息", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.student_girl).performClick();
		add.findViewById(R.id.cxqu_school_year).performClick();
		// Picks the seventh entry of the year list; the edit screen later expects the current year
		// in that field.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		set(add, R.id.cxqu_school_class, "一年级一班");
		set(add, R.id.addpass_stu_jhr_name, "李四");
		set(add, R.id.addpass_stu_jhr_telep, "13900000001");
		set(add, R.id.addpass_stu_jhr_name1, "李母");
		set(add, R.id.addpass_stu_jhr_telep1, "13900000004");
		clickText(add.getWindow().getDecorView(), "提交");
		until(() -> add.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		ListView list = (ListView) c.findViewById(R.id.qpr_listView);
		returnTo(choose, list);
		// A student row starts with an empty text, followed by the name and gender.
		assertEquals(" | 李小红 | 女 | 编辑 | ", Screens.texts(list.getChildAt(0)));
		list.getChildAt(0).findViewById(R.id.imageView1).performClick();
		Intent toEdit = nextStarted(c);
		// The edit intent carries icon xc, not the xsxx the chooser was opened with.
		assertEquals("xc", toEdit.getStringExtra("icon"));
		EditPassenger edit = Robolectric.buildActivity(EditPassenger.class, toEdit).setup().get();
		assertEquals("李四", text(edit, R.id.edit_stu_jhr_name));
		assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)),
				text(edit, R.id.cxqu_school_year));
		set(edit, R.id.cxqu_school_class, "二年级一班");
		clickText(edit.getWindow().getDecorView(), "保存");
		until(() -> edit.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		returnTo(choose, list);
		list.getChildAt(0).findViewById(R.id.radioButton).performClick();
		c.findViewById(R.id.add).performClick();
		// Choosing a student returns code 22, with the chosen list under qpr, including the edited
		// class and both guardians.
		assertEquals(22, shadowOf(c).getResultCode());
		@SuppressWarnings("unchecked")
		List<PassengerModel> chosen = (List<PassengerModel>) shadowOf(c).getResultIntent().getSerializableExtra("qpr");
		assertEquals("李小红", chosen.get(0).getPassName());
		assertEquals("二年级一班", chosen.get(0).getS_class());
		assertEquals("13900000001", chosen.get(0).getPassTelep());
		assertEquals("李母", chosen.get(0).getContactname2());
	}

	@Test
	public void passengersAndATicketCollectorAreChosenForAnOrder() throws Exception {
		String phone = freshPhone();
		register(phone, "abcd1234");
		addPassenger(phone, "张甲", "370202199001011237");
		addPassenger(phone, "李乙", "370211198506152045");
		Intent fromOrder = new Intent(RuntimeEnvironment.getApplication(), ChoosePassenger.class);
		List<PassengerModel> inOrder = new java.util.ArrayList<PassengerModel>();
		// A child ticket already in the order, with type 2 and price 15.
		inOrder.add(new PassengerModel("", "儿童票1", "", "", 15f, 2, 0, "P1"));
		// ck mode, with an adult price of 30 and the order's existing passengers.
		fromOrder.putExtra("icon", "ck").putExtra("price", 30f).putExtra("passList", (java.io.Serializable) inOrder);
		ChoosePassenger c = Robolectric.buildActivity(ChoosePassenger.class, fromOrder).setup().get();
		ListView list = (ListView) c.findViewById(R.id.person_listView);
		until(() -> list.getChildCount() == 2);
		c.findViewById(R.id.add).performClick();
		// Submitting with nothing checked is refused.
		assertEquals("请选择乘客", ShadowToast.getTextOfLatestToast());
		list.getChildAt(1).findViewById(R.id.checkBox1).performClick();
		c.findViewById(R.id.add).performClick();
		// Returns code 20. The checked adult comes first at the adult price, then the order's
		// child entry, with its type and price kept.
		assertEquals(20, shadowOf(c).getResultCode());
		@SuppressWarnings("unchecked")
		List<PassengerModel> chosen = (List<PassengerModel>) shadowOf(c).getResultIntent().getSerializableExtra("passenger");
		assertEquals(2, chosen.size());
		assertEquals("李乙", chosen.get(0).getPassName());
		assertEquals(30f, chosen.get(0).getPrice(), 0);
		assertEquals(2, chosen.get(1).getType());
		assertEquals(15f, chosen.get(1).getPrice(), 0);

		// qpr mode picks a single ticket collector and answers with code 21.
		fromOrder = new Intent(RuntimeEnvironment.getApplication(), ChoosePassenger.class).putExtra("icon", "qpr");
		ChoosePassenger q = Robolectric.buildActivity(ChoosePassenger.class, fromOrder).setup().get();
		ListView qprs = (ListView) q.findViewById(R.id.qpr_listView);
		until(() -> qprs.getChildCount() == 2);
		q.findViewById(R.id.add).performClick();
		assertEquals("请选择取票人", ShadowToast.getTextOfLatestToast());
		qprs.getChildAt(0).findViewById(R.id.radioButton).performClick();
		q.findViewById(R.id.add).performClick();
		assertEquals(21, shadowOf(q).getResultCode());
		@SuppressWarnings("unchecked")
		List<PassengerModel> qpr = (List<PassengerModel>) shadowOf(q).getResultIntent().getSerializableExtra("qpr");
		assertEquals("张甲", qpr.get(0).getPassName());

		// the back button leaves the collector screen once one is checked
		ChoosePassenger back = Robolectric.buildActivity(ChoosePassenger.class, fromOrder).setup().get();
		ListView backList = (ListView) back.findViewById(R.id.qpr_listView);
		until(() -> backList.getChildCount() == 2);
		backList.getChildAt(1).findViewById(R.id.radioButton).performClick();
		// Once a collector is checked, the back button closes the screen.
		back.findViewById(R.id.back).performClick();
		assertTrue(back.isFinishing());

		// collectors removed on another phone are no longer shown on return
		ActivityController<ChoosePassenger> again = Robolectric.buildActivity(ChoosePassenger.class, fromOrder).setup();
		ListView shown = (ListView) again.get().findViewById(R.id.qpr_listView);
		until(() -> shown.getChildCount() == 2);
		// Removed on the backend while the screen is still open.
		removeAll(phone);
		ShadowToast.reset();
		returnTo(again);
		toast("您还没有添加过乘客，可在添加常用人中添加");
		assertEquals(0, shown.getChildCount());
	}

	@Test
	public void aCheckedRowOffScreenChoosesItsOwnPassenger() throws Exception {
		String phone = freshPhone();
		register(phone, "abcd1234");
		for (int i = 0; i < 15; i++)
			addPassenger(phone, "P" + i, "ID" + i);
		Intent fromOrder = new Intent(RuntimeEnvironment.getApplication(), ChoosePassenger.class);
		fromOrder.putExtra("icon", "ck").putExtra("price", 30f);
		ChoosePassenger c = Robolectric.buildActivity(ChoosePassenger.class, fromOrder).setup().get();
		ListView list = (ListView) c.findViewById(R.id.person_listView);
		until(() -> list.getChildCount() > 0);
		// Fewer than 15 rows are shown at once, so reaching P14 needs scrolling.
		assertTrue(list.getChildCount() < 15);
		while (list.getLastVisiblePosition() < 14) // scrolled as a finger does, so rows are reused
			list.scrollListBy(list.getChildAt(0).getHeight());
		// Child indices count from the first visible row, so position 14 maps to 14 minus the
		// first visible position.
		View row = list.getChildAt(14 - list.getFirstVisiblePosition());
		assertEquals("P14", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		row.findViewById(R.id.checkBox1).performClick();
		c.findViewById(R.id.add).performClick();
		@SuppressWarnings("unchecked")
		List<PassengerModel> chosen = (List<PassengerModel>) shadowOf(c).getResultIntent().getSerializableExtra("passenger");
		// Only P14 is chosen, even though its row view may have shown other passengers before
		// being reused.
		assertEquals(1, chosen.size());
		assertEquals("P14", chosen.get(0).getPassName());
	}

	@Test
	public void childTicketsCountBetweenZeroAndTwo() {
		ChildActivity child = Robolectric.buildActivity(ChildActivity.class).setup().get();
		// Pressing minus first and then plus three times must stop at 2, with a warning.
		child.findViewById(R.id.child_jian).performClick();
		for (int i = 0; i < 3; i++)
			child.findViewById(R.id.child_jia).performClick();
		assertEquals("最多只能购买2张儿童票", ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(child, R.id.child_count));
		child.findViewById(R.id.child_submit).performClick();
		// Submitting returns code 22, with the count under childCount.
		assertEquals(22, shadowOf(child).getResultCode());
		assertEquals(2, shadowOf(child).getResultIntent().getIntExtra("childCount", -1));
	}
}
