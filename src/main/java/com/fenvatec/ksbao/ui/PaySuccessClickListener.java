/*
 * Routes clicks on the pay-success screen of UIPaySuccess1. The use-now and title-right buttons
 * open a screen chosen by the order's BuyWay and then close the activity, while the my-account
 * button opens UIMyAccount and leaves it open.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.view.View;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.common.UIHelper;

class PaySuccessClickListener implements View.OnClickListener {

	final UIPaySuccess1 activity;

	public PaySuccessClickListener(UIPaySuccess1 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		switch (v.getId()) {
		case R.id.custom_title_right_btn:
		case R.id.paySuccess_btnUseNow:

			// BuyWay 1 forwards the order to UIUserCenter and BuyWay 0 opens UISubjectCenter. Any
			// other value only shows a toast, and finish still runs below.
			if (activity.orderInfo.getBuyWay() == 1) {
				intent = new Intent(activity, UIUserCenter.class);
				intent.putExtra("orderInfo", activity.orderInfo);

				activity.startActivity(intent);
			} else if (activity.orderInfo.getBuyWay() == 0) {
				activity.startActivity(new Intent(activity, UISubjectCenter.class));
			} else {
				UIHelper.toastMessage(activity, "不能识别支付方式");
			}

			activity.finish();

			break;
		case R.id.paySuccess_btnMyAccess:

			intent = new Intent(activity, UIMyAccount.class);
			activity.startActivity(intent);

			break;
		}
	}
}
