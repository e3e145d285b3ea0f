/*
 * Order history screen: onResume asks MyAccountController for the orders, passing the handler.
 * handleMessage then shows the list, an empty-state prompt or an error toast, and closes the wait
 * dialog opened in onCreate. After a payment screen returns with pay_ok, onActivityResult retries
 * login up to three times while the session is logged out.
 */
package com.fenvatec.ksbao.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.TheOrder;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.MyAccountController;
import com.fenvatec.ksbao.controller.UserController;
import com.fenvatec.ksbao.ui.adapter.MyOrderAdapter;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;

public class UIMyAccount extends BaseActivity {
	
	private MyAccountController	controller; //我的账户控制器
	private UserController	userController; //用户控制器
	private ListView listOrder; //ListView控件id
	private MyOrderAdapter myOrderAdapter;  //订购的适配器
	private ProgressDialog waitDialog; //等待加载框
	private ImageView  imageErrorLogo;//订购空时显示的图片
	private TextView tVPrompt; //订购为空时的提示
	
	private Handler handler = new IncomingHandler(this);
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_my_account);
		controller = this.getContext().getComponent(MyAccountController.class);
		userController = this.getContext().getComponent(UserController.class);
		// Shown once per creation, so later reloads from init on each resume run without it.
		waitDialog = UIHelper.showWaitDialog(this, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		init();
		
	}
	/**
	 * 初始化方法
	 */
	private void init() {
		listOrder = (ListView) findViewById(R.id.listview_my_account);     //订购列表
		imageErrorLogo = (ImageView) findViewById(R.id.error_logo);
		listOrder.setDivider(null);                 			//去除ListView水平线
		tVPrompt=(TextView) findViewById(R.id.textView); 		//接收控件id
		// Runs on every resume, so returning to this screen reloads the orders.
		controller.getTheOrder(handler);            			//调用控制层方法获取订购信息
	}

	@Override
	public void handleMessage(Message msg) {
		TheOrder theOrder = null;		
		// The checks run in order. What 1 with a non-empty child list shows the list. A TheOrder
		// with a null or empty list, or what 3, shows the empty prompt even when what is -4. What
		// -4 expects an AppException in obj, and anything else expects a String.
		if(msg.obj instanceof TheOrder)	//判断订购信息是否存在
			theOrder = (TheOrder) msg.obj;
		if(msg.what == 1 && theOrder != null && 
				theOrder.getChildList() != null && theOrder.getChildList().size() != 0){
			listOrder.setVisibility(View.VISIBLE);
			imageErrorLogo.setVisibility(View.GONE);
			tVPrompt.setVisibility(View.GONE);
			myOrderAdapter = new MyOrderAdapter(this, theOrder, getContext().getProperty("username"));
			listOrder.setAdapter(myOrderAdapter);
		}
		else if((theOrder != null && (theOrder.getChildList() == null || theOrder.getChildList().size() == 0)) || msg.what == 3 ){
			tVPrompt.setVisibility(View.VISIBLE);
			imageErrorLogo.setVisibility(View.VISIBLE);  //订购为空时显示的图片
			listOrder.setVisibility(View.GONE);  //隐藏订购列表
		}else if(msg.what == -4){
			((AppException)msg.obj).makeToast(getContext());
		}
		else{
			UIHelper.toastMessage(getContext(), (String)msg.obj);
		}
		// Cancelled after every message, whichever branch ran.
		if(waitDialog.isShowing())
			waitDialog.cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 10 is handled here, and a null intent or a missing extra counts as not
		// paid.
		if(requestCode == 10){
			String result="";
			if ( data!=null&&data.getStringExtra("Recharge_code")!=null) {
				result=data.getStringExtra("Recharge_code");
			}else{
				result="";
			}
			if (result.equals("pay_ok")){
				User user = getContext().getSession().getUser();
				int i=0;
				// Calls login with a new Handler while the session reports logged out, at most
				// three times, and stops as soon as isLogin is true.
				while(i<3){
					if (getContext().getSession().isLogin()==false) {
						userController.login(user,new Handler());
						i++;
					}else {
						if (i>2){
							UIHelper.toastMessage(getContext(), "登录失败，请重新登录!");
						}
						break;
					}
				}
			}
		}
	}
}
