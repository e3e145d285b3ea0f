/*
 * Runs the splash screen until its animation ends and checks which screen it opens, depending on
 * the stored auto-login properties. splashRunsOut returns the intent the splash started as it
 * finished.
 */
package com.fenvatec.ksbao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenvatec.ksbao.AppTestCase;

import java.time.Duration;

import org.junit.Test;

public class StartTest extends AppTestCase {

	private Intent splashRunsOut() {
		UIStart splash = start(UIStart.class, new Intent(Intent.ACTION_MAIN));
		// the splash's 2 s animation is its timer
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void opensLoginWithoutAutoLogin() {
		app().setProperty("auto_login", "false");
		Intent next = splashRunsOut();
		assertEquals(UILogin.class.getName(), next.getComponent().getClassName());
		assertNull(app().getSession().getUser());
	}

	@Test
	public void autoLoginSetsTheStoredUserAndOpensTheList() {
		app().setProperty("username", "demo");
		app().setProperty("password", "abc123");
		// With auto login on, the stored name, password and flag become the session user; the
		// upper-case "TRUE" still reads as true.
		app().setProperty("remb_pwd", "TRUE");
		app().setProperty("auto_login", "true");
		Intent next = splashRunsOut();
		assertEquals(UIList.class.getName(), next.getComponent().getClassName());
		// The list is opened with a fixed name extra.
		assertEquals("yongyou", next.getStringExtra("name"));
		assertEquals("demo", app().getSession().getUser().getUsername());
		assertEquals("abc123", app().getSession().getUser().getPassword());
		assertTrue(app().getSession().getUser().isRembPwd());
	}
}
