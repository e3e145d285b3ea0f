/*
 * Covers the launcher's guide screen and the account the app builds from the device's own ids. The
 * first test checks that UIBeforeMain is the launcher entry and that its video button opens
 * UIMainList. It also checks that UIExamWebView's back key walks the web history until the default
 * page, where it asks to exit. device sets the Android id and IMEI and computes the expected
 * device code, which serves as the login name, with four of its characters giving the password.
 * The second test follows that login through prices, activation, both course lists and the hidden
 * code dialog; the third test shows a refused login.
 */
package com.fenvatec.ksbao.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppTestCase;
import com.fenvatec.ksbao.common.DemoApplication;
import com.fenvatec.ksbao.service.HttpClientToServer;
import com.fenvatec.ksbao.util.ApiUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The guide page and the device account: UIBeforeMain, UIExamWebView, UIMainList, UITwoList. */
public class DeviceAccountTest extends AppTestCase {

	@Test
	public void guidePageLeadsToVideosAndTheExamPage() {
		List<ResolveInfo> launchers = app().getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName()), 0);
		// UIBeforeMain must be among the package's activities that answer a main/launcher intent.
		assertTrue(launchers.stream().anyMatch(r -> r.activityInfo.name.equals(UIBeforeMain.class.getName())));
		UIBeforeMain guide = start(UIBeforeMain.class, new Intent());
		guide.findViewById(R.id.video).performClick();
		CourseListTest.assertStarted(guide, UIMainList.class);

		guide.findViewById(R.id.exam).performClick();
		UIExamWebView exam = next(guide, UIExamWebView.class);
		WebView web = (WebView) exam.findViewById(R.id.webView);
		assertEquals("http://new.example/", shadowOf(web).getLastLoadedUrl());
		web.loadUrl("http://new.example/html/a.html");
		// With history available, back must go back in the page exactly once and show no dialog.
		shadowOf(web).setCanGoBack(true);
		CourseListTest.key(exam, KeyEvent.KEYCODE_BACK);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// On default.html the back key no longer goes back but asks the exit question; confirming
		// it finishes the screen once the main looper runs the click.
		web.loadUrl("http://new.example/html/default.html");
		CourseListTest.key(exam, KeyEvent.KEYCODE_BACK);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(exam.getString(R.string.app_exit_alert), shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(exam.isFinishing());

		CourseListTest.key(guide, KeyEvent.KEYCODE_BACK);
		assertEquals("确定要退出软件吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Gives the device these ids; the device code UIMainList makes of them. */
	private String device(String androidId, String imei) throws Exception {
		// The permission is granted so that the IMEI set below can be read.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		// The UUID takes the Android id's hash as its high half and the IMEI's hash, shifted into
		// the upper 32 bits, as its low half. Its string form is hashed with MD5 and written as 32
		// zero-padded hex digits.
		String id = new UUID(androidId.hashCode(), ((long) imei.hashCode() << 32) | "".hashCode()).toString();
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(id.getBytes())));
	}

	@Test
	public void deviceAccountLogsInAndOpensTheCourses() throws Exception {
		String code = device("9774d56d682e549c", "860012345678901");
		// The password joins the decimal char codes of the code's characters at indexes 2, 3, 5
		// and 8; for example 'a', '3', '0', 'f' give "975148102".
		String pwd = "" + (int) code.charAt(2) + (int) code.charAt(3) + (int) code.charAt(5) + (int) code.charAt(8);
		// The prices and both activation flags are cleared so that each wait below sees values
		// from this run.
		for (String key : new String[] { "yongyoumony", "jindiemony", "yongyou", "jindie" }) DemoApplication.put(key, null);

		UIMainList main = start(UIMainList.class, new Intent());
		assertEquals(code, DemoApplication.get("username"));
		waitFor("prices", () -> DemoApplication.get("jindiemony") != null);
		assertEquals("168", DemoApplication.get("yongyoumony"));
		// The request log shows the account being created and then logged in with the derived name
		// and password.
		assertTrue(server.requests().contains("POST /API/CreateAccount"));
		assertTrue(server.requests().contains("GET /API/Login?name=" + code + "&pwd=" + pwd));
		waitFor("activation list", () -> server.requests().contains("GET /API/Activation"));
		// unpaid, nothing is activated; paid, the session the device login keeps reads 用友 activated
		assertNull(DemoApplication.get("yongyou"));
		assertNull(DemoApplication.get("jindie"));
		// A second start of UIMainList is needed to fetch the activation list again after the
		// server marks the code paid.
		server.markPaid(code, "CJ_KJCY_DSHYY", "2030-06-30");
		start(UIMainList.class, new Intent());
		waitFor("用友 activated", () -> Integer.valueOf(1).equals(DemoApplication.get("yongyou")));

		// Each course button opens UITwoList for its course; the chapter titles tell the two
		// courses apart.
		main.findViewById(R.id.btnJinDie).performClick();
		UITwoList jd = next(main, UITwoList.class);
		ListView chapters = (ListView) jd.findViewById(R.id.lvMain);
		waitFor("金蝶 chapters", () -> chapters.getAdapter() != null);
		assertEquals(List.of("金蝶 第一章 账套管理", "金蝶 第二章 凭证处理"), CourseListTest.rows(chapters));
		main.findViewById(R.id.btnYongYou).performClick();
		UITwoList yy = next(main, UITwoList.class);
		ListView lv = (ListView) yy.findViewById(R.id.lvMain);
		waitFor("用友 chapters", () -> lv.getAdapter() != null);
		assertEquals(List.of("用友 第一章 系统管理", "用友 第二章 总账"), CourseListTest.rows(lv));
		// Tapping the first 用友 chapter opens its video list, whose adapter items are maps holding
		// the title under Content.
		lv.performItemClick(null, 0, 0);
		UIThreeList videos = next(yy, UIThreeList.class);
		ListView rows = (ListView) videos.findViewById(R.id.mListView);
		waitFor("videos", () -> rows.getAdapter() != null);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("在用友中建立账套", ((java.util.Map<?, ?>) rows.getAdapter().getItem(0)).get("Content"));

		// three taps on the title within a second show the device code
		android.view.View title = main.findViewById(R.id.custom_titile);
		// After two idle seconds the taps come 600 ms apart, so the first three span 1.2 s and
		// show nothing. The fourth tap comes with no pause, which puts three taps within one
		// second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			title.performClick();
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		title.performClick();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(code, shadowOf(shown).getMessage());
		// The negative button copies the code to the clipboard.
		shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(code, ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void refusedDeviceLoginShowsTheServersMessage() throws Exception {
		String code = device("5a3f0c2d9e8b7a61", "860012345678902");
		// The account for this code is first registered with the password pw1, which cannot equal
		// the all-digit derived password, so the login UIMainList sends is refused and the
		// server's message is shown.
		new HttpClientToServer().functionGet(ApiUtils.noBaseformatUrl(app(), R.string.register_url, code, "pw1"), app());
		start(UIMainList.class, new Intent());
		waitFor("refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("用户名或密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
