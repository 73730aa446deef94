/*
 * Gives the Robolectric tests their shared steps: a polling wait that drains the main looper until
 * a condition holds, readers for toasts, started intents and on-screen text, direct starters for
 * activities, a stored login, and a plain HTTP call to the test backend. Nearly every helper that
 * waits goes through until, so the ten-second limit and the looper drain apply everywhere.
 * nextStarted and chooseFirst take entries off an activity shadow's record of started intents, so
 * a later read no longer sees them.
 */
package com.example.newjowinway;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.example.utils.Myshared;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

/** Test helpers: wait for the app's asynchronous work, read what a screen shows, and reach the backend. */
public class Screens {
	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void until(BooleanSupplier done) throws InterruptedException {
		// The deadline is fixed once, so the limit covers every poll together rather than each
		// one.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs everything posted to the main looper so far, including callbacks posted
			// by background work, before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			// The deadline is checked only after the condition, so a condition that turns true on
			// the last poll still passes.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// The short pause gives background threads, such as network calls, time to post their
			// results before the next drain.
			Thread.sleep(20);
		}
	}

	/** The next activity that the given one starts, waiting for it. */
	public static Intent nextStarted(Activity a) throws InterruptedException {
		// A one-element array is used because a lambda cannot assign a local. Each poll takes an
		// entry off the shadow's record, so the entry found has to be kept here or it would be
		// lost.
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the given toast. */
	public static void toast(String expected) throws InterruptedException {
		// Only the latest toast is compared, so a matching toast left over from earlier satisfies
		// the wait at once.
		until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The toast that a tap shows, waiting for it. */
	public static String toastAfter(Runnable tap) throws InterruptedException {
		// Clearing first stops a toast shown before the tap from being returned as the tap's
		// toast.
		ShadowToast.reset();
		tap.run();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts the activity an intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		// The intent must name an explicit component, or getComponent returns null and this
		// throws. setup runs the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup().get();
	}

	/** The text that a text view of the screen shows. */
	public static String text(Activity a, int id) {
		// Fails with a ClassCastException if the id is not a text view, and with a
		// NullPointerException if the screen lacks it.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of the shown text views, in layout order. */
	public static String texts(View v) {
		// INVISIBLE and GONE both drop the view together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		// Subclasses such as buttons and check boxes count as leaves, and their children are not
		// visited. Each text ends with " | ", so visible "A" followed by "B" gives "A | B | ".
		if (v instanceof TextView)
			return ((TextView) v).getText() + " | ";
		StringBuilder sb = new StringBuilder();
		// A view that is neither a text view nor a group adds an empty string.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** Logs the app in as the given user, as LoginActivity stores it. */
	public static void login(String phone) {
		Myshared share = new Myshared(RuntimeEnvironment.getApplication());
		share.saveData("userid", phone);
		share.saveData(Myshared.ISLOGINSTATE, "1");
	}

	/** Picks the first person of ChoosePassenger, which the screen opened for a result, and hands the pick back. */
	public static void chooseFirst(Activity from) throws Exception {
		// The screen must already have started ChoosePassenger for a result. This read consumes
		// that entry, and if none is recorded the access to intent throws.
		Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
		ChoosePassenger choose = Robolectric.buildActivity(ChoosePassenger.class, request).setup().get();
		ListView list = choose.findViewById(R.id.qpr_listView);
		// The rows load asynchronously, so the list has no children until the wait sees them.
		until(() -> list.getChildCount() > 0);
		// Child 0 is the first row laid out, which is the first item only while the list is
		// scrolled to the top.
		list.getChildAt(0).findViewById(R.id.radioButton).performClick();
		choose.findViewById(R.id.add).performClick();
		// The code and intent that ChoosePassenger set are passed back unchanged, as the real
		// return would deliver them.
		shadowOf(from).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
	}

	/** Sends a request straight to the backend, as the app sends it, with the given names and values; its answer. */
	public static String ask(int port, String name, String... kv) throws Exception {
		// The port comes from the caller.
		StringBuilder url = new StringBuilder("http://api.transit.example:" + port + "/api/" + name + "/?");
		// kv alternates names and values, so an odd length throws ArrayIndexOutOfBoundsException.
		// Only values are URL-encoded, and a trailing '&' is left, so ask(p, "x", "a", "b c") ends
		// in "/api/x/?a=b+c&".
		for (int i = 0; i < kv.length; i += 2)
			url.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
		// The stream is closed even if reading fails.
		try (InputStream in = new URL(url.toString()).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The tab that the main screen shows. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(MainActivity main) {
		// The caller chooses T. If it differs from the tab's real class, the failure shows up at
		// the caller's assignment, not here.
		return (T) main.getLocalActivityManager().getCurrentActivity();
	}

	/** Opens the main screen and shows the tab of the given tab-bar button. */
	public static MainActivity mainWithTab(int buttonId) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The click runs the tab bar's own handler, which switches the embedded tab activity.
		main.findViewById(buttonId).performClick();
		return main;
	}
}
