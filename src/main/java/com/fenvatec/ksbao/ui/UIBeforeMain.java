/*
 * Shows the entry page with two buttons: video opens UIMainList and exam opens UIExamWebView, both
 * started on top of this page. Setup in onCreate runs in a fixed order: the feedback and update
 * libraries first, then views, listeners and the title. The title step must come after initView
 * because it uses custom_titile. Pressing back asks for confirmation before leaving the app.
 */
package com.fenvatec.ksbao.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.fb.k;
import com.umeng.update.c;
import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.common.MyApplication;

/** 考试宝典引导页面 */
public class UIBeforeMain extends Activity  {
	private Button video;
	private Button exam;
	private TextView custom_titile;
	private ImageView ivMore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
 		setContentView(R.layout.ui_before_main);
 		
 		initUmeng();
 		initView();
 		initAction();
 		initTitleBar();

	}

	private void initView() {
		video = (Button) findViewById(R.id.video);
		exam = (Button) findViewById(R.id.exam);
		custom_titile = (TextView) findViewById(R.id.custom_titile);
		custom_titile.setGravity(Gravity.CENTER);
	}

	private void initAction() {
		video.setOnClickListener(new myClickListener());
		exam.setOnClickListener(new myClickListener());
		
		
	}
	
	private void initTitleBar(){
		custom_titile.setText("会计电算化视频版");
		ivMore = (ImageView) findViewById(R.id.header_ivMore);
		ivMore.setVisibility(View.GONE);
	}

	/** 初始化Umeng */
	private void initUmeng() {
		// 启用友盟信息反馈
		k feedback = new k(this);
		// 启用友盟 反馈服务
		feedback.c();

		c.c(this);
		c.b(false);
	}

	private void toExam() {

		Intent intent = new Intent();
		intent.setClass(UIBeforeMain.this, UIExamWebView.class); 
		startActivity(intent);

	}

	/**
	 * A separate instance is attached to each button. It dispatches on the view id, so any id
	 * other than video or exam is ignored.
	 */
	private class myClickListener implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.video: {

				toUIMainList();
				break;
			}
			case R.id.exam:{
				toExam();
				break;
			}
			}
		}
	}

	// 点击退出的时候显示的dialog
	protected void dialog() {
		// Confirming finishes this page and then calls the application's exit; cancelling only
		// closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出软件吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						UIBeforeMain.this.finish();
						MyApplication.getInstance().exit();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

 

	
	// intent到本地的activity
	private void toUIMainList(){
		 Intent intent = new Intent();  
         intent.setClass(UIBeforeMain.this, UIMainList.class); 
         startActivity(intent);
	}

	/* 重写方法 当按back键 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press opens the dialog; repeats while the key is held are ignored.
		// The method returns false for every key and never calls super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog(); 
		} 
		return false;
	}
 
	 
}
