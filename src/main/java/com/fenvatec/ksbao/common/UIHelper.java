/*
 * Static helpers for screens: toasts and progress dialogs, login and network guards that open
 * UIMessage or UILogin, and two cache refreshes. The guards cast the activity's application
 * context to AppContext. updateActivation reads the list of activated products on a TaskUtil
 * thread and stores the result in DemoApplication. updateChargeInfo drops the cached order list
 * that MyAccountController reads.
 */
package com.fenvatec.ksbao.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.ui.UILogin;
import com.fenvatec.ksbao.ui.UIMessage;
import com.fenvatec.ksbao.util.ApiUtils;
import com.fenvatec.ksbao.util.DiskCacheUtil;
import com.fenvatec.ksbao.util.ReqBakColation;
import com.fenvatec.ksbao.util.TaskUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 界面辅助：提示、等待框、登录与网络检查、刷新激活及订单缓存
 */
public class UIHelper {

	private static final String TAG = UIHelper.class.getName();
	/** MyAccountController缓存订单列表所用的DiskCacheUtil键（按用户） */
	public static final String CACHE_THE_ORDER = "theOrder";

	public static void toastMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示等待框，message为空时显示默认提示
	 */
	public static ProgressDialog showWaitDialog(Context context, String message) {
		return makeDialog(context, null, message == null ? "请稍候……" : message, null);
	}

	public static ProgressDialog makeDialog(Context context, String title, String message,
			DialogInterface.OnCancelListener cancelListener) {
		// Indeterminate and cancelable with the back key; cancelListener may be null.
		return ProgressDialog.show(context, title, message, true, true, cancelListener);
	}

	/**
	 * 已登录返回true；未登录时打开提示页（确定后进入登录页）并返回false
	 */
	public static boolean checkLoginWithDailog(Activity activity) {
		if (((AppContext) activity.getApplicationContext()).getSession().isLogin())
			return true;
		showMessage(activity, "您还没有登录，请先登录", "login");
		return false;
	}

	/**
	 * 有网络返回true；没有网络时打开提示页并返回false
	 */
	public static boolean hasNetworkWithDailog(Activity activity) {
		// A network type of 0 means no connected network; Wi-Fi and any other connection both
		// pass.
		if (((AppContext) activity.getApplicationContext()).getNetworkType() != 0)
			return true;
		showMessage(activity, "没有网络，请检查网络设置", null);
		return false;
	}

	/**
	 * The action is "login" for the not-logged-in case and null for the no-network case; UIMessage
	 * decides what to do with it.
	 */
	private static void showMessage(Activity activity, String message, String action) {
		Intent intent = new Intent(activity, UIMessage.class);
		intent.putExtra("message", message);
		intent.putExtra("action", action);
		activity.startActivity(intent);
	}

	/**
	 * 未登录时打开登录页，已登录时打开cls；toHome为true时登录页关闭后进入科目中心
	 */
	public static void showLoginOrView(Activity activity, Class<?> cls, boolean toHome) {
		boolean isLogin = ((AppContext) activity.getApplicationContext()).getSession().isLogin();
		Intent intent = new Intent(activity, isLogin ? cls : UILogin.class);
		// toHome is added even when cls is opened instead of the login page.
		intent.putExtra("toHome", toHome);
		activity.startActivity(intent);
	}

	public static void updateActivation() {
		updateActivation(AppContext.getAppContext());
	}

	/**
	 * Same call as updateActivation(); both use the application context.
	 */
	public static void updateActive() {
		updateActivation(AppContext.getAppContext());
	}

	/**
	 * 在后台重新读取已激活产品列表：含当前科目时isActivate为1，否则为0；读取失败时不变。
	 * 须在主线程调用（ReqBakColation在此创建）。
	 */
	public static void updateActivation(final Context context) {
		// The request object and url are made on the calling thread; only the network read and the
		// parsing run in the background.
		final AppContext app = AppContext.getAppContext();
		final ReqBakColation req = new ReqBakColation();
		final String url = ApiUtils.noBaseformatUrl(app, R.string.get_activation);
		TaskUtil.submit(new Runnable() {
			public void run() {
				String result = req.readContentFromGet(url, context);
				// A failed read leaves isActivate unchanged, while a State other than "0" or a
				// parse error writes 0.
				if (result == null)
					return;
				int activate = 0;
				try {
					JSONObject json = new JSONObject(result);
					if ("0".equals(json.getString("State"))) {
						JSONArray body = json.getJSONArray("Body");
						String subname = app.getSession().getSubject().getSubname();
						// No break: once any Product equals the subject's subname, activate stays
						// 1. Example: subname YWXY with Body [{"Product":"A"},{"Product":"YWXY"}]
						// gives 1, and an empty Body gives 0.
						for (int i = 0; i < body.length(); i++) {
							if (subname.equals(body.getJSONObject(i).optString("Product")))
								activate = 1;
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "激活列表解析失败", e);
				}
				DemoApplication.put("isActivate", activate);
			}
		});
	}

	/**
	 * 删除缓存的订单列表，下次进入充值记录时重新读取
	 */
	public static void updateChargeInfo() {
		// The next getTheOrder finds no cache and requests again; ActivationController calls this
		// after a new order number is issued.
		DiskCacheUtil.deleteCache(AppContext.getAppContext(), CACHE_THE_ORDER);
	}
}
