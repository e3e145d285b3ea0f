/*
 * Shows the login screen: it validates the typed name and password, sends them through
 * UserController.login, and on success stores the user in the session, saves the credentials as
 * properties and opens UIList. Saved properties fill in the fields on create, so the username,
 * password, auto_login and remb_pwd values written after a successful login carry over to the next
 * launch. After a login succeeds, a repeating timer posts message 1 to handler1, which logs in
 * again with the same stored User and refreshes the session. Back opens an exit confirmation, and
 * the recovery and registration links open their screens only when the network type is not 0.
 */
package com.fenvatec.ksbao.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.AppManager;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.common.DemoApplication;
import com.fenvatec.ksbao.common.ImgRightEditText;
import com.fenvatec.ksbao.common.MyApplication;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ActivationController;
import com.fenvatec.ksbao.controller.ImageController;
import com.fenvatec.ksbao.controller.UserController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.util.StringUtils;
import com.fenvatec.ksbao.util.TimerUtil;

public class UILogin extends BaseActivity {
	ImgRightEditText username;
	ImgRightEditText password;
	ImageView ivName, ivPassWord;
	UserController controller;
	private TextView tvLogin, free_visit, tvFindpassword, tvFeedback;
	/**
	 * Set by login before the request is sent; handler1 reuses it for its repeated logins, so it
	 * must be set before the timer first fires.
	 */
	private User user = null;
	ProgressDialog waitDialog;
	Runnable timeRunnable;
	private ImageController imageController;
	private ActivationController activationController;

	/**
	 * Handles only message 1, which the timer posts after a successful login; it repeats the login
	 * with the saved user and, on reply code 1, replaces the session user and marks the session
	 * logged in. Other reply codes leave the session as it is.
	 */
	public Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getContext().getComponent(
						UserController.class).login(user, new Handler(){
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case 1:
									UILogin.this.getContext().getSession().setUser((User) msg.obj);
									UILogin.this.getContext().getSession().setLogin(true);
									break;
								default:
									break;
								}
							}
						});
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customTitleSupported = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_login);

		AppManager.getAppManager().addActivity(this);

		// String.valueOf turns a missing property into "null", so both an absent and an empty
		// tutorial_login value show the tutorial; writing "1" keeps it from showing again.
		if (String.valueOf(getContext().getProperty("tutorial_login")).equals("null")
				|| String.valueOf(getContext().getProperty("tutorial_login")).equals("")) {
			Intent it = new Intent(this, UITutorial.class);
			it.putExtra("tutorial", "login");
			startActivity(it);
			getContext().setProperty("tutorial_login", "1");
		}
		controller = getContext().getComponent(
				UserController.class);
		imageController = getContext().getComponent(
				ImageController.class);

		tvFindpassword = (TextView) findViewById(R.id.tvFindpassword);
		tvFindpassword.setText(Html.fromHtml("<u>找回密码</u>"));
		tvFindpassword.setOnClickListener(link_OnClickListener);
		tvFeedback = (TextView) findViewById(R.id.tvFeedback);
		tvFeedback.setText(Html.fromHtml("<u>立即注册</u>"));
		tvFeedback.setOnClickListener(link_OnClickListener);

		username = (ImgRightEditText) findViewById(R.id.autoCompleteTVName);
		password = (ImgRightEditText) findViewById(R.id.etPassword);
		tvLogin = (TextView) findViewById(R.id.login);
		free_visit = (TextView) findViewById(R.id.free_visit);
		ivName = (ImageView) findViewById(R.id.ivName);
		ivName.setOnClickListener(imgBtnDel);
		ivPassWord = (ImageView) findViewById(R.id.ivPassWord);
		ivPassWord.setOnClickListener(imgBtnDel);

		// Restores the saved name, and the password only when remb_pwd is "true". This runs before
		// the username watcher below is attached, so this setText does not clear the restored
		// password.
		if (getContext().containsProperty("username")) {
			username.setText(getContext().getProperty("username"));
			if (getContext().containsProperty("remb_pwd")
					&& getContext().getProperty("remb_pwd").equals("true")) {
				password.setText(getContext().getProperty("password"));
			}
		}

		tvLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String name = username.getText().toString();
				String pwd = password.getText().toString();
				// Checks run in order and the first failure shows its toast and stops: empty name,
				// empty password, then a space in the name or in the password.
				if (StringUtils.isEmpty(name)) {
					UIHelper.toastMessage(getContext(), "请输入通行证");
					return;
				}
				if (StringUtils.isEmpty(pwd)) {
					UIHelper.toastMessage(getContext(), "请输入密码");
					return;
				}
				if (name.contains(" ")) {
					UIHelper.toastMessage(getContext(), "用户名不可以有空格");
					return;
				}
				if (pwd.contains(" ")) {
					UIHelper.toastMessage(getContext(), "密码不可以有空格");
					return;
				}
				login(v);

			}
		});
		free_visit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UILogin.this, UIList.class);
				intent.putExtra("name", "yongyou");
				// Guest entry: records isActivate as 0 and opens UIList without a login or any
				// session update.
				DemoApplication.put("isActivate", 0);
				UILogin.this.startActivity(intent);
			}
		});

		// Each field's clear icon is visible only while that field has focus; imgBtnDel empties
		// the matching field when the icon is tapped.
		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (password.hasFocus()) {
					ivPassWord.setVisibility(View.VISIBLE);
				} else {
					ivPassWord.setVisibility(View.GONE);
				}
			}
		});
		username.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (username.hasFocus()) {
					ivName.setVisibility(View.VISIBLE);
				} else {
					ivName.setVisibility(View.GONE);
				}
			}
		});

		// Any edit to the username empties the password, so a remembered password is not kept
		// under a changed name.
		username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence sequence, int start, int before,
					int count) {
				password.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private View.OnClickListener imgBtnDel = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivName:
				username.setText("");
				break;
			case R.id.ivPassWord:
				password.setText("");
				break;

			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reads the starting intent, so while it carries clearPass=true the password is emptied on
		// every resume.
		if (getIntent().getBooleanExtra("clearPass", false)) {
			password.setText("");
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish(), so UISubjectCenter opens whenever the starting intent carried
		// toHome=true, including after a successful login and from the exit dialog.
		if (getIntent().getBooleanExtra("toHome", false)) {
			startActivity(new Intent(this, UISubjectCenter.class));
		}
		UIHelper.updateActivation();
	}

	View.OnClickListener link_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A network type of 0 counts as no network; both links then only show a toast.
			if (getContext().getNetworkType() != 0) {
				switch (v.getId()) {
				case R.id.tvFindpassword:
					Intent find = new Intent();
					find.setClass(UILogin.this, UIFindPassword.class);
					startActivity(find);
					break;
				case R.id.tvFeedback:
					Intent register = new Intent();
					register.setClass(UILogin.this, UIRegisterPhone.class);
					startActivity(register);
					break;
				}
			} else {
				UIHelper.toastMessage(UILogin.this, "没有网络");
			}
		}
	};

	/** 按键监听 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The dialog opens only on the first back event, not on auto-repeats, while the return
		// value consumes every back press so the activity does not close by itself; other keys go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppExitDialog();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

	}

	/** 对话框退出 */
	protected void AppExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(UILogin.this);
		builder.setMessage("确定要退出软件吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				dialog.dismiss();
				// finish() here also runs this class's override, before the logout and the
				// app-wide exit calls.
				UILogin.this.finish();
				AppContext.getAppContext().getComponent(
						UserController.class).logout();
				AppManager.getAppManager().AppExit(UILogin.this);
				MyApplication.getInstance().exit();

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.create().show();
	}

	public void login(View view) {
		// Both network checks must pass before a request is made; when the type is 0 the user sees
		// a toast instead.
		if (UIHelper.hasNetworkWithDailog(UILogin.this)) {
			if (getContext().getNetworkType() != 0) {
				waitDialog = UIHelper.showWaitDialog(this, null);
				// Trimmed credentials with the auto-login and remember-password flags set; the
				// same object is stored in the user field for handler1.
				final User user = new User();
				user.setUsername(username.getText().toString().trim());
				user.setPassword(password.getText().toString().trim());
				user.setAutoLogin(true);
				user.setRembPwd(true);
				UILogin.this.user = user;
				controller.login(user, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Reply codes: 1 is success, -2 carries a message to show, -4 carries an
						// AppException that shows its own toast, and any other code gets a generic
						// failure toast. On -2 and other failures the name is saved for next time
						// and the password cleared; the wait dialog is cancelled after every code.
						switch (msg.what) {
						case 1:
							loginSuccessful(msg);
							break;
						case -2:
							UIHelper.toastMessage(getContext(),
									msg.obj.toString());
							getContext().setProperty("username",
									user.getUsername());
							password.setText("");
							break;
						case -4:
							AppException appExe = (AppException) msg.obj;
							appExe.makeToast(getContext());
							break;
						default:
							UIHelper.toastMessage(getContext(),
									"登录失败，请重新登录！");
							getContext().setProperty("username",
									user.getUsername());
							password.setText("");
							break;
						}
						if (waitDialog != null) {
							waitDialog.cancel();
						}
					}

					private void loginSuccessful(Message msg) {
						UILogin.this.getContext().getSession()
								.setUser((User) msg.obj);
						UILogin.this.getContext().getSession().setLogin(true);

						// *********************************************************************
						// auto save the password into preference
						// **********************************************************************
						getContext().setProperty("username", user.getUsername());
						// Stores the password and sets auto_login and remb_pwd to "true", so
						// onCreate refills both fields on the next launch.
						getContext().setProperty("password", user.getPassword());
						getContext().setProperty("auto_login","true");
						getContext().setProperty("remb_pwd", "true");

						UIHelper.updateActivation(UILogin.this);
						UIHelper.toastMessage(UILogin.this, "登录成功");
						Intent intent = new Intent();
						intent.setClass(UILogin.this, UIList.class);
						intent.putExtra("name", "yongyou");
						UILogin.this.startActivity(intent);
						// The timer is scheduled after finish() has been called from this handler;
						// 6600000 ms gives 110 minutes between repeated logins.
						UILogin.this.finish();
						// periodically post message 1 to handler1
						timeRunnable = new Runnable() {
							@Override
							public void run() {
								Message message = handler1.obtainMessage(1);
								handler1.sendMessage(message);
							}
						};

						TimerUtil.setInterval(timeRunnable, 6600000L);

					}
				});
			} else {
				UIHelper.toastMessage(this, "没有网络");
			}
		}
	}
}
