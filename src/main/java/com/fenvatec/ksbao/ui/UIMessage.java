/*
 * Message screen whose text comes from the message extra. Its confirm button opens the login
 * screen when the action extra is "login", and closing is refused with a toast while checkSDCard
 * is set and no SD card is present.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppConfig;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.util.StringUtils;

/**
 * 信息提示页
 * 
 */
public class UIMessage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		customTitleSupported = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_message);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TextView tv = (TextView) findViewById(R.id.tv_msg);
		tv.setText(getIntent().getStringExtra("message"));
		// 确定
		this.findViewById(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
			/**
			 * 需要时跳转登录页面，然后关闭本页
			 */
			public void onClick(View v) {
				// The match ignores case, and a missing or empty action just closes the page.
				if (!StringUtils.isEmpty(getIntent().getStringExtra("action"))
						&& getIntent().getStringExtra("action").equalsIgnoreCase("login"))
					startActivity(new Intent(UIMessage.this, UILogin.class));
				finish();
			}
		});
	}

	public void finish() {
		// Applies to every finish call, including the button's, so the page stays open until the
		// card is back even though UILogin may already have been started.
		if (getIntent().getBooleanExtra("checkSDCard", false) && !AppConfig.isExsitSDCard()) {
			UIHelper.toastMessage(getContext(), "您的SD卡已经移除，请插入SD卡后操作");
		} else {
			super.finish();
		}
	}
}
