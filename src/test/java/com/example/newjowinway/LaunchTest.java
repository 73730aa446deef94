/*
 * Drives the app's start-up path under Robolectric against an in-process backend: the launcher
 * activity hands off, through the intent it starts, to the guide on a first run and to the picture
 * splash later, and the splash then opens the main screen. Each test builds the next activity from
 * the intent its predecessor started, so the chain follows real navigation rather than direct
 * construction. The first-run flag lives in shared preferences, which is why the second test
 * writes it before launching. A last test checks the JSON and encryption helpers on edge input.
 */
package com.example.newjowinway;

import static com.example.newjowinway.Screens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import backend.Backend;

import com.example.utils.AnalyJson;
import com.example.utils.Encrypt;
import com.example.utils.Myshared;
import com.google.gson.JsonObject;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * Started once for the class; any test that stops the backend restarts it in a finally block
	 * so later tests still reach it.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/**
	 * Which screen this intent targets depends on the stored first-login flag, so callers read it
	 * after arranging that flag.
	 */
	private static Intent fromLauncher() throws Exception {
		return nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
	}

	@Test
	public void firstRunShowsTheGuideThenTheSplash() throws Exception {
		Intent guide = fromLauncher();
		assertEquals(WelcomeActivity.class.getName(), guide.getComponent().getClassName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, guide).setup().get();
		welcome.findViewById(R.id.welcome_start).performClick();
		assertEquals(FontActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
		// Launching again now skips the guide, which shows the guide's start button recorded the
		// first run.
		assertEquals(FontActivity.class.getName(), fromLauncher().getComponent().getClassName());
	}

	@Test
	public void laterRunsShowTheSplashPictureThenTheMainScreen() throws Exception {
		// Marks the first login as done so the launcher goes straight to FontActivity instead of
		// the guide.
		new Myshared(RuntimeEnvironment.getApplication()).saveData(Myshared.ISFIRSTLOGIN, "1");
		FontActivity font = Robolectric.buildActivity(FontActivity.class, fromLauncher()).setup().get();
		Intent main = nextStarted(font);
		// The splash picture comes from the backend, so a non-null drawable shows the fetch
		// succeeded.
		assertNotNull(((ImageView) font.findViewById(R.id.fontpage_iv)).getDrawable());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		System.out.println("The app reached " + activity.getLocalClassName() + ": "
				+ Screens.texts(activity.getWindow().getDecorView()));
		assertEquals("青岛", ((TextView) activity.findViewById(R.id.main_location)).getText().toString());
		assertEquals(4, ((RadioGroup) activity.findViewById(R.id.main_tab_group)).getChildCount());
		// The shown location and the stored city must agree.
		assertEquals("青岛", new Myshared(activity).getString("city", ""));
	}

	@Test
	public void splashGoesOnToTheMainScreenWithoutTheBackendOrItsPicture() throws Exception {
		// With the backend down the splash must still move on, and with no picture; it is
		// restarted in finally even if an assertion fails.
		Backend.stop();
		try {
			FontActivity font = Robolectric.buildActivity(FontActivity.class).setup().get();
			assertEquals(MainActivity.class.getName(), nextStarted(font).getComponent().getClassName());
			assertEquals(null, ((ImageView) font.findViewById(R.id.fontpage_iv)).getDrawable());
		} finally {
			Backend.start();
		}

		// the backend names a picture that it doesn't hold
		Field field = Backend.class.getDeclaredField("seed");
		// setAccessible lets the test read the field whatever its declared visibility.
		field.setAccessible(true);
		// The seed object is changed in place, so the next splash request sees the new picture
		// name.
		JsonObject seed = (JsonObject) field.get(Backend.start());
		seed.addProperty("splashpic", "missing.png");
		try {
			FontActivity font = Robolectric.buildActivity(FontActivity.class).setup().get();
			assertEquals(MainActivity.class.getName(), nextStarted(font).getComponent().getClassName());
		} finally {
			// Restores the picture name so later tests see the normal splash.
			seed.addProperty("splashpic", "splash.png");
		}
	}

	@Test
	public void answersTooShortToHoldTheirKeyReadAsNoneAndDecryptReadsWhatEncryptWrote() {
		// Four characters are too short to hold the key, so the code reads as an empty string and
		// the list parse of an empty answer is empty.
		assertEquals("", AnalyJson.getCode("0000"));
		assertTrue(AnalyJson.analyJson("").isEmpty());
		// Round trip with one key: decrypt must return exactly what encrypt was given.
		assertEquals("pass123", Encrypt.decrypt(Encrypt.encrypt("pass123", "jowin123"), "jowin123"));
	}
}
