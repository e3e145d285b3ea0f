/*
 * Checks DialogMenuMain, opened directly or from UIList's menu key, and each of its rows. The
 * first test follows update, feedback, back and about us, down to the call intent for the phone
 * number shown on UIAboutUs. The second test shows that user centre and charge log need a login.
 * It also shows that the logout row's label follows the session and that the row logs out and
 * opens UILogin.
 */
package com.fenvatec.ksbao.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends AppTestCase {

	private DialogMenuMain menu() {
		return start(DialogMenuMain.class, new Intent());
	}

	/**
	 * The logout row's text shows which login state the menu read from the session when it was
	 * built.
	 */
	private static String label(DialogMenuMain menu) {
		return ((TextView) menu.findViewById(R.id.dialogMenu_tvLogout)).getText().toString();
	}

	@Test
	public void updateFeedbackAboutUsAndBack() {
		// the course list's menu key opens it
		app().setProperty("auto_login", "false");
		UIList list = start(UIList.class, new Intent().putExtra("name", "yongyou"));
		list.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		DialogMenuMain menu = next(list, DialogMenuMain.class);
		menu.findViewById(R.id.dialogMenu_lltUpdate).performClick();
		// With no newer version the menu shows a dialog, and it only finishes once the dialog's
		// positive button has been pressed and the main looper has run.
		AlertDialog upToDate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("已经是最新版本", shadowOf(upToDate).getMessage().toString());
		assertFalse(menu.isFinishing());
		upToDate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.isFinishing());

		menu = menu();
		menu.findViewById(R.id.dialogMenu_lltFeedback).performClick();
		assertTrue(menu.isFinishing());
		menu = menu();
		menu.findViewById(R.id.dialogMenu_lltBack).performClick();
		assertTrue(menu.isFinishing());

		menu = menu();
		menu.findViewById(R.id.dialogMenu_lltAboutUs).performClick();
		assertTrue(menu.isFinishing());
		UIAboutUs about = next(menu, UIAboutUs.class);
		assertEquals("鹦鹉驯养 v1.0", ((TextView) about.findViewById(R.id.textView1)).getText().toString());
		// The number is read off the screen so that the dialog text and the tel: URI can be
		// checked against it.
		String phone = ((TextView) about.findViewById(R.id.aboutUs_tvPhone)).getText().toString();
		about.findViewById(R.id.aboutUs_lltPhone).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否拨打电话：" + phone, shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + phone, call.getDataString());
	}

	@Test
	public void userCentreAndChargeLogNeedLoginAndLogoutReadsTheSession() throws Exception {
		app().getSession().setLogin(false);
		DialogMenuMain menu = menu();
		assertEquals("登录", label(menu));
		// Logged out, each of the two rows leaves the menu open and starts UIMessage, whose sure
		// button leads to UILogin.
		for (int row : new int[] { R.id.dialogMenu_lltUserCenter, R.id.dialogMenu_lltChargeLog }) {
			menu.findViewById(row).performClick();
			assertFalse(menu.isFinishing());
			UIMessage message = next(menu, UIMessage.class);
			message.findViewById(R.id.btnSure).performClick();
			assertEquals(UILogin.class.getName(), shadowOf(message).getNextStartedActivity().getComponent().getClassName());
		}
		// Logged out, the logout row just opens the login screen.
		menu.findViewById(R.id.dialogMenu_lltLogout).performClick();
		next(menu, UILogin.class);

		// After loginNew the label changes, and charge log finishes the menu and opens
		// UIMyAccount.
		loginNew("menu_user");
		menu = menu();
		assertEquals("退出登录", label(menu));
		menu.findViewById(R.id.dialogMenu_lltChargeLog).performClick();
		assertTrue(menu.isFinishing());
		assertEquals(UIMyAccount.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu = menu();
		menu.findViewById(R.id.dialogMenu_lltUserCenter).performClick();
		next(menu, UIUserCenter.class);
		// The same menu, already used to open the user centre, logs out, switches auto-login off
		// and opens UILogin.
		menu.findViewById(R.id.dialogMenu_lltLogout).performClick();
		assertFalse(app().getSession().isLogin());
		assertEquals("false", app().getProperty("auto_login"));
		next(menu, UILogin.class);
	}
}
