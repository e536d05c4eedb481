package com.renbezo.contaxt.view.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that remembers which way the user last dragged it. The direction comes from the
 * finger's movement, not from the scroll position, so it is known even when the list cannot
 * scroll, e.g. when it is dragged down while already at the top.
 */
public class ProfileListView extends ListView {

	/**
	 * DOWN: the finger moves down, pulling the content toward the first row. UP: the finger moves
	 * up, toward the last row.
	 */
	public enum ScrollDirection {
		UP, DOWN
	}

	/**
	 * Null until the first drag. It keeps the last direction after the finger lifts, while a
	 * fling runs on.
	 */
	private ScrollDirection scrollDirection;

	private float lastY;

	public ProfileListView(Context context) {
		super(context);
	}

	public ProfileListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProfileListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollDirection getScrollDirection() {
		return scrollDirection;
	}

	/**
	 * Watches every touch event, including those that rows with buttons receive first. A move
	 * without vertical change keeps the previous direction.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float y = ev.getY();
				if (y > lastY) {
					scrollDirection = ScrollDirection.DOWN;
				} else if (y < lastY) {
					scrollDirection = ScrollDirection.UP;
				}
				lastY = y;
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
