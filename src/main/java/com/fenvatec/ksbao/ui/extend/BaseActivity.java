/*
 * Base screen class. Its setContentView requests a custom title feature, installs title_bar_custom
 * and wires the left button to finish; only after that do getTitleView, getLeftButton and
 * getRightButton return views. It also gives default handling of messages forwarded by
 * IncomingHandler, and a modal dialog for a server message.
 */
package com.fenvatec.ksbao.ui.extend;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.ResultResponse;
import com.fenvatec.ksbao.common.UIHelper;

/**
 * 页面基类：自定义标题栏（标题、返回、右侧按钮），消息经IncomingHandler交给handleMessage
 */
public class BaseActivity extends Activity {

	/** 为true时setContentView使用自定义标题栏；子类置false并自行requestWindowFeature */
	protected boolean customTitleSupported = true;

	private TextView titleView;
	private Button leftButton;
	private Button rightButton;

	@Override
	public void setContentView(int layoutResID) {
		if (customTitleSupported) {
			// The window feature must be requested before super.setContentView, because Android
			// rejects a request made after the content is set.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		super.setContentView(layoutResID);
		if (customTitleSupported) {
			// Can only run once the content is set, so the title views exist from here on; before
			// this, or when customTitleSupported is false, the three getters return null.
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar_custom);
			View titleBar = findViewById(R.id.base_titlebar);
			// 标题容器默认只有主题的标题高度，改为随标题栏
			((View) titleBar.getParent()).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			titleView = (TextView) titleBar.findViewById(R.id.custom_titile);
			// Starts with the activity's label; the screens shown here replace it through
			// getTitleView().setText.
			titleView.setText(getTitle());
			leftButton = (Button) titleBar.findViewById(R.id.custom_title_left_btn);
			rightButton = (Button) titleBar.findViewById(R.id.custom_title_right_btn);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	public AppContext getContext() {
		return (AppContext) getApplication();
	}

	public TextView getTitleView() {
		return titleView;
	}

	public Button getLeftButton() {
		return leftButton;
	}

	public Button getRightButton() {
		return rightButton;
	}

	/**
	 * IncomingHandler收到的消息；子类按需覆盖。-4为AppException，字符串直接提示
	 */
	public void handleMessage(Message msg) {
		// what -4 with an AppException makes its own toast; any other message whose obj is a
		// String is toasted, and anything else is ignored.
		if (msg.what == -4 && msg.obj instanceof AppException) {
			((AppException) msg.obj).makeToast(getContext());
		} else if (msg.obj instanceof String) {
			UIHelper.toastMessage(getContext(), (String) msg.obj);
		}
	}

	/**
	 * 弹框显示服务器返回的信息
	 */
	public void showMessage(ResultResponse response) {
		// Not cancelable, so only the OK button closes the dialog.
		new AlertDialog.Builder(this).setTitle("考试宝典提醒您")
				.setMessage(response.getMessage())
				.setPositiveButton(" 确定", null).setCancelable(false).show();
	}
}
