/*
 * Handles taps on the contact page: the back button closes the page, and the phone row asks for
 * confirmation before placing a call to the number shown on screen. The number is read from the
 * activity's tvPhone field at tap time, so whatever that text view holds then is what gets dialed.
 */
package com.fenvatec.ksbao.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenvatec.android_ywjx.R;

class AboutUsClickListener implements android.view.View.OnClickListener {
	/**
	 * The contact page whose views this listener reads and from which it finishes or starts
	 * activities.
	 */
	final UIAboutUs activity;

	AboutUsClickListener(UIAboutUs activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleHaveBack_btnBack:
			this.activity.finish();
			break;
		case R.id.aboutUs_lltPhone:
			// Read once per tap and made final so the positive-button callback below dials the
			// same text the message shows.
			final String telNo = this.activity.tvPhone.getText().toString();
			// 启动AlertDialog进行对话框设置。通过show方法显示
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
			builder.setTitle("拨号提示");
			builder.setMessage("是否拨打电话：" + telNo);
			// 确认
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// ACTION_CALL places the call directly instead of opening the dialer, so this
					// confirm dialog is the user's only chance to back out.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + telNo));
					activity.startActivity(intent);
				}
			});

			// 取消
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
			break;
		}
	}
}
