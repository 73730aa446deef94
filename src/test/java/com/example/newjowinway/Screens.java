package com.example.newjowinway;

import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.example.utils.Myshared;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Test helpers: wait for the app's asynchronous work, and read what a screen shows. */
public class Screens {
	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** The next activity that the given one starts, waiting for it. */
	public static Intent nextStarted(Activity a) throws InterruptedException {
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The texts of the shown text views, in layout order. */
	public static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText() + " | ";
		StringBuilder sb = new StringBuilder();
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

	/** Opens the main screen and shows the tab of the given tab-bar button. */
	public static MainActivity mainWithTab(int buttonId) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(buttonId).performClick();
		return main;
	}
}
