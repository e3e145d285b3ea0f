/*
 * Exercises UILogin and the login paths around it against the test server. The tests cover form
 * checks that stop before any request, and a good login that stores the account, opens UIList and
 * logs in again from the timer. Others cover a refused login, an unreachable server, the
 * stored-account fields and their clear icons, the one-time tutorial, the free visit, UIList's
 * resume login, the back key's exit, and UIMessage. Most tests open the screen through
 * loginScreen, which marks the tutorial as seen so that no UITutorial start gets in the way.
 */
package com.fenvatec.ksbao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppTestCase;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.common.DemoApplication;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.UserController;
import com.fenvatec.ksbao.service.HttpClientToServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import stubserver.StubServer;

public class LoginTest extends AppTestCase {

	/** The login screen after its first-run tutorial has been seen. */
	private UILogin loginScreen() {
		// Without this property the first login screen starts UITutorial, as
		// tutorialShowsOnTheFirstLoginScreenOnly checks.
		app().setProperty("tutorial_login", "1");
		return start(UILogin.class, new Intent());
	}

	/**
	 * Fills both fields and presses the login button; callers read the result from toasts, the
	 * session or the server log.
	 */
	private static void enter(UILogin login, String name, String pwd) {
		login.username.setText(name); // a new name clears the password, so the password goes second
		login.password.setText(pwd);
		login.findViewById(R.id.login).performClick();
	}

	@Test
	public void eachMissingOrSpacedFieldToastsItsOwnMessage() {
		UILogin login = loginScreen();
		// An unchanged request count after all four cases shows that each check stops the login
		// before anything is sent.
		int before = server.requests().size();
		String[][] cases = { { "", "123456", "请输入通行证" }, { "test", "", "请输入密码" },
				{ "te st", "123456", "用户名不可以有空格" }, { "test", "12 3456", "密码不可以有空格" } };
		for (String[] c : cases) {
			enter(login, c[0], c[1]);
			assertEquals(c[2], lastToast());
		}
		assertFalse(app().getSession().isLogin());
		assertEquals(before, server.requests().size());
	}

	@Test
	public void goodCredentialsLogInSaveTheAccountAndOpenTheList() {
		// A value other than 0 and 1, so the wait below only passes once the activation reply has
		// set it to 0.
		DemoApplication.put("isActivate", 5);
		UILogin login = loginScreen();
		int before = server.requests().size();
		enter(login, "test", "123456");
		waitFor("login", () -> app().getSession().isLogin() && "登录成功".equals(lastToast()));
		// The server's auth cookie ends up in the static STRCOOKIE.
		assertTrue(HttpClientToServer.STRCOOKIE.startsWith(".ASPXAUTH="));
		assertEquals("test", app().getSession().getUser().getUsername());
		assertEquals(1, app().getSession().getUser().getId());
		// A good login stores the name and password and turns on both auto-login and password
		// remembering.
		assertEquals("test", app().getProperty("username"));
		assertEquals("123456", app().getProperty("password"));
		assertEquals("true", app().getProperty("auto_login"));
		assertEquals("true", app().getProperty("remb_pwd"));
		// the activated list is asked for with the new session and holds nothing for this user
		waitFor("activation", () -> Integer.valueOf(0).equals(DemoApplication.get("isActivate")));
		// Only requests made after the count taken before login are searched, so an earlier
		// activation request cannot satisfy this check.
		assertTrue(server.requests().subList(before, server.requests().size()).contains("GET /API/Activation"));
		assertTrue(login.isFinishing());
		assertEquals("yongyou", next(login, UIList.class).getIntent().getStringExtra("name"));

		// the timer's re-login (every 110 minutes) logs the same user in again
		((UserController) app().getComponent(UserController.class)).logout();
		login.timeRunnable.run();
		waitFor("re-login", () -> app().getSession().isLogin());
		assertEquals("test", app().getSession().getUser().getUsername());
		assertTrue(HttpClientToServer.STRCOOKIE.startsWith(".ASPXAUTH="));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndClearsThePassword() {
		UILogin login = loginScreen();
		enter(login, "test", "wrong1");
		waitFor("refusal", () -> "用户名或密码错误".equals(lastToast()));
		assertEquals("test", login.username.getText().toString());
		// The refused login empties the password but keeps the name, both on screen and in the
		// stored username, and no cookie is kept.
		assertEquals("", login.password.getText().toString());
		assertEquals("test", app().getProperty("username"));
		assertFalse(app().getSession().isLogin());
		assertEquals("", HttpClientToServer.STRCOOKIE);
	}

	@Test
	public void serverDownToastsTheNetworkFailure() {
		UILogin login = loginScreen();
		// With the server stopped, the request fails and the network-failure toast appears.
		server.stop();
		try {
			enter(login, "test", "123456");
			waitFor("failure", () -> "网络连接失败，请检查网络设置".equals(lastToast()));
			assertFalse(app().getSession().isLogin());
		} finally {
			// The server is started again on the same port and data folder so that the tests after
			// this one can reach it.
			server = StubServer.start(8023, Paths.get("stubs/server/data"));
		}
	}

	@Test
	public void storedAccountFillsTheFormAndTheIconsClearIt() {
		app().setProperty("username", "parrot");
		app().setProperty("password", "654321");
		app().setProperty("remb_pwd", "true");
		UILogin login = loginScreen();
		assertEquals("parrot", login.username.getText().toString());
		assertEquals("654321", login.password.getText().toString());
		// The password icon clears only the password; the name icon then clears the name.
		login.ivPassWord.performClick();
		assertEquals("", login.password.getText().toString());
		assertEquals("parrot", login.username.getText().toString());
		login.ivName.performClick();
		assertEquals("", login.username.getText().toString());

		// With remembering off, the stored name is still filled in but the password stays empty.
		app().setProperty("remb_pwd", "false");
		login = loginScreen();
		assertEquals("parrot", login.username.getText().toString());
		assertEquals("", login.password.getText().toString());
	}

	@Test
	public void tutorialShowsOnTheFirstLoginScreenOnly() {
		UILogin login = start(UILogin.class, new Intent());
		UITutorial tutorial = next(login, UITutorial.class);
		assertEquals("login", tutorial.getIntent().getStringExtra("tutorial"));
		assertEquals(R.drawable.tutorial_login, shadowOf(tutorial.findViewById(R.id.ivTutorial).getBackground()).getCreatedFromResId());
		tutorial.findViewById(R.id.ivTutorial).performClick();
		assertTrue(tutorial.isFinishing());
		// The second login screen starts nothing, so the tutorial shows only once.
		assertNull(shadowOf(start(UILogin.class, new Intent())).getNextStartedActivity());
	}

	@Test
	public void freeVisitOpensTheListUnactivated() {
		DemoApplication.put("isActivate", 1);
		UILogin login = loginScreen();
		login.findViewById(R.id.free_visit).performClick();
		// Free visit sets isActivate to 0 without logging in.
		assertEquals(0, DemoApplication.get("isActivate"));
		assertEquals("yongyou", next(login, UIList.class).getIntent().getStringExtra("name"));
		assertFalse(app().getSession().isLogin());
	}

	@Test
	public void listLogsTheStoredUserInOnResume() {
		app().setProperty("auto_login", "true");
		// With auto_login true, UIList's resume logs in the session's user; a bad stored password
		// brings the server's refusal instead.
		app().getSession().setUser(user("parrot", "654321"));
		app().getSession().setLogin(false);
		start(UIList.class, new Intent().putExtra("name", "yongyou"));
		waitFor("auto-login", () -> app().getSession().isLogin() && "登录成功".equals(lastToast()));
		assertTrue(HttpClientToServer.STRCOOKIE.startsWith(".ASPXAUTH="));

		app().getSession().setUser(user("parrot", "bad"));
		app().getSession().setLogin(false);
		start(UIList.class, new Intent().putExtra("name", "yongyou"));
		waitFor("refusal", () -> "用户名或密码错误".equals(lastToast()));
		assertFalse(app().getSession().isLogin());
	}

	private static User user(String name, String pwd) {
		User u = new User();
		u.setUsername(name);
		u.setPassword(pwd);
		return u;
	}

	@Test
	public void backKeyAsksThenLogsOutAndEndsTheApp() {
		app().getSession().setUser(user("demo", "abc123"));
		app().getSession().setLogin(true);
		// A cookie is set first so that the test can see the logout empty it.
		HttpClientToServer.STRCOOKIE = ".ASPXAUTH=x; path=/";
		UILogin login = loginScreen();
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出软件吗?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app().getSession().isLogin());
		assertNull(app().getSession().getUser());
		assertEquals("", HttpClientToServer.STRCOOKIE);
		assertTrue(login.isFinishing());
		// Confirming the exit logs out, drops the user and cookie, finishes the screen and kills
		// the process; the kill record is then cleared for later tests.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		ShadowProcess.clearKilledProcesses();
	}

	@Test
	public void messageScreenLeadsToLoginOrStaysWithoutCard() {
		UILogin login = loginScreen();
		// Without a login the check returns false and opens UIMessage with the not-logged-in text,
		// whose sure button leads to UILogin.
		assertFalse(UIHelper.checkLoginWithDailog(login));
		UIMessage message = next(login, UIMessage.class);
		assertTrue(visibleTexts(message.getWindow().getDecorView()).contains("您还没有登录，请先登录"));
		message.findViewById(R.id.btnSure).performClick();
		assertTrue(message.isFinishing());
		next(message, UILogin.class);

		// With the card removed and checkSDCard set, the sure button only shows a toast and the
		// screen stays open.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		message = start(UIMessage.class, new Intent().putExtra("message", "请插入SD卡").putExtra("checkSDCard", true));
		message.findViewById(R.id.btnSure).performClick();
		assertEquals("您的SD卡已经移除，请插入SD卡后操作", lastToast());
		assertFalse(message.isFinishing());
	}
}
