/*
 * Checks activation-code entry in the user centre and in UIActivation with one shared routine,
 * codeRules. It walks empty, short and full 20-character codes and ends on the server's refusal
 * dialog. Further steps follow the buy entries to UISelectPayMoney and check the buyWay each one
 * puts in OrderInfo. confirm and dialogMessage act on the most recent AlertDialog and are
 * package-visible for other tests.
 */
package com.fenvatec.ksbao.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppTestCase;
import com.fenvatec.ksbao.bean.OrderInfo;
import com.fenvatec.ksbao.common.DemoApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The user centre and UIActivation: code rules, the server's refusal, the buy entries. */
public class UserCentreTest extends AppTestCase {

	/**
	 * Twenty characters, which the field shows as five blocks of four.
	 */
	private static final String CODE = "ABCDEFGHIJKLMNOPQRST";

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so work posted by the positive button has run before the caller
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// null when no dialog has been shown yet.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** Empty, short and 20-character codes; the last is confirmed and refused by the server. */
	private void codeRules(Activity screen, int field, int button) {
		EditText edit = (EditText) screen.findViewById(field);
		screen.findViewById(button).performClick();
		assertEquals("请您输入充值码", lastToast());
		// Appending one character at a time lets the field reformat on each keystroke; six
		// characters give "ABCD EF".
		for (char c : "ABCDEF".toCharArray()) {
			edit.append(String.valueOf(c));
		}
		assertEquals("ABCD EF", edit.getText().toString());
		screen.findViewById(button).performClick();
		assertEquals("充值码有误", lastToast());
		edit.setText(CODE);
		// trim drops any surrounding space the formatting adds.
		assertEquals("ABCD EFGH IJKL MNOP QRST", edit.getText().toString().trim());
		screen.findViewById(button).performClick();
		// A full-length code first asks for confirmation, with a message starting with the session
		// user's name.
		assertTrue(dialogMessage().startsWith("通行证:" + app().getSession().getUser().getUsername()));
		confirm();
		waitFor("refusal", () -> "激活码无效或已被使用".equals(dialogMessage()));
		// The code is sent in the request path, without the display spaces.
		assertTrue(server.requests().contains("GET /API/CodeActivation/YWXY/" + CODE));
	}

	@Test
	public void userCentre() throws Exception {
		loginNew("centre_user");
		// isActivate 0 makes the centre show 未激活; setting it to 1 later shows 已经激活.
		DemoApplication.put("isActivate", 0);
		UIUserCenter centre = start(UIUserCenter.class, new Intent());
		assertTrue(visibleTexts(centre.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("centre_user", "鹦鹉驯养", "未激活")));
		codeRules(centre, R.id.uiUserCenter_edtCDcode, R.id.uiUserCenter_btnActivation);
		// The refusal leaves the centre open.
		assertFalse(centre.isFinishing());

		centre.findViewById(R.id.uiUserCenter_rltOnline).performClick();
		Intent payInfo = shadowOf(centre).getNextStartedActivity();
		// The online entry passes buyWay 1; UIPayInfo forwards it to UISelectPayMoney and finishes
		// at once.
		assertEquals(1, payInfo.getIntExtra("buyWay", -1));
		UIPayInfo info = start(UIPayInfo.class, payInfo);
		assertTrue(info.isFinishing());
		Intent select = shadowOf(info).getNextStartedActivity();
		assertEquals(UISelectPayMoney.class.getName(), select.getComponent().getClassName());
		assertEquals(1, ((OrderInfo) select.getSerializableExtra("orderInfo")).getBuyWay());

		DemoApplication.put("isActivate", 1);
		centre = start(UIUserCenter.class, new Intent());
		assertTrue(visibleTexts(centre.getWindow().getDecorView()).contains("已经激活"));
	}

	@Test
	public void activationScreen() throws Exception {
		// Logged out, so activating a prefilled keyCode leads to UIMessage rather than to the
		// server.
		app().getSession().setLogin(false);
		UIActivation screen = start(UIActivation.class, new Intent().putExtra("keyCode", CODE));
		assertEquals("ABCD EFGH IJKL MNOP QRST", ((EditText) screen.findViewById(R.id.uiActivation_edtCDcode)).getText().toString().trim());
		screen.findViewById(R.id.uiActivation_btnActivation).performClick();
		next(screen, UIMessage.class);

		loginNew("activation_user");
		screen = start(UIActivation.class, new Intent());
		codeRules(screen, R.id.uiActivation_edtCDcode, R.id.uiActivation_btnActivation);
		// Each pair is an entry view and the buyWay expected in its OrderInfo: 0 for the first
		// entry, 1 for the other two.
		int[][] rows = { { R.id.uiActivation_rltBuyNum, 0 }, { R.id.uiActivation_rltOnline, 1 }, { R.id.tvActivation_rltBuyNum, 1 } };
		for (int[] row : rows) {
			screen.findViewById(row[0]).performClick();
			Intent select = shadowOf(screen).getNextStartedActivity();
			assertEquals(UISelectPayMoney.class.getName(), select.getComponent().getClassName());
			assertEquals(row[1], ((OrderInfo) select.getSerializableExtra("orderInfo")).getBuyWay());
		}
	}
}
