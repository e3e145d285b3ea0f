/*
 * Walks the registration and password recovery screens from UILogin by clicking real views and
 * building each started activity with next. The checked state lives in the session, the
 * DemoApplication map, toasts and the StubServer's records. Each step waits for the toast or
 * started activity that marks the end of a background request before it asserts.
 */
package com.fenvatec.ksbao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppTestCase;
import com.fenvatec.ksbao.common.DemoApplication;

import java.net.URL;

import org.junit.Test;

/** Registration and password recovery, opened from the login screen, against the server stand-in. */
public class AccountTest extends AppTestCase {

	private UILogin loginScreen() {
		// The tutorial_login property is set before the screen is built, so UILogin starts in the
		// state these tests click through.
		app().setProperty("tutorial_login", "1");
		return start(UILogin.class, new Intent());
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void logIn(UILogin login, String name, String pwd) {
		login.username.setText(name);
		login.password.setText(pwd);
		login.findViewById(R.id.login).performClick();
		// Stops on either outcome: a login sets the session flag, and a refused one leaves the
		// password field empty, so a wrong password does not time out.
		waitFor("login of " + name, () -> app().getSession().isLogin() || login.password.length() == 0);
	}

	@Test
	public void registeredPhoneLogsInAndATakenNameIsRefused() {
		UILogin login = loginScreen();
		// The view with id tvFeedback opens UIRegisterPhone.
		login.findViewById(R.id.tvFeedback).performClick();
		UIRegisterPhone register = next(login, UIRegisterPhone.class);
		type(register, R.id.registerPhone_edtPhone, "13900000031");
		type(register, R.id.registerPhone_edtPassword, "reg031");
		register.findViewById(R.id.registerPhone_btnRegister).performClick();
		waitFor("registration", () -> "注册成功".equals(lastToast()));
		assertTrue(register.isFinishing());

		// back on the login screen with the new name filled in; the server's activated list for it decides isActivate
		login = next(register, UILogin.class);
		assertEquals("13900000031", login.username.getText().toString());
		// The account is marked paid before the login and isActivate is reset to 0, so only the
		// activation check that runs after this login can set it to 1.
		server.markPaid("13900000031", "YWXY", "2030-06-30");
		DemoApplication.put("isActivate", 0);
		logIn(login, "13900000031", "reg031");
		assertTrue(app().getSession().isLogin());
		waitFor("activation", () -> Integer.valueOf(1).equals(DemoApplication.get("isActivate")));

		// A second registration with the same phone but another password must be refused and must
		// keep the screen open.
		register = start(UIRegisterPhone.class, new Intent());
		type(register, R.id.registerPhone_edtPhone, "13900000031");
		type(register, R.id.registerPhone_edtPassword, "other1");
		register.findViewById(R.id.registerPhone_btnRegister).performClick();
		waitFor("refusal", () -> "该用户名已被注册".equals(lastToast()));
		assertFalse(register.isFinishing());
	}

	@Test
	public void recoveredPasswordIsTheOneLoginTakes() throws Exception {
		// The account is created directly on the server, so only the recovery goes through the UI.
		new URL("http://127.0.0.1:8023/API/Register?name=finder32&pwd=old032").openStream().close();
		UILogin login = loginScreen();
		login.findViewById(R.id.tvFindpassword).performClick();
		UIFindPassword find = next(login, UIFindPassword.class);

		type(find, R.id.findPassword_edtAccount, "nobody32");
		find.findViewById(R.id.findPassword_btnFind).performClick();
		waitFor("unknown account", () -> "该账号不存在".equals(lastToast()));

		type(find, R.id.findPassword_edtAccount, "finder32");
		find.findViewById(R.id.findPassword_btnFind).performClick();
		// Waits with peek, which leaves the intent in place for next to take.
		waitFor("email page", () -> shadowOf(find).peekNextStartedActivity() != null);
		UIEmail email = next(find, UIEmail.class);
		WebView web = email.mPullRefreshWebView.getRefreshableView();
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:8023/API/EmailCheck/"));
		// Progress 40 shows a percentage in the title; progress 100 restores the page title.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals("加载中 40%", email.getTitleView().getText().toString());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals("邮箱验证", email.getTitleView().getText().toString().trim());

		// The key the server issued for finder32 is typed in, as a user would copy it from the
		// email.
		type(find, R.id.findPassword_edtKey, server.resetKey("finder32"));
		type(find, R.id.findPassword_edtPassword, "new032");
		find.findViewById(R.id.findPassword_btnModify).performClick();
		waitFor("new password", () -> "密码修改成功".equals(lastToast()));
		assertTrue(find.isFinishing());

		// On the same login screen the old password must now be refused and the new one accepted.
		logIn(login, "finder32", "old032");
		assertFalse(app().getSession().isLogin());
		logIn(login, "finder32", "new032");
		assertTrue(app().getSession().isLogin());
	}
}
