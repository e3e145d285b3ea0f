/*
 * Defines only the attribute-set constructor, so it can be inflated from layouts but cannot be
 * created in code from a context alone.
 */
package com.fenvatec.ksbao.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 登录页的输入框，右侧的清除图标由页面中单独的ImageView处理
 */
public class ImgRightEditText extends EditText {

	public ImgRightEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
