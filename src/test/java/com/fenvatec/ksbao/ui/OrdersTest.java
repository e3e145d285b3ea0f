/*
 * Checks UIMyAccount, the screen that lists the user's orders. With no orders it shows the prompt
 * and logo and hides the list. With one order made through ActivationController it lists that
 * order with the time the server stored. A second start is served from the disk cache with no new
 * order request. Making another order through UIActivation and UISelectPayMoney deletes the cache,
 * so the next start fetches both orders, and orderRequests tells these fetches from cache hits.
 */
package com.fenvatec.ksbao.ui;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppTestCase;
import com.fenvatec.ksbao.bean.OrderInfo;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ActivationController;
import com.fenvatec.ksbao.util.DiskCacheUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** UIMyAccount: the user's orders from the stand-in, the empty prompt, the cache and its drop. */
public class OrdersTest extends AppTestCase {

	private int orderRequests() {
		// Counts every logged GET whose path begins with /API/Order/, across the whole test.
		return (int) server.requests().stream().filter(r -> r.startsWith("GET /API/Order/")).count();
	}

	@Test
	public void noOrdersShowsThePrompt() throws Exception {
		loginNew("orders_none");
		UIMyAccount account = start(UIMyAccount.class, new Intent());
		waitFor("prompt", () -> account.findViewById(R.id.textView).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, account.findViewById(R.id.error_logo).getVisibility());
		assertEquals(View.GONE, account.findViewById(R.id.listview_my_account).getVisibility());
	}

	/** An order of the package with that duration and money, made as UISelectPayMoney makes it; its number. */
	private String order(String duration, String money) {
		// Starts from BuyTest's order for buy way 0 and changes only the duration and money.
		OrderInfo info = BuyTest.order(0);
		info.setDuration(duration);
		info.setMoney(money);
		// A one-slot array lets the handler, which runs on the main looper, hand back the order
		// number; the wait below polls until it is set.
		final String[] id = new String[1];
		app().getComponent(ActivationController.class).getOrderFormNum(info, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				id[0] = (String) msg.obj;
			}
		});
		waitFor("order number", () -> id[0] != null);
		return id[0];
	}

	@Test
	public void ordersAreListedCachedAndDroppedByANewOrder() throws Exception {
		loginNew("orders_user");
		String first = order("365", "198");

		int requests = orderRequests();
		UIMyAccount account = start(UIMyAccount.class, new Intent());
		ListView list = (ListView) account.findViewById(R.id.listview_my_account);
		waitFor("orders", () -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		// The row must show the time the server stored for that order, so the time is looked up by
		// order id.
		String time = (String) server.orders().stream().filter(o -> first.equals(o.get("OrderID"))).findFirst().get().get("Time");
		assertEquals(Arrays.asList("订单号：" + first, "产品：YWXY", "通行证：orders_user", "金额：198", "时间：" + time, "状态：未支付"),
				visibleTexts(list.getAdapter().getView(0, null, list)));
		assertEquals(View.GONE, account.findViewById(R.id.textView).getVisibility());
		// Opening the screen made exactly one order request.
		assertEquals(requests + 1, orderRequests());

		File cache = new File(DiskCacheUtil.buidCacheKey(app(), UIHelper.CACHE_THE_ORDER));
		// The second start below relies on the cache file being in place.
		waitFor("cache written", () -> cache.lastModified() > System.currentTimeMillis());
		ListView again = (ListView) start(UIMyAccount.class, new Intent()).findViewById(R.id.listview_my_account);
		waitFor("cached orders", () -> again.getAdapter() != null);
		// The count is unchanged, so these orders came from the cache.
		assertEquals(requests + 1, orderRequests());

		// UIActivation's buy row, once the stand-in takes orders again: the branch-only one-year row (its durations
		// are shared with other rows) is listed at its own price, under UIActivation's product name
		Thread.sleep(3000);
		UIActivation activation = start(UIActivation.class, new Intent());
		activation.findViewById(R.id.uiActivation_rltBuyNum).performClick();
		UISelectPayMoney select = start(UISelectPayMoney.class, BuyTest.started(activation, UISelectPayMoney.class));
		ListView branch = (ListView) select.findViewById(R.id.selectPay_lvSelectPayOnly);
		waitFor("packages", () -> branch.getAdapter() != null);
		BuyTest.pick(branch, 1);
		String second = ((OrderInfo) BuyTest.started(select, UIPayInfo.class).getSerializableExtra("orderInfo")).getId();
		// Making a new order deletes the cache file, so the next start asks the server again.
		assertFalse(cache.exists());
		ListView fresh = (ListView) start(UIMyAccount.class, new Intent()).findViewById(R.id.listview_my_account);
		waitFor("orders again", () -> fresh.getAdapter() != null);
		assertEquals(requests + 2, orderRequests());
		assertEquals(2, fresh.getAdapter().getCount());
		List<String> row = visibleTexts(fresh.getAdapter().getView(1, null, fresh));
		// Index 2 is skipped; the second row carries the new order's id, product 4444 and money
		// 98.
		assertEquals(Arrays.asList("订单号：" + second, "产品：4444", "金额：98"), Arrays.asList(row.get(0), row.get(1), row.get(3)));
	}
}
