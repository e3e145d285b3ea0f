/*
 * A ListView that watches touches in dispatchTouchEvent. A mostly horizontal move longer than
 * twice the touch slop, measured from down to up, counts as a swipe. Any swipe first hides the
 * delete button shown before; a left swipe then shows the itemVideo_btnDelete view of the row
 * under the down point. The up event of a swipe becomes a cancel, so the row does not also get a
 * click.
 */
package com.fenvatec.ksbao.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.fenvatec.android_ywjx.R;

/**
 * 横向滑动一行时显示该行的删除按钮（行内id为itemVideo_btnDelete），反向滑动收起
 */
public class SwipeListView extends ListView {

	private float downX, downY;
	private View shownDelete;
	private final int swipeDistance;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		swipeDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > swipeDistance && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				if (shownDelete != null) {
					shownDelete.setVisibility(View.GONE);
					shownDelete = null;
				}
				// Uses the down point, so the row chosen is where the finger started, not where it
				// ended.
				int position = pointToPosition((int) downX, (int) downY);
				// 左滑显示删除按钮
				if (dx < 0 && position != INVALID_POSITION) {
					View row = getChildAt(position - getFirstVisiblePosition());
					shownDelete = row.findViewById(R.id.itemVideo_btnDelete);
					if (shownDelete != null) {
						shownDelete.setVisibility(View.VISIBLE);
					}
				}
				// 滑动不算点击
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
