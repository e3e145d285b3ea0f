/*
 * Shows an order passed in the "orderInfo" extra and starts the matching WAP payment screen.
 * Without that extra, it builds a new order from the current subject and the "buyWay" extra,
 * forwards it to UISelectPayMoney and closes itself, so its own layout is never shown. Before
 * paying, it stores order number, subject name, amount and username in DemoApplication for a later
 * screen to read.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.bean.OrderInfo;
import com.fenvatec.ksbao.common.DemoApplication;
import com.fenvatec.ksbao.ui.extend.BaseActivity;

/**
 * 订单信息：显示传入的订单（orderInfo），支付按钮按buyWay进入WAP支付；没有订单时先去选择套餐
 */
public class UIPayInfo extends BaseActivity {

	private OrderInfo orderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
		if (orderInfo == null) {
			// 没有订单（如个人中心的在线购买）：按buyWay新建订单去选择套餐
			orderInfo = new OrderInfo();
			orderInfo.setName(getContext().getSession().getSubject().getSubname());
			// Defaults to 0, the online activation path, when the caller passes no buyWay.
			orderInfo.setBuyWay(getIntent().getIntExtra("buyWay", 0));
			Intent intent = new Intent(this, UISelectPayMoney.class);
			intent.putExtra("orderInfo", orderInfo);
			startActivity(intent);
			finish();
			return;
		}
		// Reached only after the early return, so the forwarding path never sets a layout or
		// builds the title bar.
		setContentView(R.layout.ui_pay_info);
		getTitleView().setText("订单信息");

		((TextView) findViewById(R.id.payInfo_tvOrderid)).setText(orderInfo.getId());
		((TextView) findViewById(R.id.payInfo_tvSoftName)).setText(getContext().getSession().getSubject().getName());
		((TextView) findViewById(R.id.payInfo_tvDuration)).setText(orderInfo.getDuration() + "天");
		((TextView) findViewById(R.id.payInfo_tvMoney)).setText(orderInfo.getMoney());
		((TextView) findViewById(R.id.payInfo_tvBuyWay)).setText(orderInfo.getBuyWay() == 1 ? "购买激活码" : "在线开通");
		((Button) findViewById(R.id.payInfo_btnPay)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	/**
	 * 记下支付成功页要显示的订单信息，buyWay 1进入购买激活码支付，0进入在线开通支付
	 */
	private void pay() {
		DemoApplication.put("theOrderNumber", orderInfo.getId());
		DemoApplication.put("subNumber", getContext().getSession().getSubject().getName());
		DemoApplication.put("money", orderInfo.getMoney());
		DemoApplication.put("username", getContext().getSession().getUser().getUsername());
		Intent intent;
		if (orderInfo.getBuyWay() == 1) {
			intent = new Intent(this, UICodeWapPay.class);
			intent.putExtra("orderInfo", orderInfo);
		} else {
			intent = new Intent(this, UIWapPay.class);
			// Same key as the activation-code path but a different type: a String id here, the
			// whole serializable OrderInfo there, so each receiver must read the matching type.
			intent.putExtra("orderInfo", orderInfo.getId());
		}
		startActivity(intent);
	}
}
