/*
 * Builds the contact page: a title bar with a back button, a clickable phone number drawn
 * underlined in blue, and a line with the app name and installed version. Both clickable views
 * share one AboutUsClickListener, which reads tvPhone directly; that is why tvPhone is not
 * private.
 */
package com.fenvatec.ksbao.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatec.android_ywjx.R;

public class UIAboutUs extends Activity {
	private ImageView ivBtnBack;
	private TextView tvTitle;
	private LinearLayout lltPhone;
	TextView tvPhone;
	private TextView textView1;

	View.OnClickListener btnClick = new AboutUsClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Called before super.onCreate and setContentView, because a window feature cannot be
		// requested once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_about_us);

		initTitle();

		initView();
	}

	private void initTitle() {
		// 找到返回按钮上的 ImageView 控件
		ivBtnBack = (ImageView) findViewById(R.id.titleHaveBack_btnBack);
		ivBtnBack.setOnClickListener(btnClick);
		// 找到标题控件
		tvTitle = (TextView) findViewById(R.id.titleHaveBack_tvTitle);
		tvTitle.setText("联系我们");
	}

	private void initView() {

		lltPhone = (LinearLayout) findViewById(R.id.aboutUs_lltPhone);
		textView1 = (TextView) findViewById(R.id.textView1);
		lltPhone.setOnClickListener(btnClick);
		tvPhone = (TextView) findViewById(R.id.aboutUs_tvPhone);
		// 下划线
		tvPhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// 抗锯齿
		tvPhone.getPaint().setAntiAlias(true);
		// 蓝色字体
		tvPhone.setTextColor(Color.BLUE);

		// versionName comes from this package's own PackageInfo; for example, version 1.2 shows as
		// 鹦鹉驯养 v1.2. If the lookup throws, textView1 keeps the text from the layout.
		try {
			// 获取当前版本号
			String version = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
			textView1.setText("鹦鹉驯养" + " v" + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
