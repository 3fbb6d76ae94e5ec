package com.garrorex.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView that, once StartEdit has been called, reports a horizontal swipe over a row to its
 * SwipeListener as swipe(position, direction), direction being SWIPE_LEFT or SWIPE_RIGHT. Taps and
 * vertical scrolling work as in any ListView.
 */
public class SwipableListView extends ListView {

	public static final int SWIPE_LEFT = 1;
	public static final int SWIPE_RIGHT = 2;

	public interface SwipeListener {
		void swipe(int item, int direction);
	}

	private SwipeListener swipeListener;
	private boolean editing = false;
	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private boolean swiping = false;
	private final int minSwipeDistance;

	public SwipableListView(Context context) {
		super(context);
		minSwipeDistance = 4 * ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		minSwipeDistance = 4 * ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		minSwipeDistance = 4 * ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListener(SwipeListener listener) {
		swipeListener = listener;
	}

	public void StartEdit() {
		editing = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (editing) {
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					downX = ev.getX();
					downY = ev.getY();
					downPosition = pointToPosition((int) downX, (int) downY);
					swiping = false;
					break;
				case MotionEvent.ACTION_MOVE:
					float dx = ev.getX() - downX;
					float dy = ev.getY() - downY;
					// A mostly horizontal move past the touch slop becomes a swipe.
					if (downPosition != INVALID_POSITION && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop() && Math.abs(dx) > 2 * Math.abs(dy)) {
						swiping = true;
						return true;
					}
					break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Over rows that took no DOWN the moves come here without passing onInterceptTouchEvent.
		if (editing && !swiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE && onInterceptTouchEvent(ev))
			return true;
		if (!editing || !swiping)
			return super.onTouchEvent(ev);

		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_UP: {
				float dx = ev.getX() - downX;
				swiping = false;
				if (Math.abs(dx) >= minSwipeDistance && swipeListener != null && downPosition != INVALID_POSITION) {
					swipeListener.swipe(downPosition, dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
				}
				downPosition = INVALID_POSITION;
				break;
			}
			case MotionEvent.ACTION_CANCEL:
				swiping = false;
				downPosition = INVALID_POSITION;
				break;
		}
		return true;
	}
}
