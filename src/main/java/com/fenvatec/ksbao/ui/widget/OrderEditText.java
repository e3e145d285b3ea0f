/*
 * An EditText that adds a formatter for recharge codes; nothing shown here calls process
 * automatically.
 */
package com.fenvatec.ksbao.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 充值码输入框
 */
public class OrderEditText extends EditText {

	public OrderEditText(Context context) {
		super(context);
	}

	public OrderEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OrderEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 充值码每4位一组，以空格分开，如"ABCDEFGH"为"ABCD EFGH"；null原样返回
	 */
	public String process(String code) {
		if (code == null) {
			return null;
		}
		// Spaces are removed first, so already grouped input gives the same result. The lookahead
		// keeps a space off the end, e.g. "ABCDEFGH" gives "ABCD EFGH", not "ABCD EFGH ".
		return code.replace(" ", "").replaceAll("(.{4})(?=.)", "$1 ");
	}
}
