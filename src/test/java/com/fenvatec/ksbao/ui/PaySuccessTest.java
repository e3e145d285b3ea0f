/*
 * Checks UIPaySuccess1 for three buy ways, each given an order built by result. For buy way 1 the
 * screen shows the activation code row and hides the time block. There, use now finishes and opens
 * UIUserCenter with the code filled in, and back opens UIActivation with the same order. For buy
 * way 0 the code row is hidden, my account opens UIMyAccount without finishing, and both use now
 * and back lead to UISubjectCenter; buy way 2 shows an unknown-way toast and finishes.
 */
package com.fenvatec.ksbao.ui;

import static com.fenvatec.ksbao.ui.BuyTest.started;
import static com.fenvatec.ksbao.ui.BuyTest.text;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppTestCase;
import com.fenvatec.ksbao.bean.OrderInfo;

import org.junit.Test;

/** UIPaySuccess1: the order, the code row for buyWay 1, and where its buttons and back go. */
public class PaySuccessTest extends AppTestCase {

	/**
	 * Each call starts a new screen with the same 20-letter code, duration 365, money 198 and an
	 * id of O followed by the buy way.
	 */
	private UIPaySuccess1 result(int buyWay) {
		OrderInfo order = BuyTest.order(buyWay);
		order.setId("O" + buyWay);
		order.setDuration("365");
		order.setMoney("198");
		order.setActivationCode("ABCDEFGHIJKLMNOPQRST");
		return start(UIPaySuccess1.class, new Intent().putExtra("orderInfo", order));
	}

	private static void back(UIPaySuccess1 screen) {
		// Back must return false from onKeyDown and finish the screen.
		assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void buyWaysLeadOn() throws Exception {
		loginNew("result_user");
		UIPaySuccess1 code = result(1);
		// The fields are joined with spaces for one comparison; the duration 365 shows as 365天.
		assertEquals("O1 YWXY result_user 365天 198", text(code, R.id.paySuccess_tvOrderid) + " " + text(code, R.id.paySuccess_tvSoftName)
				+ " " + text(code, R.id.paySuccess_tvUserName) + " " + text(code, R.id.paySuccess_tvDuration) + " " + text(code, R.id.paySuccess_tvMoney));
		assertEquals(View.VISIBLE, code.findViewById(R.id.paySuccess_lltActivationCode).getVisibility());
		assertEquals("ABCDEFGHIJKLMNOPQRST", text(code, R.id.paySuccess_tvActivationCode));
		assertEquals(View.GONE, code.findViewById(R.id.timeBlock).getVisibility());
		code.findViewById(R.id.paySuccess_btnUseNow).performClick();
		assertTrue(code.isFinishing());
		UIUserCenter centre = start(UIUserCenter.class, started(code, UIUserCenter.class));
		// The 20 letters are shown as five groups of four, and trim drops any edge spaces.
		assertEquals("ABCD EFGH IJKL MNOP QRST", ((EditText) centre.findViewById(R.id.uiUserCenter_edtCDcode)).getText().toString().trim());
		code = result(1);
		back(code);
		// The started UIActivation receives the same order, checked by its id.
		assertEquals("O1", ((OrderInfo) started(code, UIActivation.class).getSerializableExtra("orderInfo")).getId());

		UIPaySuccess1 online = result(0);
		assertEquals(View.GONE, online.findViewById(R.id.paySuccess_lltActivationCode).getVisibility());
		assertEquals(View.VISIBLE, online.findViewById(R.id.timeBlock).getVisibility());
		online.findViewById(R.id.paySuccess_btnMyAccess).performClick();
		assertFalse(online.isFinishing());
		started(online, UIMyAccount.class);
		online.findViewById(R.id.paySuccess_btnUseNow).performClick();
		assertTrue(online.isFinishing());
		started(online, UISubjectCenter.class);
		online = result(0);
		back(online);
		started(online, UISubjectCenter.class);

		UIPaySuccess1 unknown = result(2);
		unknown.findViewById(R.id.paySuccess_btnUseNow).performClick();
		assertEquals("不能识别支付方式", lastToast());
		assertTrue(unknown.isFinishing());
	}
}
