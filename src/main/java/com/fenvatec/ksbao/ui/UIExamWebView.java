/*
 * Hosts a web application in a WebView, starting at a fixed base URL. goToWeb sets up JavaScript,
 * DOM storage, zoom and cache settings, loads the page, and keeps every followed link inside the
 * same WebView. The back key steps back through web history. On the site's login or home pages it
 * instead opens appExitDialog, which asks before closing the activity.
 */
package com.fenvatec.ksbao.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvatec.android_ywjx.R;

public class UIExamWebView extends Activity {

	private WebView webViewAboutUs;
	private long[] mHits = new long[2];
	private String url = "http://new.example/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main1);

	goToWeb(url);
	}

	private void goToWeb(String url) {

		webViewAboutUs = (WebView) findViewById(R.id.webView);
		webViewAboutUs.getSettings().setJavaScriptEnabled(true);
		webViewAboutUs.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		webViewAboutUs.getSettings().setDomStorageEnabled(true);
		// The limit is 8 × 1024 × 1024 = 8,388,608 bytes. The application cache is switched off
		// below, so this size and the cache path are set but take no part.
		webViewAboutUs.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String cacheDir = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		webViewAboutUs.getSettings().setAppCachePath(cacheDir);
		webViewAboutUs.getSettings().setAllowFileAccess(true);
		webViewAboutUs.getSettings().setAppCacheEnabled(false);

		// Loading starts before the text size, zoom and client settings below are applied.
		webViewAboutUs.loadUrl(url);
		webViewAboutUs.requestFocus();


		WebSettings webSettings = webViewAboutUs.getSettings();
		webSettings.setTextSize(TextSize.NORMAL);
		webViewAboutUs.getSettings().setBuiltInZoomControls(false);
		webViewAboutUs.getSettings().setSupportZoom(true);//支持网页缩放。
		webViewAboutUs.getSettings().setDefaultZoom(ZoomDensity.FAR);
		webViewAboutUs.getSettings().setLayoutAlgorithm(LayoutAlgorithm.NORMAL);

		webViewAboutUs.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
									 final JsResult result) {

				return super.onJsAlert(view, url, message, result);
			}
		});
		webViewAboutUs.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				view.loadUrl(url);// 设置WebView属性,使用本webView展开连接,如果不加此句则由手机默认浏览器展开
				return true;

			}

			public boolean onJsAlert(WebView view, String url, String message,
									 final JsResult result) {
				// Shows the alert message in a non-cancelable dialog whose key listener swallows
				// every key, so only the 确定 button closes it. result.confirm() runs right away,
				// not when the button is pressed.
				AlertDialog.Builder alert = new AlertDialog.Builder(
						view.getContext());
				alert.setTitle("对话框").setMessage(message)
						.setPositiveButton("确定", null);
				alert.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
										 KeyEvent event) {
						Log.v("onJsAlert", "keyCode==" + keyCode + "event="
								+ event);
						return true;
					}
				});
				alert.setCancelable(false);
				alert.create().show();

				result.confirm();
				return true;
			}


		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {// 屏蔽掉退出键
			// Four exact URLs count as the start pages: default.html with or without the fromUrl
			// query, userLogin.html under the base URL, and one full login URL on a second host.
			// Query strings must match exactly, so the same page with other parameters just goes
			// back.
			if ((url + "html/default.html?fromUrl=userLogin.html").equals(webViewAboutUs.getUrl())||(url + "html/default.html").equals(webViewAboutUs.getUrl())||(url + "html/userLogin.html").equals(webViewAboutUs.getUrl())||
					"http://jk.example/phone/html/userLogin.html?fromUrl=default.html&isFreeTry=null".equals(webViewAboutUs.getUrl())) {

				appExitDialog(this);
			} else {


				// On any other page, back moves one step in web history. With no history this does
				// nothing and the screen stays open.
				webViewAboutUs.goBack();
			}
		}
		// Every key, not only back, is reported as handled, so the system back action never
		// finishes this activity directly.
		return true;
	}
	/**
	 * Pops up the exit dialog.
	 */
		public static void appExitDialog(final Context context) {

		// The context must be an Activity, because the positive button casts it in order to finish
		// it. The cancel button only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.app_alert);
		builder.setMessage(R.string.app_exit_alert);
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						((Activity) context).finish();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		builder.show();
	}
}
