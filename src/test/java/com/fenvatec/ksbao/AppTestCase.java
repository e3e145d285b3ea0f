package com.fenvatec.ksbao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.controller.UserController;
import com.fenvatec.ksbao.service.HttpClientToServer;
import com.fenvatec.ksbao.util.ApiUtils;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Base of the app's tests: the server stand-in on the port the string resources name, and waits for the app's threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static StubServer server;

	@Before
	public void startServer() {
		if (server == null) {
			server = StubServer.start(8023, Paths.get("stubs/server/data"));
		}
		HttpClientToServer.STRCOOKIE = "";
	}

	protected AppContext app() {
		return AppContext.getAppContext();
	}

	/** Runs the main looper until the condition holds; the app's requests run on their own threads. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out waiting for " + what, false);
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** The activity that the given one started last, built and shown. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started from " + from, intent != null);
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
		return start(type, intent);
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts a person sees on the screen, in order. */
	protected static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** A new account on the stand-in, logged in through UserController as UILogin does: session user, cookie and username property. */
	protected User loginNew(String name) throws Exception {
		new HttpClientToServer().functionGet(ApiUtils.noBaseformatUrl(app(), R.string.register_url, name, "pw1"), app());
		final User user = new User();
		user.setUsername(name);
		user.setPassword("pw1");
		final Message[] got = new Message[1];
		app().getComponent(UserController.class).login(user, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got[0] = Message.obtain(msg);
			}
		});
		waitFor("login " + name, () -> got[0] != null);
		assertTrue("login " + name + ": " + got[0].obj, got[0].what == 1);
		app().getSession().setUser(user);
		app().getSession().setLogin(true);
		app().setProperty("username", name);
		return user;
	}
}
