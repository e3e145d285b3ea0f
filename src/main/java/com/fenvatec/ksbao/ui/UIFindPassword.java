/*
 * Runs password recovery in two independent steps. The find button sends the trimmed account to
 * FindPasswordService and opens UIEmail with the mail page address and email from the reply. The
 * modify button sends the new password and the mailed key, and closes the screen on success. Both
 * replies go through the inner ResponseHandler, which parses the text as JSON, hands State "0" to
 * each caller's onBody and otherwise toasts the server's Message. Empty fields are rejected with a
 * toast before any request is sent.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.service.FindPasswordService;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.util.StringUtils;

import org.json.JSONObject;

/**
 * 找回密码：按通行证请服务器发验证邮件并打开邮箱页；再用邮件中的验证码设置新密码
 */
public class UIFindPassword extends BaseActivity {

	private EditText edtAccount;
	private EditText edtKey;
	private EditText edtPassword;
	private FindPasswordService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_find_password);
		getTitleView().setText("找回密码");
		// Looked up once here from the application object; both click handlers depend on it being
		// set.
		service = getContext().getComponent(FindPasswordService.class);
		edtAccount = (EditText) findViewById(R.id.findPassword_edtAccount);
		edtKey = (EditText) findViewById(R.id.findPassword_edtKey);
		edtPassword = (EditText) findViewById(R.id.findPassword_edtPassword);
		findViewById(R.id.findPassword_btnFind).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findPassword();
			}
		});
		findViewById(R.id.findPassword_btnModify).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyPassword();
			}
		});
	}

	/** 服务器给出邮箱页地址（Url）和邮箱（Email），打开邮箱验证页 */
	private void findPassword() {
		String account = edtAccount.getText().toString().trim();
		if (StringUtils.isEmpty(account)) {
			UIHelper.toastMessage(this, "请输入通行证");
			return;
		}
		service.getFindPassword(account, new ResponseHandler() {
			@Override
			void onBody(JSONObject json) throws Exception {
				JSONObject body = json.getJSONObject("Body");
				Intent intent = new Intent(UIFindPassword.this, UIEmail.class);
				// The extra key is "Theur", not "Url", so the receiving screen must read that
				// exact name.
				intent.putExtra("Theur", body.getString("Url"));
				intent.putExtra("Email", body.getString("Email"));
				startActivity(intent);
			}
		});
	}

	/** 用验证码设置新密码，成功后回到登录页 */
	private void modifyPassword() {
		String key = edtKey.getText().toString().trim();
		String password = edtPassword.getText().toString().trim();
		if (StringUtils.isEmpty(key)) {
			UIHelper.toastMessage(this, "请输入验证码");
			return;
		}
		if (StringUtils.isEmpty(password)) {
			UIHelper.toastMessage(this, "请输入新密码");
			return;
		}
		// Password comes first and the key second, in the order getPassword takes them.
		service.getPassword(password, key, new ResponseHandler() {
			@Override
			void onBody(JSONObject json) {
				UIHelper.toastMessage(UIFindPassword.this, "密码修改成功");
				finish();
			}
		});
	}

	/**
	 * 服务器应答：State为"0"交给onBody，否则提示Message
	 */
	abstract class ResponseHandler extends AsyncHttpResponseHandler {

		abstract void onBody(JSONObject json) throws Exception;

		@Override
		protected Object parseResponse(String response) throws Throwable {
			// The parsed JSONObject becomes the result that onSuccess casts back.
			return new JSONObject(response);
		}

		@Override
		public void onSuccess(Object result) {
			JSONObject json = (JSONObject) result;
			try {
				// A missing State or Message, or an exception thrown from onBody (for example a
				// Body without Url), lands in the catch and shows the generic error toast instead.
				if ("0".equals(json.getString("State"))) {
					onBody(json);
				} else {
					UIHelper.toastMessage(UIFindPassword.this, json.getString("Message"));
				}
			} catch (Exception e) {
				UIHelper.toastMessage(UIFindPassword.this, "服务器应答有误");
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// Every transport failure gets this same text; error and content are not shown.
			UIHelper.toastMessage(UIFindPassword.this, "网络连接失败，请稍后再试");
		}
	}
}
