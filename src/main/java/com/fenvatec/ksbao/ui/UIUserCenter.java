/*
 * Shows the signed-in user's name, a fixed subject label and whether the account is activated, and
 * takes a 20-character activation code that is grouped into blocks of four while typed. A code can
 * be prefilled from the "keyCode" or "orderInfo" intent extras, both at creation and in
 * onNewIntent. Pressing the activation button checks the code, asks for confirmation, then hands
 * the space-free code and the handler to ActivationController. The handler shows the reply and, on
 * success, records the activated state and closes the screen. The online row opens UIPayInfo
 * instead.
 */
package com.fenvatec.ksbao.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.bean.OrderInfo;
import com.fenvatec.ksbao.common.DemoApplication;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ActivationController;
import com.fenvatec.ksbao.ui.widget.OrderEditText;
import com.fenvatec.ksbao.util.UMengUtil;

public class UIUserCenter extends Activity {
	

	private LinearLayout lltTitlebar;
	private TextView tvTitle;
	private Button leftTitleBtn;
	private Button rightTitleBtn;

	private TextView userCenter_tvUserName;
	private TextView userCenter_tvSubjectName;
	private TextView userCenter_tvChargeState;
	OrderEditText uiUserCenter_edtCDcode;
	private Button uiUserCenter_btnActivation;
	private RelativeLayout uiUserCenter_rltOnline;
	
	ProgressDialog waitDialog;
	/**
	 * Set to 1 by the key listener when the delete key is pressed; the text watcher reads it to
	 * skip appending a separator, then resets it to 0.
	 */
	int keyDel;
	
	private ActivationController controller;
	private OrderInfo orderInfo;

	/**
	 * Last text the watcher accepted; an edit that leaves any group longer than four characters is
	 * rolled back to this.
	 */
	String tempStr;

	/**
	 * Space-free code stored by isRightActCode and read later by activation(), so the check must
	 * run before the confirmation dialog.
	 */
	private String sCodes;
	
	
	View.OnClickListener button_ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.uiUserCenter_btnActivation://激活码充值
				// Activation is attempted only for a 20-character code, but the analytics event is
				// logged on every click.
				if (isRightActCode()) {// 判断充值码格式
					DetermineActivation(UIUserCenter.this);
				}
				UMengUtil.onEvent(UIUserCenter.this, "Activation");
				break;
			case R.id.uiUserCenter_rltOnline://在线购买激活码
				Intent intent = new Intent();
				intent.setClass(UIUserCenter.this, UIPayInfo.class);
				intent.putExtra("productPlatForm", 19);
				intent.putExtra("buyWay", 1);
				UIUserCenter.this.startActivity(intent);
				break;
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_user_center);

		// Order matters: initView must fill the view fields before initEvent and initData use
		// them, and because initEvent runs first, the setText calls in initData already pass
		// through the formatting watcher.
		initTitleBar("个人中心");
		initView();
		initEvent();
		initData();
	}

	final void initTitleBar(String strTitle) {
		lltTitlebar = (LinearLayout) findViewById(R.id.test_pager_titlebar);
		leftTitleBtn = (Button) this.findViewById(R.id.custom_title_left_btn);
		tvTitle = (TextView) this.findViewById(R.id.custom_titile);
		rightTitleBtn = (Button) this.findViewById(R.id.custom_title_right_btn);
		tvTitle.setText(strTitle);
		tvTitle.setGravity(Gravity.CENTER); //文字居中

		leftTitleBtn.setVisibility(View.VISIBLE);
		leftTitleBtn.setText("");
		leftTitleBtn.setBackgroundResource(R.drawable.btn_bg_effect);
		leftTitleBtn.setPadding(24, 0, 24, 0);
		leftTitleBtn.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.test_return, 0, 0, 0);
		leftTitleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUserCenter.this.finish();
			}
		});
	}

	final void initView() {
		userCenter_tvUserName = (TextView) findViewById(R.id.userCenter_tvUserName);
		userCenter_tvSubjectName = (TextView) findViewById(R.id.userCenter_tvSubjectName);
		userCenter_tvChargeState = (TextView) findViewById(R.id.userCenter_tvChargeState);
		uiUserCenter_edtCDcode = (OrderEditText) findViewById(R.id.uiUserCenter_edtCDcode);
		uiUserCenter_btnActivation = (Button) findViewById(R.id.uiUserCenter_btnActivation);
		uiUserCenter_rltOnline = (RelativeLayout) findViewById(R.id.uiUserCenter_rltOnline);
		
	}

	final void initData() {
		userCenter_tvUserName.setText(getContext().getSession().getUser()
				.getUsername());
		controller = getContext().getComponent(
				ActivationController.class);
		
		// Comparing through toString accepts both the Integer 1 stored by the handler and a String
		// "1".
		if (DemoApplication.get("isActivate") != null
				&& (DemoApplication.get("isActivate")).toString()
						.equals("1")) {
			userCenter_tvChargeState.setText("已经激活");
		} else {
			userCenter_tvChargeState.setText("未激活");
		}
		userCenter_tvSubjectName.setText("鹦鹉驯养");


		String key = getIntent().getStringExtra("keyCode");//传入的激活码
		if(key != null){
			uiUserCenter_edtCDcode.setText(uiUserCenter_edtCDcode.process(key));
		}
		
		
		// orderInfo 对象
		orderInfo = (OrderInfo) getIntent().getSerializableExtra(
				"orderInfo");
		if (orderInfo != null) {
			String code = orderInfo.getActivationCode();
			uiUserCenter_edtCDcode.setText(uiUserCenter_edtCDcode.process(code));
		}
	}

	final void initEvent() {
		
		
		uiUserCenter_edtCDcode.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// 输入内容不含空格时，每4位插入一个空格
				if (trimSpace(uiUserCenter_edtCDcode.getText().toString())
						.equals(uiUserCenter_edtCDcode.getText().toString())) {

					if (uiUserCenter_edtCDcode.getText().length() > 4) {
						StringBuffer str = new StringBuffer(
								uiUserCenter_edtCDcode.getText().toString());

						int s1 = 0;
						for (int i = 1; i <= str.length(); i++) {
							try {
								if (i % 4 == 0) {
									str.insert(i + s1, " ");
									s1++;
								}
							} catch (Exception t) {
							}
						}
						// setText calls this watcher again from inside itself, so the nested pass
						// sees the already spaced text.
						uiUserCenter_edtCDcode.setText(str.toString());
						uiUserCenter_edtCDcode.setSelection(uiUserCenter_edtCDcode
								.getText().toString().length());

					}
				}
				boolean temp = true;
				String str[] = uiUserCenter_edtCDcode.getText().toString()
						.split(" ");

				// Any group longer than four characters marks the edit as invalid, unless nothing
				// has been accepted yet.
				for (int i = 0; i < str.length; i++) {
					if (str[i].length() > 4) {
						if (tempStr != null && !tempStr.equals("")) {
							temp = false;
						} else {
							temp = true;
						}
					}

				}

				if (temp) {

					
					// A new key listener replaces the previous one on each accepted change; it
					// returns false so the delete key is still handled normally.
					uiUserCenter_edtCDcode
							.setOnKeyListener(new View.OnKeyListener() {

								@Override
								public boolean onKey(View v, int keyCode,
										KeyEvent event) {

									// 删除键
									if (keyCode == 67) {
										keyDel = 1;
									}

									return false;
								}
							});

					if (keyDel == 0) {
						// Appends a separator once a group fills. "ABCD" has length 4, 4+1 is
						// divisible by 5, and it has one group, so it becomes "ABCD ". At length
						// 24, with five full groups, the split count of 5 blocks a trailing space
						// after the last group.
						if ((uiUserCenter_edtCDcode.getText().length() + 1) % 5 == 0) {

							if (uiUserCenter_edtCDcode.getText().toString()
									.split(" ").length <= 4) {
								uiUserCenter_edtCDcode
										.setText(uiUserCenter_edtCDcode
												.getText() + " ");
								uiUserCenter_edtCDcode
										.setSelection(uiUserCenter_edtCDcode
												.getText().length());
							}
						}
						tempStr = uiUserCenter_edtCDcode.getText().toString();
					} else {
						// After a delete no separator is added, so erasing a space is not undone
						// straight away.
						tempStr = uiUserCenter_edtCDcode.getText().toString();
						keyDel = 0;
					}

				} else {

					
					// Restores the last accepted text and moves the cursor to the end.
					uiUserCenter_edtCDcode.setText(tempStr);
					uiUserCenter_edtCDcode
							.setSelection(uiUserCenter_edtCDcode.getText()
									.length());

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		uiUserCenter_btnActivation.setOnClickListener(button_ClickListener);
		uiUserCenter_rltOnline.setOnClickListener(button_ClickListener);
	}

	/**
	 * Returns true only when the code, with spaces removed, is exactly 20 characters; otherwise it
	 * shows a toast for empty or wrong-length input.
	 */
	final boolean isRightActCode() {
		boolean rsBool = false;
		sCodes = uiUserCenter_edtCDcode.getText().toString().replace(" ", "");
		if (sCodes.equalsIgnoreCase("")) {
			Toast.makeText(getApplicationContext(), "请您输入充值码",
					Toast.LENGTH_SHORT).show();
		} else if (sCodes.length() != 20) {
			Toast.makeText(getApplicationContext(), "充值码有误",
					Toast.LENGTH_SHORT).show();
		} else {
			rsBool = true;
		}
		return rsBool;
	}

	
	/**
	 * Non-cancelable confirmation showing the user name and fixed subject; only the positive
	 * button starts activation().
	 */
	public void DetermineActivation(Context context) {
		new AlertDialog.Builder(context)
				.setTitle("确认充值")
				.setMessage(
						"通行证:"
								+ getContext().getSession().getUser()
										.getUsername() + "\n充值科目：鹦鹉驯养"
								+ "\n请确认好您的通行证和科目，一旦充值将无法更改")
				.setPositiveButton(" 确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								activation();
								dialog.cancel();
							}
						})
				.setNegativeButton("取消 ",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).setCancelable(false).show();
	}

	final void activation() {
		// The wait dialog is shown after the request is handed off and is cancelled by the handler
		// when a reply arrives.
		waitDialog = UIHelper.showWaitDialog(UIUserCenter.this, null);
		controller.getActivation(sCodes, handler);
		waitDialog.show();
	}

	/**
	 * Expects msg.obj to be the message text; what == 1 means success, and any other value shows
	 * the text as a notice only.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final String strShow = (String) msg.obj;
			if (msg.what == 1) {
				new AlertDialog.Builder(UIUserCenter.this)
						.setTitle("考试宝典提醒您")
						.setMessage(strShow)
						.setPositiveButton(" 确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();

										// 记录已激活状态
										DemoApplication.put("isActivate", 1);
										// Rebuilds the screen with the new state, then finishes it
										// anyway.
										initTitleBar("个人中心");
										initView();
										initEvent();
										initData();
										UIUserCenter.this.finish();
										
									}
								}).setCancelable(false).show();

			} else {
				new AlertDialog.Builder(UIUserCenter.this)
						.setTitle("考试宝典提醒您")
						.setMessage(strShow)
						.setPositiveButton(" 确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).setCancelable(false).show();
			}
			// Runs after either dialog is built.
			if (waitDialog.isShowing()) {
				waitDialog.cancel();
			}
		}
	};

	/**
	 * The watcher compares the result with the original text to tell whether the text already
	 * contains spaces.
	 */
	public static String trimSpace(String str) {
		if (str.indexOf(" ") != -1) {
			return str.replace(" ", "");
		}

		return str;
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every close, whether from the title back button or after a successful
		// activation.
		UIHelper.updateActivation(this);
	}

	/**
	 * Casts the application object; getContext() in this class depends on the application being an
	 * AppContext.
	 */
	protected AppContext getContext() {
		return (AppContext) getApplicationContext();
	}
	
	@Override  
    protected void onNewIntent(Intent intent) {  
    	// orderInfo 对象
		orderInfo = (OrderInfo) intent.getSerializableExtra("orderInfo");
		if (orderInfo != null) {
			String code = orderInfo.getActivationCode();
			// As in initData, an order code takes precedence; unlike there, a keyCode is set
			// without process().
			uiUserCenter_edtCDcode.setText(uiUserCenter_edtCDcode.process(code));
		} else {
			String key = intent.getStringExtra("keyCode");
			if(key != null){
				uiUserCenter_edtCDcode.setText(key);
			}
		}
		
		super.onNewIntent(intent);
    }  

}
