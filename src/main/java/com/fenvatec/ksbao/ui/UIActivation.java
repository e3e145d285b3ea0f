/*
 * Runs the first step of recharging. The user types a 20-character recharge code, which the edit
 * box keeps in blocks of four, and after a login check and a confirm dialog the code is sent
 * through ActivationController. The controller is given a Handler built on this activity, and
 * handleMessage turns a result message into a dialog that, on success, refreshes account data and
 * closes the page. The page also holds an OrderInfo that the click listener passes to the
 * payment-amount page, and a new intent can refill the code box.
 */
package com.fenvatec.ksbao.ui;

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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.bean.OrderInfo;
import com.fenvatec.ksbao.bean.ResultResponse;
import com.fenvatec.ksbao.common.IHandler;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ActivationController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;
import com.fenvatec.ksbao.ui.widget.OrderEditText;

/**
 * 充值流程之第一步，充值码充值
 * 
 */
public class UIActivation extends BaseActivity {

	// ------------- 编辑框 ------------
	private OrderEditText edtCDcode;

	// ------------- 按钮 ------------
	private Button btnActivation;

	// 按钮进入充值码激活
	private RelativeLayout rltBuyNum;
	private RelativeLayout rltOnline;

	// 网络请求的Controller
	private ActivationController controller;
	private TextView tvBuyNum;
	private String sCodes;
	/**
	 * Shared with ActivationClickListener, which sets its buy way and passes it on. Created in
	 * initData and replaced in onNewIntent.
	 */
	OrderInfo orderInfo;
	/**
	 * Set to 1 when the last key event on the code box had key code 67, otherwise 0.
	 * recordBlankSpace reads it to tell deletions from typing, then resets it.
	 */
	int keyDel;
	/**
	 * The last text accepted by recordBlankSpace. It is restored when an edit leaves a block
	 * longer than four characters.
	 */
	private String tempStr;

	/** 等待Dialog */
	private ProgressDialog waitDialog = null;

	/** 重写构造Handler方便相关扩展类获得Handler后处理相关消息 **/
	private Handler handler = new IncomingHandler(this);

	/**
	 * Created at field initialization so it exists before initUI attaches it to the buttons.
	 */
	View.OnClickListener button_ClickListener = new ActivationClickListener(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_activation);
		/** 改变标题文本 */
		changeTitle();
		initUI();// 初始化页面
		initData();// 初始化数据
	}

	/**
	 * 改变标题文本
	 */
	@SuppressWarnings("deprecation")
	private void changeTitle() {
		TextView tv = getTitleView();
		tv.setText("");
		tv.append("在线支付");
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 加载充值Controller
		this.controller = getContext().getComponent(
				ActivationController.class);

		orderInfo = new OrderInfo();
		orderInfo.setName("4444");
		// 接收关于充值码与推荐码的传过的值 并进行显示
		String keyCode = getIntent().getStringExtra("keyCode");

		// A keyCode extra prefills the box after process formats it. setText also fires the text
		// watcher.
		if (keyCode != null) {
			edtCDcode.setText(edtCDcode.process(keyCode));
		}
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		edtCDcode = (OrderEditText) findViewById(R.id.uiActivation_edtCDcode);

		btnActivation = (Button) findViewById(R.id.uiActivation_btnActivation);
		btnActivation.setOnClickListener(button_ClickListener);

		// 找到按钮id 给予监听
		rltBuyNum = (RelativeLayout) findViewById(R.id.uiActivation_rltBuyNum);
		rltBuyNum.setOnClickListener(button_ClickListener);

		rltOnline = (RelativeLayout) findViewById(R.id.uiActivation_rltOnline);
		rltOnline.setOnClickListener(button_ClickListener);
		tvBuyNum = (TextView) findViewById(R.id.tvActivation_rltBuyNum);
		tvBuyNum.setOnClickListener(button_ClickListener);

		// Every change, including the setText calls made inside recordBlankSpace itself, runs
		// recordBlankSpace again.
		edtCDcode.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				recordBlankSpace();
			}
		});

	}

	/**
	 * Keeps the code box in blocks of four separated by spaces. It first regroups unspaced text
	 * longer than four characters, then either accepts the text or rolls it back to tempStr. While
	 * the user is typing, it also appends a space after each full block.
	 */
	final void recordBlankSpace() {

		// Only text with no spaces at all is regrouped here, for example a pasted 12345678.
		if (trimSpace(edtCDcode.getText().toString()).equals(
				edtCDcode.getText().toString())
				&& edtCDcode.getText().length() > 4) {
			StringBuffer sb = new StringBuffer(edtCDcode.getText().toString());
			int index = 0;
			// Trace for 12345678: at i=4 a space goes in at position 4, giving 1234 5678, and
			// index becomes 1. At i=8 a space goes in at position 9, giving 1234 5678 with a
			// trailing space. The loop bound follows the growing length, but no later i is a
			// multiple of 4. For 12345 the result is 1234 5.
			for (int i = 1; i <= sb.length(); i++) {
				try {
					if (i % 4 == 0) {
						sb.insert(i + index, " ");
						index++;
					}
				} catch (Exception e) {
				}
			}

			// setText fires the watcher again. The new text contains spaces, so the nested call
			// skips this block.
			edtCDcode.setText(sb.toString());
			edtCDcode.setSelection(edtCDcode.getText().toString().length());
		}
		String[] content = edtCDcode.getText().toString().split(" ");
		boolean isBreak = true;
		// Once tempStr holds earlier text, any block longer than four marks the edit for rollback.
		// With no earlier text, the edit is let through.
		for (int i = 0; i < content.length; i++) {
			if (content[i].length() > 4) {
				if (tempStr != null && !tempStr.equals("")) {
					isBreak = false;
				} else {
					isBreak = true;
				}
			}
		}

		if (isBreak) {
			// A fresh key listener is installed on every change. It only records whether the key
			// was 67 and returns false, so the key is still handled normally.
			edtCDcode.setOnKeyListener(new View.OnKeyListener() {

				public boolean onKey(View v, int keyCode, KeyEvent event) {

					if (keyCode == 67) {
						keyDel = 1;
					} else {
						keyDel = 0;
					}
					return false;
				}
			});

			if (keyDel == 0) {
				// A length of 4, 9, 14 or 19 means the last block has just filled; for example,
				// 1234 5678 has length 9, so a space is appended. This only happens while there
				// are at most four blocks, so once the fifth block is full (length 24) nothing is
				// appended.
				if ((edtCDcode.getText().length() + 1) % 5 == 0) {
					if (edtCDcode.getText().toString().split(" ").length <= 4) {
						edtCDcode.setText(edtCDcode.getText() + " ");
						edtCDcode.setSelection(edtCDcode.getText().length());
					}
				}
				tempStr = edtCDcode.getText().toString();
			} else {
				// After a deletion the text is accepted as it is, with no space appended, and
				// keyDel is cleared for the next change.
				tempStr = edtCDcode.getText().toString();
				keyDel = 0;
			}

		} else {
			// Rollback: setText re-enters this method with the previous text.
			edtCDcode.setText(tempStr);
			edtCDcode.setSelection(edtCDcode.getText().length());
		}
	}

	/**
	 * Removes every space; text without spaces is returned unchanged. Throws on null.
	 */
	public static String trimSpace(final String str) {
		String res=str;
		if (str.indexOf(" ")!=-1) {
			res=str.replace(" ", "");
		}

		return res;

	}

	// 弹出AlerDialog 显示用户名 科目 提示用户是判断正确选择

	public void DetermineActivation(Context context) {
		// Asks the user to confirm the user name and subject before the code is spent. Confirming
		// re-validates the code and then calls activation; cancelling does nothing.
		new AlertDialog.Builder(context)
				.setTitle("确认充值")
				.setMessage(
						"通行证:"
								+ getContext().getSession().getUser()
										.getUsername()
								+ "\n需要充值的科目："
								+ getContext().getSession().getSubject()
										.getName()
								+ "\n请确认好您的通行证和科目，一旦充值将无法更改")
				.setPositiveButton(" 确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (UIActivation.this.isRightActCode()) {

							UIActivation.this.activation();
						}
					}
				}).setNegativeButton("取消 ", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setCancelable(false).show();
	}

	/**
	 * 充值码激活
	 */
	final boolean isRightActCode() {

		// Spaces are removed before checking, so 1234 5678 9012 3456 7890 counts as 20 characters
		// and passes. Empty input or any other length shows a toast and returns false. The
		// stripped code is stored in sCodes, which activation and cdKeyAlreadyUse send.
		boolean res = false;

		/** 获取充值码 */
		sCodes = edtCDcode.getText().toString().replace(" ", "");
		if (sCodes.equalsIgnoreCase("")) {
			UIHelper.toastMessage(this, "请您输入充值码");
		} else if (sCodes.length() != 20) {
			UIHelper.toastMessage(this, "充值码有误");
		} else {
			res = true;
		}

		return res;
	}

	/**
	 * 激活
	 */
	final void activation() {

		// 显示等待Dialog

		this.waitDialog = UIHelper.showWaitDialog(this, null);

		// The wait dialog is created before the request and shown after it. handleMessage cancels
		// it if it is still showing.
		this.controller.getActivation(this.sCodes, handler);

		this.waitDialog.show();
	}

	/**
	 * 充值码是否被使用 - 接口
	 */
	@SuppressWarnings("unchecked")
	private void cdKeyAlreadyUse() {

		// Result codes: 1 shows a dialog asking for a correct code, 2, 3 and 6 go to showMessage,
		// 5 opens the login screen, and any other code shows nothing. The wait dialog is cancelled
		// in every case, and waitDialog must already have been created by activation.
		this.controller.cdKeyAlreadyUse(this.sCodes, new IHandler() {

			public void handle(ResultResponse response) {

				int code = response.getCode();

				switch (code) {
				// 没有充值码
				case 1:
					new AlertDialog.Builder(
							UIActivation.this)
							.setTitle("考试宝典提醒您")
							.setMessage("请输入正确的充值码")
							.setPositiveButton(" 确定",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).setCancelable(false).show();
					break;
				// 充值码可用
				case 2:
					showMessage(response);
					break;
				// 充值码已经被使用过了
				case 3:
					showMessage(response);
					break;
				case 6:
					showMessage(response);

					break;
				case 5:
					UIHelper.showLoginOrView(UIActivation.this,
							UILogin.class, false);

					break;
				}

				UIActivation.this.waitDialog.cancel();
			}
		});

		this.waitDialog.show();
	}

	public void handleMessage(Message msg) {
		// msg.obj must be a String. A what of 1 means success: its dialog refreshes account and
		// subject activation data, then finishes the page. Any other what only refreshes account
		// data and keeps the page open.
		String value = (String) msg.obj;

		if (msg.what == 1) {
			new AlertDialog.Builder(this).setTitle("考试宝典提醒您")
					.setMessage(value)
					.setPositiveButton(" 确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// 更新我的账户
							UIHelper.updateChargeInfo();
							// 更新科目激活信息
							UIHelper.updateActive();
							finish();
						}
					}).setCancelable(false).show();
		} else {
			new AlertDialog.Builder(this).setTitle("考试宝典提醒您")
					.setMessage(value)
					.setPositiveButton(" 确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// 更新我的账户
							UIHelper.updateChargeInfo();

						}
					}).setCancelable(false).show();
		}
		if (this.waitDialog.isShowing())
			this.waitDialog.cancel();

	}

	protected void onNewIntent(Intent intent) {
		// Replaces orderInfo with the incoming extra, which may be null. A code taken from
		// orderInfo is formatted with process, while a keyCode extra is set as given and left to
		// the text watcher.
		orderInfo = (OrderInfo) intent.getSerializableExtra("orderInfo");
		if (orderInfo != null) {
			String activationCode = orderInfo.getActivationCode();
			edtCDcode.setText(edtCDcode.process(activationCode));
		} else {
			String keyCode = intent.getStringExtra("keyCode");

			if (keyCode != null) {
				edtCDcode.setText(keyCode);
			}
		}
		super.onNewIntent(intent);
	}

	@Override
	public void finish() {
		// Every way of closing this page, including the success dialog, refreshes the activation
		// records after the activity is finished.
		super.finish();
		UIHelper.updateActivation();//更新激活码激活记录
	}

}
