/*
 * Shows the WAP payment page for one order inside a WebView. onCreate builds the title bar, reads
 * the OrderInfo passed in the launching intent, then sets up the WebView and loads the payment URL
 * built from the order id. Before that load, and before links followed to the payment host,
 * synCookies replaces the WebView's cookies with the app's HTTP session cookie. Load progress is
 * shown in the title text and in the window progress bar.
 */
package com.fenvatec.ksbao.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.bean.OrderInfo;
import com.fenvatec.ksbao.service.http.HttpFactory;

/**
 * wap支付
 */
public class UICodeWapPay extends Activity{
	/**
	 * The order id is appended as is, so an order with id 123 loads ...Trade.aspx?orderid=123.
	 * isPayHost also compares link hosts against this URL's host.
	 */
	private static final String WAP_PAY_URL = "http://pay.example/wappay/Trade.aspx?orderid=";
	private WebView webView;
	TextView tvTitle;
	private Button leftTitleBtn;
	private Button rightTitleBtn;
	private LinearLayout lltTitlebar;
	private OrderInfo orderInfo;
	@Override
     protected void onCreate(Bundle savedInstanceState) {
     	// 去掉窗口标题,在setContentView之前调用,否则会出异常
     	requestWindowFeature(Window.FEATURE_NO_TITLE);
     	super.onCreate(savedInstanceState);
     	setContentView(R.layout.ui_wap_pay);
     	// Must run after setContentView, since it looks up the title views in that layout. initUI
     	// in turn needs the orderInfo that getData reads.
     	initTitleBar("WAP支付");
     	getData();
     	initUI();
     }

     private void initTitleBar(String title) {

 		lltTitlebar = (LinearLayout) findViewById(R.id.test_pager_titlebar);
 		leftTitleBtn = (Button) findViewById(R.id.custom_title_left_btn);
 		tvTitle = (TextView) findViewById(R.id.custom_titile);
 		rightTitleBtn = (Button) findViewById(R.id.custom_title_right_btn);
 		tvTitle.setText(title);
 		tvTitle.setGravity(Gravity.CENTER);
 		leftTitleBtn.setVisibility(android.view.View.VISIBLE);
 		leftTitleBtn.setText("");
 		leftTitleBtn.setBackgroundResource(R.drawable.btn_bg_effect);
 		leftTitleBtn.setPadding(24, 0, 24, 0);
 		leftTitleBtn.setCompoundDrawablesWithIntrinsicBounds(
 				R.drawable.test_return, 0, 0, 0);
 		leftTitleBtn.setOnClickListener(new OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				finish();
 			}
 		});
 	}

	private void getData() {
		// Stays null if the launcher passed no "orderInfo" extra. WebHtml then fails on getId and
		// loads nothing.
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
	}

	private void initUI() {

		webView = (WebView) findViewById(R.id.wapPay_webView);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				tvTitle.setText("页面加载中 " + progress + "%");
				// The window progress scale runs to 10000, so page progress of 0 to 100 is
				// multiplied by 100; 50% becomes 5000.
				UICodeWapPay.this.setProgress(progress * 100);
				// 动态修改进度条的数值
				if (progress == 100) {
					tvTitle.setText("WAP支付");
					// 如果加载完成,标题恢复为"WAP支付"
				}
			}
		});
		webView.setInitialScale(60);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDefaultZoom(ZoomDensity.CLOSE);
		webView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.NORMAL);

		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		WebHtml();

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only links to the payment host get the session cookie. The host check ignores
				// case, and a URL with no host never matches.
				if (isPayHost(url)) {
					synCookies(UICodeWapPay.this, url);
				}
				view.loadUrl(url);// 设置WebView属性,使用本webView展开连接,如果不加此句则由手机默认浏览器展开
				// Returning true tells the WebView the app handled the navigation, which it did by
				// loading the URL in this same view.
				return true;
			}
		});
	}

	private void WebHtml() {

		try {
			String url=WAP_PAY_URL+orderInfo.getId();
			synCookies(this, url);
			webView.loadUrl(url);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private boolean isPayHost(String url) {
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(WAP_PAY_URL).getHost());
	}


	public void synCookies(Context context, String url) {
	     
	      CookieSyncManager.createInstance(context);
	     
	      CookieManager cookieManager = CookieManager.getInstance();
	     
	      cookieManager.setAcceptCookie(true);
	      // Drops every cookie the WebView has stored before the session cookie from HttpFactory
	      // is set for this URL.
	      cookieManager.removeAllCookie();
	     
	      cookieManager.setCookie(url, HttpFactory.getCookie());
	      // Pushes the cookie change through CookieSyncManager so the WebView's requests can use
	      // it.
	      CookieSyncManager.getInstance().sync();
	    }

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A single back press closes the screen and returns false. Every other key, and repeated
		// back events, return true and so are consumed here.
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

				finish();
				b = false;
		}
		return b;
	}
}
