/*
 * Carries out the main menu's choices: the account and charge-log pages after a login check, an
 * update check, feedback, the about page, logout, and a plain close. Most branches finish the menu
 * activity right after acting so it does not stay on the back stack. The update branch instead
 * finishes it from its asynchronous callback, and only for the two statuses it handles.
 */
package com.fenvatec.ksbao.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.umeng.update.c;
import com.umeng.update.k;
import com.umeng.update.o;
import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.UserController;

class DialogMenuMainListener implements android.view.View.OnClickListener {

	final DialogMenuMain main;

	DialogMenuMainListener(DialogMenuMain dialogMenuMain) {
		this.main = dialogMenuMain;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 我的账户
		case R.id.dialogMenu_lltUserCenter:
			// If the login check fails, the menu stays open. finish is only called after the new
			// page has been started.
			if (UIHelper.checkLoginWithDailog(this.main)) {
				Intent intent = new Intent(main, UIUserCenter.class);
				main.startActivity(intent);
				// 结束当前的MainMenu
				main.finish();
			}
			break;
		// 充值记录
		case R.id.dialogMenu_lltChargeLog:
			if (UIHelper.checkLoginWithDailog(this.main)) {
				Intent intent2 = new Intent();
				intent2.setClass(main, UIMyAccount.class);
				main.startActivity(intent2);
				// 结束当前的MainMenu
				main.finish();
			}
			break;
		// 检查更新
		case R.id.dialogMenu_lltUpdate:
			c.b(true);
			// The callback only acts when updateInfo is non-null. Status 0 closes the menu, status
			// 1 shows a dialog whose single button closes it, and any other result leaves the menu
			// open.
			c.a(new k() {

				public void onUpdateReturned(int updateStatus,o updateInfo) {
					if ((updateStatus == 0) && updateInfo != null) {
						main.finish();
					} else if ((updateStatus == 1) && updateInfo != null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								main);
						builder.setTitle(R.string.alert_title);
						builder.setMessage("已经是最新版本");
						builder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int which) {
												main.finish();
											}
										});

						builder.show();
					}
				}
			});
			c.b(this.main);
			break;

		// 意见反馈
		case R.id.dialogMenu_lltFeedback:
			// Opens feedback and closes the menu immediately, without waiting for the feedback
			// screen.
			new com.umeng.fb.k(main).f();
			main.finish();
			break;

		case R.id.dialogMenu_lltAboutUs:
			Intent intent3 = new Intent(main, UIAboutUs.class);
			main.startActivity(intent3);
			// 结束当前的MainMenu
			main.finish();
			break;

		case R.id.dialogMenu_lltLogout:
			// Only a logged-in session is logged out. The auto_login property is written as false
			// before controller.logout runs.
			if (((AppContext) main.getApplicationContext()).getSession()
					.isLogin()) {
				UserController controller = AppContext
						.getAppContext().getComponent(UserController.class);
				((AppContext) main.getApplicationContext()).setProperty(
						"auto_login", "false");
				controller.logout();
			}

			// Runs whether or not a user was logged in, so the same row serves as the login entry
			// when its label reads 登录.
			Intent intent4 = new Intent(main, UILogin.class);
			main.startActivity(intent4);
			// 结束当前的MainMenu
			main.finish();
			break;

		case R.id.dialogMenu_lltBack:
			main.finish();
			break;
		}
	}

}
