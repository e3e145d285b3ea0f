/*
 * Shows the details of a paid order passed in the intent under "orderInfo" and lets the user
 * continue through PaySuccessClickListener, which reads the orderInfo field directly. BuyWay 1
 * orders show their activation code and hide the time block, while other orders hide the code row.
 * getData must run before initUI and before the BuyWay check in onCreate, since both dereference
 * the order. Every call to finish, from a button, the back key or elsewhere, is followed by
 * UIHelper.updateActivation.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.bean.OrderInfo;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.ui.extend.BaseActivity;

public class UIPaySuccess1 extends BaseActivity {
	private TextView tvOrderid;
	private TextView tvSoftName;
	private TextView tvUserName;
	private TextView tvDuration;
	private TextView tvMoney;
	private TextView tvExpirationTime;
	private TextView tvActivationCode;
	private Button btnUseNow, btnMyOrder;
	private LinearLayout lltActivationCode;

	/**
	 * Package-private so PaySuccessClickListener can read BuyWay and forward the order. It is set
	 * once in getData.
	 */
	OrderInfo orderInfo;

	/**
	 * One listener is shared by the title's right button and both body buttons. It is created
	 * during field initialization, before onCreate runs.
	 */
	View.OnClickListener button_OnClickListener = new PaySuccessClickListener(this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_pay_success1);

		changeTitle();

		// 获取支付信息
		getData();

		// 初始化界面
		initUI();

		if (orderInfo.getBuyWay() == 1) {
			findViewById(R.id.timeBlock).setVisibility(View.GONE);
		}

		getContext().clearAllCache(false);
	}

	// **************************************************
	// UI Events
	// **************************************************

	private void changeTitle() {
		TextView titleView = getTitleView();
		titleView.setText("");
		titleView.append("在线支付");
		// The right button is hidden but still wired to the shared listener, so making it visible
		// gives it the use-now behavior.
		getRightButton().setVisibility(View.INVISIBLE);
		getRightButton().setOnClickListener(button_OnClickListener);
	}

	/**
	 * 更新激活
	 */
	@Override
	public void finish() {
		// super.finish runs first, then the activation update. All closing paths in this class go
		// through here.
		super.finish();
		UIHelper.updateActivation(this);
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

		lltActivationCode = (LinearLayout) findViewById(R.id.paySuccess_lltActivationCode);
		tvActivationCode = (TextView) findViewById(R.id.paySuccess_tvActivationCode);

		btnUseNow = (Button) findViewById(R.id.paySuccess_btnUseNow);
		btnMyOrder = (Button) findViewById(R.id.paySuccess_btnMyAccess);

		tvOrderid.setText(orderInfo.getId());
		tvSoftName.setText(orderInfo.getName());
		tvUserName.setText(getContext().getSession().getUser().getUsername());
		// The duration gets the day unit appended, so a duration of 30 shows as 30天.
		tvDuration.setText(orderInfo.getDuration() + "天");
		tvMoney.setText(orderInfo.getMoney());
		// The expiration text is a fixed string and is not taken from the order.
		tvExpirationTime.setText("2015-06-01");

		btnUseNow.setOnClickListener(button_OnClickListener);
		btnMyOrder.setOnClickListener(button_OnClickListener);

		// The text is cleared for other buy ways so the hidden row holds no stale code.
		if (orderInfo.getBuyWay() == 1) {
			lltActivationCode.setVisibility(View.VISIBLE);
			tvActivationCode.setText(orderInfo.getActivationCode());
		} else {
			lltActivationCode.setVisibility(View.GONE);
			tvActivationCode.setText("");
		}
	}

	/**
	 * Back follows the use-now button, except that BuyWay 1 opens UIActivation rather than
	 * UIUserCenter. Back repeats return true; other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			if (orderInfo.getBuyWay() == 1) {
				Intent intent = new Intent(this, UIActivation.class);
				intent.putExtra("orderInfo", orderInfo);
				startActivity(intent);
			} else if (orderInfo.getBuyWay() == 0) {
				startActivity(new Intent(this, UISubjectCenter.class));
			} else {
				UIHelper.toastMessage(this, "不能识别支付方式");
			}
			finish();

			return false;
		} else {
			return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
		}
	}

}
