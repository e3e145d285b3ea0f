/*
 * Registers an account by phone number. The trimmed phone and password are URL-encoded into the
 * register_url string resource and fetched on a pool thread through ReqBakColation. A non-null
 * reply is posted to the IncomingHandler, which calls handleMessage on the main thread. On State
 * "0" the credentials are saved as app properties and the login screen is brought back.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;
import com.fenvatec.ksbao.util.ReqBakColation;
import com.fenvatec.ksbao.util.StringUtils;
import com.fenvatec.ksbao.util.TaskUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 手机号注册：在服务器注册后回到登录页并填好通行证
 */
public class UIRegisterPhone extends BaseActivity {

	private EditText edtPhone;
	private EditText edtPassword;
	/**
	 * Kept in fields so that handleMessage, which runs later, saves exactly the values that were
	 * sent.
	 */
	private String name;
	private String password;
	private ReqBakColation reqBakColation = new ReqBakColation();
	private Handler handler = new IncomingHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_register_phone);
		getTitleView().setText("注册");
		edtPhone = (EditText) findViewById(R.id.registerPhone_edtPhone);
		edtPassword = (EditText) findViewById(R.id.registerPhone_edtPassword);
		findViewById(R.id.registerPhone_btnRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	private void register() {
		name = edtPhone.getText().toString().trim();
		password = edtPassword.getText().toString().trim();
		if (StringUtils.isEmpty(name)) {
			UIHelper.toastMessage(this, "请输入手机号");
			return;
		}
		if (StringUtils.isEmpty(password)) {
			UIHelper.toastMessage(this, "请输入密码");
			return;
		}
		try {
			// Both values are UTF-8 encoded so characters such as & or a space cannot break the
			// query; getString fills them into the resource's format placeholders in order, phone
			// first.
			final String url = getString(R.string.register_url, URLEncoder.encode(name, "UTF-8"),
					URLEncoder.encode(password, "UTF-8"));
			TaskUtil.submit(new Runnable() {
				public void run() {
					String result = reqBakColation.readContentFromGet(url, UIRegisterPhone.this);
					// A null result means the request failed, and nothing is posted, so this
					// screen shows no reply at all.
					if (result != null) {
						handler.sendMessage(handler.obtainMessage(0, result));
					}
				}
			});
		} catch (Exception e) {
			UIHelper.toastMessage(this, e.getMessage());
		}
	}

	/**
	 * State 0：记下通行证和密码，回到登录页；否则提示服务器的信息
	 */
	@Override
	public void handleMessage(Message msg) {
		try {
			JSONObject json = new JSONObject((String) msg.obj);
			if ("0".equals(json.getString("State"))) {
				UIHelper.toastMessage(this, "注册成功");
				getContext().setProperty("username", name);
				getContext().setProperty("password", password);
				Intent intent = new Intent(this, UILogin.class);
				// CLEAR_TOP reuses a login screen already on the stack and closes the screens
				// above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				UIHelper.toastMessage(this, json.getString("Message"));
			}
		} catch (Exception e) {
			// Malformed JSON, a missing State or Message, or a non-String obj all end up here.
			UIHelper.toastMessage(this, "注册失败，请稍后再试");
		}
	}
}
