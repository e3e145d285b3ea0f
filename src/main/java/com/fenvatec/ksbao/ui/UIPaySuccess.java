/*
 * Shows a completed payment using values read from the DemoApplication store. When the use-now
 * button is pressed, it fetches activation data in a Runnable submitted to TaskUtil. The Runnable
 * parses the reply as JSON. A State of "0" records per-product flags under "yongyou" and "jindie"
 * in DemoApplication, and any other state shows the server Message in a dialog posted to the UI
 * thread. In either case it then opens UIMainList and finishes this activity, which is also where
 * the first back press leads.
 */
package com.fenvatec.ksbao.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.common.DemoApplication;
import com.fenvatec.ksbao.bean.OrderInfo;
import com.fenvatec.ksbao.util.ApiUtils;
import com.fenvatec.ksbao.util.ReqBakColation;
import com.fenvatec.ksbao.util.TaskUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIPaySuccess extends Activity {
	private TextView tvOrderid;
	private TextView tvSoftName;
	private TextView tvUserName;
	private TextView tvDuration;
	private TextView tvMoney;
	private TextView tvExpirationTime;
	private Button btnUseNow, btnMyOrder;
	private OrderInfo orderInfo;
	private TextView tvActivationCode;
	private LinearLayout lltActivationCode;
	/**
	 * Performs the GET that mTheActivation reads.
	 */
	private ReqBakColation reqBakColation = new ReqBakColation();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_pay_success);

		// 获取支付信息
		getData();

		// 初始化界面
		initUI();
	}

	/**
	 * 界面数据获取
	 */
	private void getData() {
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		tvOrderid = (TextView) findViewById(R.id.paySuccess_tvOrderid);
		tvSoftName = (TextView) findViewById(R.id.paySuccess_tvSoftName);
		tvUserName = (TextView) findViewById(R.id.paySuccess_tvUserName);
		tvDuration = (TextView) findViewById(R.id.paySuccess_tvDuration);
		tvMoney = (TextView) findViewById(R.id.paySuccess_tvMoney);
		tvExpirationTime = (TextView) findViewById(R.id.paySuccess_tvExpirationTime);

		btnUseNow = (Button) findViewById(R.id.paySuccess_btnUseNow);
		btnUseNow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The activation request is handed to TaskUtil as a Runnable, so the network read
				// is not made inside the click handler itself.
				TaskUtil.submit(new mTheActivation());
			}
		});

		// The order number, subject, user name and amount all come from DemoApplication under
		// these keys, and the duration is always a fixed text.
		tvOrderid.setText(DemoApplication.get("theOrderNumber").toString());
		tvSoftName.setText(DemoApplication.get("subNumber").toString());
		tvUserName.setText(DemoApplication.get("username").toString());
		tvDuration.setText("永久");
		tvMoney.setText(DemoApplication.get("money").toString());

	}

	/**
	 * Builds the URL from the get_activation string resource, reads it and passes the parsed reply
	 * to getSuccessfulJump. Any exception, such as a reply that is not JSON, is printed and skips
	 * the navigation to UIMainList.
	 */
	class mTheActivation implements Runnable {
		

		@Override
		public void run() {
			String url = ApiUtils.noBaseformatUrl(UIPaySuccess.this, R.string.get_activation);
			String result = reqBakColation.readContentFromGet(url, UIPaySuccess.this);
			try {
				JSONObject data = new JSONObject(result);
				// The reply is parsed a second time only to take its Body array. A reply without
				// Body throws here even when State is not "0", so neither the dialog nor the
				// navigation happens.
				JSONArray body = new JSONObject(result).getJSONArray("Body");
				getSuccessfulJump(data, body);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		

		/**
		 * Walks Body in order, so later entries win. For example, [{Product "CJ_KJCY_JD"},
		 * {Product "X"}] first sets jindie to 1, then the unknown product overwrites both yongyou
		 * and jindie with the Message text. [{"CJ_KJCY_DSHYY"}, {"CJ_KJCY_JD"}] leaves both at 1.
		 */
		private void getSuccessfulJump(JSONObject data, JSONArray body) throws JSONException {
			// The StringBuilder wrapping yields the same text, so this is a plain comparison of
			// State with "0".
			if (new StringBuilder(String.valueOf(data.getString("State").toString())).toString().equals("0")) {
				for (int i = 0; i < body.length(); i++) {
					if (new StringBuilder(String.valueOf(body.getJSONObject(i).get("Product").toString())).toString().equals("CJ_KJCY_DSHYY")) {
						DemoApplication.put("yongyou", 1);
					} else if (new StringBuilder(String.valueOf(body.getJSONObject(i).get("Product").toString())).toString().equals("CJ_KJCY_JD")) {
						DemoApplication.put("jindie", 1);
					} else {
						DemoApplication.put("yongyou", data.getString("Message").toString());
						DemoApplication.put("jindie", data.getString("Message").toString());
					}
				}
			} else {
				// Final so the UI-thread Runnable can capture it. The dialog is built there
				// because this method runs on the TaskUtil worker.
				final String message = data.getString("Message");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new AlertDialog.Builder(UIPaySuccess.this).setMessage(message).setPositiveButton("确定", null).show();
					}
				});

			}
			// Reached after both branches, so success and a non-zero State both end on UIMainList.
			Intent intent = new Intent();
			intent.setClass(UIPaySuccess.this, UIMainList.class);
			startActivity(intent);
			UIPaySuccess.this.finish();
		}
	}

	/**
	 * Only the first back press (not a key repeat) navigates to UIMainList. Back repeats return true,
	 * so they are reported as handled; other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(this,  UIMainList.class);
			startActivity(intent);
			finish();
			return false;
		} else {
			return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
		}
	}

}
