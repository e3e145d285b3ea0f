package com.fenvatec.ksbao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenvatec.ksbao.ui.UIStart;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: opens UIStart as the launcher does, lets the splash run out and
 * prints the screen it reaches with its visible texts. -DautoLogin=true stores a user first.
 */
public class AppStart extends AppTestCase {

	@Test
	public void launch() {
		if (Boolean.getBoolean("autoLogin")) {
			app().setProperty("username", "demo");
			app().setProperty("password", "abc123");
			app().setProperty("auto_login", "true");
		}
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity splash = Robolectric.buildActivity(UIStart.class, launcher).setup().get();
		print(splash);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Intent intent = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(classOf(intent), intent).setup().get();
		// the screen's requests run on their own threads: give them a second
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			sleep(20);
		}
		print(screen);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		for (String text : visibleTexts(activity.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
	}
}
