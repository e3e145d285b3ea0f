/*
 * Walks the purchase flow from package choice to pay success with loginNew accounts, checking the
 * screens against the StubServer's recorded orders and requests. started waits for a launch that
 * may come from a background thread, then copies the intent through a Parcel before it is used to
 * build the next activity. Where a test enters the flow midway, DemoApplication keys are set by
 * hand. failRoute changes are undone in finally because the server is shared.
 */
package com.fenvatec.ksbao.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppTestCase;
import com.fenvatec.ksbao.bean.OrderInfo;
import com.fenvatec.ksbao.common.DemoApplication;
import com.fenvatec.ksbao.service.HttpClientToServer;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Packages, order number, order page, WAP pay pages, and UIWapPay's back into UIPaySuccess. */
public class BuyTest extends AppTestCase {

	/**
	 * buyWay 0 leads through the package list to UIWapPay; buyWay 1, used below, leads UIPayInfo
	 * to UICodeWapPay.
	 */
	static OrderInfo order(int buyWay) {
		OrderInfo info = new OrderInfo();
		info.setName("YWXY");
		info.setBuyWay(buyWay);
		return info;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void pick(ListView list, int position) {
		// The row view is built from the adapter, so the click reaches the list's item listener
		// with position and id equal.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private List<Map<String, Object>> ordersOf(String user) {
		// Filters the server's order records by UserName, so orders from other tests' users are
		// left out.
		return server.orders().stream().filter(o -> user.equals(o.get("UserName"))).collect(Collectors.toList());
	}

	/** The intent the activity started (maybe from a thread), parcelled as Android does, so later changes to its extras don't reach it. */
	static Intent started(Activity from, Class<?> type) {
		waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		Parcel parcel = Parcel.obtain();
		// Writing to the Parcel and reading back gives a separate Intent, so extras the sender
		// changes later do not reach it.
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(parcel);
	}

	@Test
	public void pickAPackageGetAnOrderAndPay() throws Exception {
		String user = "buy_user";
		loginNew(user);
		UISelectPayMoney select = start(UISelectPayMoney.class, new Intent().putExtra("orderInfo", order(0)));
		ListView complete = (ListView) select.findViewById(R.id.selectPay_lvSelectPay);
		ListView branch = (ListView) select.findViewById(R.id.selectPay_lvSelectPayOnly);
		waitFor("packages", () -> complete.getAdapter() != null);
		// Three complete packages and two branch-only ones, with the branch-only part visible.
		assertEquals(3, complete.getAdapter().getCount());
		assertEquals(2, branch.getAdapter().getCount());
		assertEquals(View.VISIBLE, select.findViewById(R.id.lineayOnly).getVisibility());
		View row = complete.getAdapter().getView(1, null, complete);
		// Row 1 is the two-year package: 298 over 730 days is 0.408, shown as 0.41 per day.
		assertEquals(Arrays.asList("鹦鹉驯养 全部课程 两年", "0.41元/天", "298"), visibleTexts(row));

		// While logged out, a pick opens UIMessage and creates no order.
		app().getSession().setLogin(false);
		pick(branch, 0);
		started(select, UIMessage.class);
		assertTrue(ordersOf(user).isEmpty());

		app().getSession().setLogin(true);
		pick(complete, 1);
		Intent toPayInfo = started(select, UIPayInfo.class);
		List<Map<String, Object>> orders = ordersOf(user);
		assertEquals(1, orders.size());
		assertEquals("298", orders.get(0).get("Money"));
		String id = (String) orders.get(0).get("OrderID");
		// A second pick right after the first is refused as too frequent and creates no second
		// order.
		pick(complete, 0);
		waitFor("too frequent", () -> "操作过于频繁，请您稍后再试。".equals(lastToast()));
		assertEquals(1, ordersOf(user).size());

		UIPayInfo info = start(UIPayInfo.class, toPayInfo);
		assertEquals(Arrays.asList(id, "鹦鹉驯养", "730天", "298"), Arrays.asList(text(info, R.id.payInfo_tvOrderid),
				text(info, R.id.payInfo_tvSoftName), text(info, R.id.payInfo_tvDuration), text(info, R.id.payInfo_tvMoney)));
		info.findViewById(R.id.payInfo_btnPay).performClick();
		// Pay stores the order fields in DemoApplication, where the pay pages read them.
		assertEquals(Arrays.asList(id, "鹦鹉驯养", "298", user), Arrays.asList(DemoApplication.get("theOrderNumber"),
				DemoApplication.get("subNumber"), DemoApplication.get("money"), DemoApplication.get("username")));
		Intent toWap = started(info, UIWapPay.class);
		assertEquals(id, toWap.getStringExtra("orderInfo"));

		// back re-reads the activated list: unpaid closes, paid opens UIPaySuccess
		DemoApplication.put("name", "yongyou");
		// Both keys are set before UIWapPay is built, so the outcome of back depends only on the
		// activated list the server returns.
		DemoApplication.put("yongyou", 0);
		UIWapPay wap = start(UIWapPay.class, toWap);
		assertEquals("http://pay.example/wappay/Trade.aspx?orderid=" + id, shadowOf((WebView) wap.findViewById(R.id.wapPay_webView)).getLastLoadedUrl());
		// Back is sent as a key event to onKeyDown, which reads the activated list again before
		// deciding whether to close or go on.
		wap.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor("unpaid closes", wap::isFinishing);
		assertNull(shadowOf(wap).getNextStartedActivity());

		// Once this user is marked paid, the next back starts UIPaySuccess.
		server.markPaid(user, "CJ_KJCY_DSHYY", "2030-06-30");
		wap = start(UIWapPay.class, toWap);
		wap.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		UIPaySuccess success = start(UIPaySuccess.class, started(wap, UIPaySuccess.class));
		assertEquals(Arrays.asList(id, "鹦鹉驯养", user, "永久", "298"), Arrays.asList(text(success, R.id.paySuccess_tvOrderid),
				text(success, R.id.paySuccess_tvSoftName), text(success, R.id.paySuccess_tvUserName),
				text(success, R.id.paySuccess_tvDuration), text(success, R.id.paySuccess_tvMoney)));
		// Request count before the click, so only requests made after it can satisfy the
		// Activation check.
		int before = server.requests().size();
		success.findViewById(R.id.paySuccess_btnUseNow).performClick();
		started(success, UIMainList.class);
		assertTrue(success.isFinishing());
		waitFor("activated list re-read", () -> server.requests().stream().skip(before).anyMatch("GET /API/Activation"::equals));
	}

	@Test
	public void completePackagesStayListedWhenTheBranchOnlyPartIsMarkersOnly() {
		// With subject YWXY2 the branch-only part is hidden, yet the complete list still shows its
		// first package: 198 over 365 days is 0.542, shown as 0.54 per day.
		app().getSession().getSubject().setSubname("YWXY2");
		UISelectPayMoney select = start(UISelectPayMoney.class, new Intent().putExtra("orderInfo", order(0)));
		ListView complete = (ListView) select.findViewById(R.id.selectPay_lvSelectPay);
		waitFor("branch-only part hidden", () -> select.findViewById(R.id.lineayOnly).getVisibility() == View.GONE);
		assertEquals(Arrays.asList("鹦鹉驯养 全部课程 一年", "0.54元/天", "198"), visibleTexts(complete.getAdapter().getView(0, null, complete)));
	}

	static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void activationRefusalIsShown() throws Exception {
		loginNew("refused");
		DemoApplication.put("name", "yongyou");
		// Activation answers with this refusal until it is reset in finally; both the back in
		// UIWapPay and use-now in UIPaySuccess must show it in a dialog.
		server.failRoute("Activation", "请先登录");
		try {
			UIWapPay wap = start(UIWapPay.class, new Intent().putExtra("orderInfo", "1"));
			back(wap);
			waitFor("wap message", () -> "请先登录".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
			// Kept so that the later wait can tell a new dialog from this one.
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			waitFor("wap closes", wap::isFinishing);

			for (String key : new String[] { "theOrderNumber", "subNumber", "username", "money" }) {
				// UIPaySuccess is built with an empty intent, so the order fields it reads are
				// filled in directly.
				DemoApplication.put(key, "1");
			}
			UIPaySuccess success = start(UIPaySuccess.class, new Intent());
			success.findViewById(R.id.paySuccess_btnUseNow).performClick();
			started(success, UIMainList.class);
			waitFor("success message", () -> ShadowAlertDialog.getLatestAlertDialog() != shown);
			assertEquals("请先登录", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		} finally {
			server.failRoute("Activation", null);
		}
	}

	@Test
	public void orderWithoutTheSessionCookieShowsTheServersMessage() throws Exception {
		loginNew("cookie_lost");
		// Clearing the cookie after login keeps the session flag set while the server sees no auth
		// cookie, so it refuses the order with its own message.
		HttpClientToServer.STRCOOKIE = "";
		UISelectPayMoney select = start(UISelectPayMoney.class, new Intent().putExtra("orderInfo", order(0)));
		ListView complete = (ListView) select.findViewById(R.id.selectPay_lvSelectPay);
		waitFor("packages", () -> complete.getAdapter() != null);
		pick(complete, 0);
		waitFor("refused", () -> "请先登录".equals(lastToast()));
		assertNull(shadowOf(select).getNextStartedActivity());
		assertTrue(ordersOf("cookie_lost").isEmpty());
	}

	@Test
	public void buyingACodeLoadsThePayPageWithTheSessionCookie() throws Exception {
		loginNew("code_buyer");
		OrderInfo order = order(1);
		// With buyWay 1 and an id set by hand, UIPayInfo goes straight to UICodeWapPay.
		order.setId("20240101000000001");
		UIPayInfo info = start(UIPayInfo.class, new Intent().putExtra("orderInfo", order));
		info.findViewById(R.id.payInfo_btnPay).performClick();
		UICodeWapPay pay = start(UICodeWapPay.class, started(info, UICodeWapPay.class));
		String url = "http://pay.example/wappay/Trade.aspx?orderid=" + order.getId();
		assertEquals(url, shadowOf((WebView) pay.findViewById(R.id.wapPay_webView)).getLastLoadedUrl());
		// Only the name=value part of STRCOOKIE is expected in the WebView cookie store for the
		// pay URL.
		String cookie = HttpClientToServer.STRCOOKIE.split(";")[0];
		assertTrue(cookie.startsWith(".ASPXAUTH="));
		assertTrue(CookieManager.getInstance().getCookie(url).contains(cookie));
	}
}
