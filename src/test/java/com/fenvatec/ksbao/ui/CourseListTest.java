/*
 * Drives UIList, the chapter list opened with a course name extra, through Robolectric and the
 * test base's start and waitFor helpers. The first test waits for the chapters and both prices to
 * load. It then follows a chapter tap to UIThreeList, the header button and menu key to
 * DialogMenuMain, and the back paths, which depend on the session's login flag. The second test
 * makes the Products route fail and checks that its message reaches an alert dialog. rows,
 * assertStarted and key are static so that the other screen tests can reuse them.
 */
package com.fenvatec.ksbao.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppTestCase;
import com.fenvatec.ksbao.common.DemoApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The chapter list of the session's course (UIList) and where it leads. */
public class CourseListTest extends AppTestCase {

	/**
	 * Builds a fresh row view for each adapter position, passing no view to recycle, and reads its
	 * tvContent text, so the list compares as plain titles in order.
	 */
	static List<String> rows(ListView lv) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			titles.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvContent)).getText().toString());
		}
		return titles;
	}

	static void assertStarted(Activity from, Class<?> type) {
		// Robolectric's getNextStartedActivity takes the intent off the queue, so two calls in a
		// row check two separate starts.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
	}

	static void key(Activity a, int code) {
		a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void chaptersPricesAndTheirVideoList() {
		app().setProperty("auto_login", "false");
		app().getSession().setLogin(false);
		// Both prices are cleared first so that the wait below only ends once this screen has
		// loaded them again.
		DemoApplication.put("yongyoumony", null);
		DemoApplication.put("jindiemony", null);
		UIList ui = start(UIList.class, new Intent().putExtra("name", "yongyou"));
		ListView lv = (ListView) ui.findViewById(R.id.lvMain);
		waitFor("chapters", () -> lv.getAdapter() != null);
		assertEquals(List.of("第一章 认识鹦鹉", "第二章 日常喂养", "第三章 基础训练"), rows(lv));
		waitFor("prices", () -> DemoApplication.get("jindiemony") != null);
		assertEquals("168", DemoApplication.get("yongyoumony"));
		assertEquals("158", DemoApplication.get("jindiemony"));

		// Position 1 is the second chapter; the intent carries its title under url, its number 102
		// and the course name.
		lv.performItemClick(null, 1, 1);
		Intent videos = shadowOf(ui).getNextStartedActivity();
		assertEquals(UIThreeList.class.getName(), videos.getComponent().getClassName());
		assertEquals("第二章 日常喂养", videos.getStringExtra("url"));
		assertEquals("102", videos.getStringExtra("number"));
		assertEquals("yongyou", videos.getStringExtra("name"));

		ui.findViewById(R.id.header_ivMore).performClick();
		assertStarted(ui, DialogMenuMain.class);
		// The menu key must open the same menu as the header button; the first intent was consumed
		// above, so this checks a second start.
		key(ui, KeyEvent.KEYCODE_MENU);
		assertStarted(ui, DialogMenuMain.class);

		// back: to the login screen without a login, a question with one
		key(ui, KeyEvent.KEYCODE_BACK);
		assertStarted(ui, UILogin.class);
		// Without a login, back shows no dialog at all and goes straight to UILogin.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		app().getSession().setLogin(true);
		try {
			ui.findViewById(R.id.custom_title_left_btn).performClick();
			assertEquals("确定要退出软件吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			assertNull(shadowOf(ui).getNextStartedActivity());
		} finally {
			// Restored in finally so that a failed assertion does not leave later tests logged in.
			app().getSession().setLogin(false);
		}
	}

	@Test
	public void productsRefusalIsShown() {
		app().setProperty("auto_login", "false");
		server.failRoute("Products", "服务器维护中");
		try {
			start(UIList.class, new Intent().putExtra("name", "yongyou"));
			waitFor("message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("服务器维护中", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		} finally {
			// A null message clears the failure again, whatever happened above.
			server.failRoute("Products", null);
		}
	}
}
