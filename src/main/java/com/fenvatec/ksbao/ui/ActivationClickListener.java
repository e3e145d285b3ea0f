/*
 * Routes taps on the activation page: the activate button confirms a typed code, and the three
 * purchase entries set how the order will be paid and open the amount picker. All purchase entries
 * share the activity's orderInfo object, so setBuyWay changes it before it goes into the intent.
 * Each tap also logs an analytics event.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.view.View;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.util.UMengUtil;

class ActivationClickListener implements View.OnClickListener {

	private final UIActivation activity;

	public ActivationClickListener(UIActivation activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 激活码进入
		case R.id.uiActivation_btnActivation:
			// The code check runs first and && short-circuits it, so the login dialog only appears
			// once the code has 20 characters. DetermineActivation checks the code again when the
			// user confirms.
			if (this.activity.isRightActCode() //正确激活码
					&& UIHelper.checkLoginWithDailog(this.activity)) { //且检查登录
				this.activity.DetermineActivation(this.activity);
				UMengUtil.onEvent(activity,"Activation");
			}
			break;
		// 充值的按钮监听
		case R.id.uiActivation_rltOnline:
			// This entry uses buy way 1. The buy-number row below uses 0, and the text view after
			// it uses 1 again.
			activity.orderInfo.setBuyWay(1);
			Intent intent1 = new Intent(activity, UISelectPayMoney.class);
			intent1.putExtra("orderInfo", activity.orderInfo);
			activity.startActivity(intent1);
			UMengUtil.onEvent(activity,"ActivationBuyNum");
			break;
		case R.id.uiActivation_rltBuyNum:
			activity.orderInfo.setBuyWay(0);
			Intent intent2 = new Intent(activity, UISelectPayMoney.class);
			intent2.putExtra("orderInfo", activity.orderInfo);
			activity.startActivity(intent2);
			UMengUtil.onEvent(activity,"ActivationOnline");
			break;
		case R.id.tvActivation_rltBuyNum:
			activity.orderInfo.setBuyWay(1);
			Intent intent3 = new Intent(activity, UISelectPayMoney.class);
			intent3.putExtra("orderInfo", activity.orderInfo);
			activity.startActivity(intent3);
			UMengUtil.onEvent(activity,"ActivationBuyNum");
			break;
		}

	}
}
