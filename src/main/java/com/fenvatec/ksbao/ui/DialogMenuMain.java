/*
 * Shows the app's main menu as a title-less activity whose rows (update, feedback, about, back,
 * account, charge log, login/logout) all share one DialogMenuMainListener that does the actual
 * work. The activity registers itself with AppManager on creation and closes itself on the back or
 * menu key. The last row's label is chosen once in initView from the session's login state, so it
 * does not change while the menu stays open.
 */
package com.fenvatec.ksbao.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.AppManager;

public class DialogMenuMain extends Activity {

	private LinearLayout lltUpdate;// 检查更新
	private LinearLayout lltFeedback;// 意见反馈
	private LinearLayout lltAboutUs;// 关于我们
	private LinearLayout lltBack;// 返回
	private LinearLayout lltUserCenter;// 个人中心
	private LinearLayout lltChargeLog;// 充值记录
	private LinearLayout lltLogout;// 退出登录
	private TextView tvLogout;

	/**
	 * Built during field initialization, before onCreate. The constructor only stores the
	 * reference, so the views are bound later in initView.
	 */
	View.OnClickListener btnClick = new DialogMenuMainListener(this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView below; requesting a window feature after content
		// is set throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_menu_main);
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	private void initView() {
		lltUpdate = (LinearLayout) findViewById(R.id.dialogMenu_lltUpdate);
		lltUpdate.setOnClickListener(btnClick);

		lltFeedback = (LinearLayout) findViewById(R.id.dialogMenu_lltFeedback);
		lltFeedback.setOnClickListener(btnClick);

		lltAboutUs = (LinearLayout) findViewById(R.id.dialogMenu_lltAboutUs);
		lltAboutUs.setOnClickListener(btnClick);

		lltBack = (LinearLayout) findViewById(R.id.dialogMenu_lltBack);
		lltBack.setOnClickListener(btnClick);

		lltUserCenter = (LinearLayout) findViewById(R.id.dialogMenu_lltUserCenter);
		lltUserCenter.setOnClickListener(btnClick);

		lltChargeLog = (LinearLayout) findViewById(R.id.dialogMenu_lltChargeLog);
		lltChargeLog.setOnClickListener(btnClick);

		tvLogout = (TextView) findViewById(R.id.dialogMenu_tvLogout);
		
		// Not logged in shows 登录 and logged in shows 退出登录. The listener sends both cases to the
		// login screen.
		if (!((AppContext) getApplicationContext()).getSession().isLogin()) {
			tvLogout.setText("登录");
		} else {
			tvLogout.setText("退出登录");
		}
		lltLogout = (LinearLayout) findViewById(R.id.dialogMenu_lltLogout);
		lltLogout.setOnClickListener(btnClick);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A held back key repeats with a count above 0, so only the first press closes the menu.
		// The method returns false for every key, including the two that close the menu, and never
		// calls super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			finish();
		}
		return false;
	}
}
