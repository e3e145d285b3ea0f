/*
 * A vertical layout with a hidden header text above a WebView that fills the rest. On touch up, it
 * shows the header and reloads the page when three things hold: no refresh is running, the page is
 * scrolled to the top, and the finger moved down more than four times the touch slop since down.
 * onRefreshComplete, called by the owner, hides the header and allows the next pull.
 */
package com.fenvatec.ksbao.ui.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatec.android_ywjx.R;

/**
 * 下拉刷新的WebView：页面在顶部时下拉即重新加载，onRefreshComplete收起提示
 */
public class PullToRefreshWebView extends LinearLayout {

	private final TextView header;
	private final WebView webView;
	private final int pullDistance;
	private float downY;
	private boolean refreshing;

	public PullToRefreshWebView(Context context) {
		this(context, null);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setText(R.string.ui_pull_refreshing);
		header.setPadding(0, 16, 0, 16);
		header.setGravity(android.view.Gravity.CENTER);
		header.setVisibility(View.GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		webView = new WebView(context);
		// Height 0 with weight 1 lets the WebView take all the space left under the header.
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
	}

	public WebView getRefreshableView() {
		return webView;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && !refreshing
				&& webView.getScrollY() == 0 && ev.getY() - downY > pullDistance) {
			refreshing = true;
			header.setVisibility(View.VISIBLE);
			webView.reload();
		}
		// Events are always passed on, so the WebView still scrolls and gets taps during a pull.
		return super.dispatchTouchEvent(ev);
	}
}
