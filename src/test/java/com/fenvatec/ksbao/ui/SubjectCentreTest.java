/*
 * Logs a new user in through UILogin with toHome set, then opens UISubjectCenter with the intent
 * login started. It opens the centre once before and once after the server marks the subject paid,
 * checking the empty label, the single activated row, and that picking it opens UIList.
 */
package com.fenvatec.ksbao.ui;

import static com.fenvatec.ksbao.ui.BuyTest.pick;
import static com.fenvatec.ksbao.ui.BuyTest.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppTestCase;

import java.util.Arrays;

import org.junit.Test;

/** UISubjectCenter (SlidingActivity) opened by login's toHome: the activated subjects, the session's checked. */
public class SubjectCentreTest extends AppTestCase {

	@Test
	public void loginToHomeOpensTheActivatedSubjects() throws Exception {
		String user = "subject_user";
		loginNew(user);
		// Logged out so the click performs a real login; tutorial_login is preset before the
		// screen starts.
		app().getSession().setLogin(false);
		app().setProperty("tutorial_login", "1");
		UILogin login = start(UILogin.class, new Intent().putExtra("toHome", true));
		((EditText) login.findViewById(R.id.autoCompleteTVName)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText("pw1");
		login.findViewById(R.id.login).performClick();
		waitFor("login", login::isFinishing);
		Intent toCentre = started(login, UISubjectCenter.class);

		UISubjectCenter centre = start(UISubjectCenter.class, toCentre);
		waitFor("none activated", () -> centre.findViewById(R.id.slidingSubject_tvEmpty).getVisibility() == View.VISIBLE);

		server.markPaid(user, "YWXY", "2031-12-31");
		// The same intent again: a fresh screen reloads the subjects after markPaid.
		UISubjectCenter paid = start(UISubjectCenter.class, toCentre);
		ListView list = (ListView) paid.findViewById(R.id.slidingSubject_lvSubject);
		waitFor("activated", () -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		// The row shows the subject name and its validity line.
		assertEquals(Arrays.asList("鹦鹉驯养", "有效期至：2031-12-31"), visibleTexts(row));
		// The radio's background comes from subject_check, marking the session's subject as
		// checked.
		assertEquals(R.drawable.subject_check, shadowOf(row.findViewById(R.id.itemSubjectList_ivRadio).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, paid.findViewById(R.id.slidingSubject_tvEmpty).getVisibility());
		pick(list, 0);
		assertEquals("yongyou", started(paid, UIList.class).getStringExtra("name"));
	}
}
