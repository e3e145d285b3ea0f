/*
 * Shows an email-verification web page in a pull-to-refresh WebView. onCreate reads the page URL
 * and the email address from the intent extras "Theur" and "Email" and takes the UserController
 * from the app context. It then hands the URL to initUI, which sets up the progress title,
 * JavaScript and viewport settings before loading the page. Links open in the same WebView, and
 * the back key walks its history.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.controller.UserController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;
import com.fenvatec.ksbao.ui.widget.pull.PullToRefreshWebView;

public class UIEmail extends BaseActivity {

	PullToRefreshWebView mPullRefreshWebView;
	private WebView wvFeedback;
	private String email;// 邮箱
	private UserController usercontroller;
	private Handler handler = new IncomingHandler(this);// 发消息

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_email);
		Intent intent = getIntent();
		String url = intent.getStringExtra("Theur");
		email = intent.getStringExtra("Email");
		usercontroller = getContext().getComponent(UserController.class);
		mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_webview);
		// The WebView belongs to the pull-to-refresh wrapper, so all settings and loads go through
		// the view that the wrapper returns.
		wvFeedback = mPullRefreshWebView.getRefreshableView();

		wvFeedback.setWebViewClient(new SampleWebViewClient());
		wvFeedback.getSettings().setBuiltInZoomControls(true);
		initUI(url);
	}

	private void initUI(String url) {

		wvFeedback.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				TextView title = getTitleView();
				title.setText("");

				// Each progress event rebuilds the title from empty. It shows "加载中 N%" while
				// loading and "邮箱验证" once progress reaches 100.
				if (progress != 100) {
					title.append("加载中 " + progress + "%");
					title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					title.setGravity(Gravity.CENTER);
					getLeftButton().setVisibility(View.VISIBLE);
				} else {
					title.append("邮箱验证 ");
					title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					title.setGravity(Gravity.CENTER);
					getLeftButton().setVisibility(View.VISIBLE);
				}
				if (progress == 100) {
					// Ends the pull-to-refresh animation when the page finishes, whether the load
					// came from a pull or from the first loadUrl.
					mPullRefreshWebView.onRefreshComplete();
				}
			}
		});

		wvFeedback.getSettings().setJavaScriptEnabled(true);// 允许使用javaScript
		wvFeedback.getSettings().setBuiltInZoomControls(false);
		// The later call wins, so built-in zoom controls end up enabled.
		wvFeedback.getSettings().setBuiltInZoomControls(true);

		WebSettings webSettings = wvFeedback.getSettings();
		webSettings.setLoadWithOverviewMode(true);// 　　按屏幕宽度缩放页面
		webSettings.setUseWideViewPort(true);

		wvFeedback.loadUrl(url);
		wvFeedback.requestFocus();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0 && wvFeedback.canGoBack()) {// 网页可后退时后退
			wvFeedback.goBack();
			return true;
		}
		// With no page to go back to, back closes this screen; other keys take their usual course.
		return super.onKeyDown(keyCode, event);
	}

	public static class SampleWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 设置WebView属性,使用本webView展开连接,如果不加此句则由手机默认浏览器展开
				return true;
		}
	}

	public static String trimSpace(String path) {
		int i = path.indexOf("http://t.api.example/");

		if (i != -1) {
			path = path.replace("http://t.api.example/", "");
		}
		return path;
	}

	/**
	 * 显示链接地址
	 */
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Shows the URL as a short toast and returns false, which for a WebView navigation means
		// the WebView loads the URL itself.
		Toast.makeText(getApplicationContext(), url + "",
				Toast.LENGTH_SHORT).show();


		return false;

	}

}
