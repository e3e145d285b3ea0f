/*
 * Shows a mobile payment page for an order in a WebView, carrying the app's HTTP session cookie
 * over so the page runs under the same login. Pressing back shows a progress dialog and starts a
 * background task. That task asks the server which products are activated and records the result
 * in DemoApplication. If the product named under the "name" key is activated, it opens
 * UIPaySuccess, and the screen then closes.
 */
package com.fenvatec.ksbao.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.common.DemoApplication;
import com.fenvatec.ksbao.bean.OrderInfo;
import com.fenvatec.ksbao.service.HttpClientToServer;
import com.fenvatec.ksbao.util.ApiUtils;
import com.fenvatec.ksbao.util.ReqBakColation;
import com.fenvatec.ksbao.util.TaskUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class UIWapPay extends Activity {
	private WebView webView;
	private ProgressDialog progressDialog;
	private ReqBakColation reqBakColation = new ReqBakColation();
	TextView tvTitle;
	/**
	 * Passed on to UIPaySuccess as the "orderInfo" extra when activation succeeds.
	 */
	private OrderInfo orderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_wap_pay);
		initUI();
	}

	private void initUI() {
		webView = (WebView) findViewById(R.id.wapPay_webView);
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView newContent, int newProgress) {
			}
		});
		// Starts at 60 percent scale; the wide-viewport and overview settings below let the page
		// lay out at its own width and zoom out to fit, with pinch zoom allowed.
		webView.setInitialScale(60);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NORMAL);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		WebHtml();

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			// Load errors are ignored here, so nothing is shown to the user when the page fails.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}
		});
	}

	private void WebHtml() {
		
		Intent intent = getIntent();
		// The order id is read as a string under the key "orderInfo"; if the extra is missing,
		// string concatenation puts the text "null" into the URL.
		String orderID = intent.getStringExtra("orderInfo");
		try {
			String wapPayUrl = "http://pay.example/wappay/Trade.aspx?orderid="+orderID;

			// The cookie has to be in place before loadUrl so that the first request to the
			// payment page already carries the session.
			synCookies(this,wapPayUrl);
			webView.loadUrl(wapPayUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public void synCookies(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Clearing every stored cookie first leaves the session cookie from HttpClientToServer as
		// the only one for this URL.
		cookieManager.removeAllCookie();
		cookieManager.setCookie(url, HttpClientToServer.STRCOOKIE);
		CookieSyncManager.getInstance().sync();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press counts, not auto-repeats, so holding the key
		// starts a single task.
		if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
			
			// Indeterminate and not cancelable (true, false), so the user waits until the task
			// dismisses it.
			progressDialog = ProgressDialog.show(UIWapPay.this, "提示","正在加载",true,false);
			TaskUtil.submit(new mTheActivation());
		}
		return false;
       
    }
	
	class mTheActivation implements Runnable{

		@Override
		public void run() {
			// A GET to the URL built from the get_activation string resource; the JSON reply is
			// expected to hold "State", "Message" and a "Body" array of items with "Product".
			String reStr = reqBakColation.readContentFromGet(ApiUtils.noBaseformatUrl(UIWapPay.this, R.string.get_activation),UIWapPay.this);
			try {
				JSONObject json = new JSONObject(reStr);
				JSONObject json1 = new JSONObject(reStr);
				JSONArray jsonArray = json1.getJSONArray("Body");
			// State "0" means the query succeeded; any other value only shows Message.
			if (new StringBuilder().append(json.getString("State").toString()).toString().equals("0")) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// Items are handled in order, so a later product overwrites earlier values.
					// For example, Body [CJ_KJCY_JD, some other product] first sets "jindie" to 1,
					// then replaces it with the Message string.
					if (new StringBuilder().append(jsonArray.getJSONObject(i).get("Product").toString()).toString().equals("CJ_KJCY_DSHYY")) {
						DemoApplication.put("yongyou", 1);
					} else if (new StringBuilder().append(jsonArray.getJSONObject(i).get("Product").toString()).toString().equals("CJ_KJCY_JD")) {
						DemoApplication.put("jindie", 1);
					} else {
						DemoApplication.put("yongyou", json.getString("Message").toString());
						DemoApplication.put("jindie", json.getString("Message").toString());
					}
				}
			} else {
				final String message = json.getString("Message");
				// The task runs off the main thread, so the dialog is posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new AlertDialog.Builder(UIWapPay.this)
								.setMessage(
										message)
								.setPositiveButton("确定", null).show();
					}
				});
			}
			// "name" in DemoApplication chooses which product this payment is for. Only the
			// Integer 1 passes equals(1), so a stored Message string never opens the success page.
			if (DemoApplication.get("name").toString().equals("jindie")) {
				if (DemoApplication.get("jindie").equals(1)) {
					Intent ik = new Intent(UIWapPay.this, UIPaySuccess.class);
					ik.putExtra("orderInfo", orderInfo);
					startActivity(ik);
					finish();
				}
			} else if (DemoApplication.get("name").toString().equals("yongyou")) {
				if (DemoApplication.get("yongyou").equals(1)) {
					Intent ik = new Intent(UIWapPay.this, UIPaySuccess.class);
					ik.putExtra("orderInfo", orderInfo);
					startActivity(ik);
					finish();
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// progressDialog is set in onKeyDown before the task is submitted, so the dialog
			// closes and the screen finishes whether or not the success page was opened.
			if (progressDialog!=null) {
				progressDialog.dismiss();
				finish();
			}
			
		}
		
	}
}
