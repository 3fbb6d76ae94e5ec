/*
 * FrameLayout wrapper that times each touch and still passes it on unconsumed. After a press
 * longer than SCROLL_TIME, it tells the hosting FindClubMapActivity to update the map.
 */
package com.garrorex.app;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.garrorex.garrorex.search.findclub.FindClubMapActivity;

public class TouchableWrapper extends FrameLayout {
	private long lastTouched = 0;
	private static final long SCROLL_TIME = 200L;
	private UpdateMapAfterUserInterection update;

	public TouchableWrapper(Context context) {
		super(context);
		try {
			// Construction fails with a ClassCastException when the context is anything other than
			// FindClubMapActivity.
			update = (FindClubMapActivity) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement UpdateMapAfterUserInterection");
		}
	}

	public interface UpdateMapAfterUserInterection {
		public void onUpdateMapAfterUserInterection();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouched = SystemClock.uptimeMillis();
			break;

		case MotionEvent.ACTION_UP:
			final long now = SystemClock.uptimeMillis();
			// A 150 ms tap is ignored, while a 300 ms drag triggers the update.
			if (now - lastTouched > SCROLL_TIME) {
				update.onUpdateMapAfterUserInterection();
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

}
