/*
 * Drags run on two fields: onInterceptTouchEvent records in dragPosition the row under a
 * touch-down while editing, and onTouchEvent turns later moves into moveItem calls. StartEdit,
 * EndEdit and setAdapter keep a SortableListViewAdapter's editing flag in step with the list.
 */
package com.garrorex.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place while in edit mode (StartEdit to EndEdit).
 * Each move is handed to the adapter, which must implement Sortable, as moveItem(from, to).
 */
public class SortableListView extends ListView {

	public interface Sortable {
		void moveItem(int from, int to);
	}

	private boolean editing = false;
	/**
	 * Row the dragged item now sits on, or INVALID_POSITION when no drag is under way.
	 */
	private int dragPosition = INVALID_POSITION;

	public SortableListView(Context context) {
		super(context);
	}

	public SortableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SortableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void StartEdit() {
		editing = true;
		setAdapterEditing(true);
	}

	public void EndEdit() {
		editing = false;
		dragPosition = INVALID_POSITION;
		setAdapterEditing(false);
	}

	private void setAdapterEditing(boolean value) {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof SortableListViewAdapter)
			((SortableListViewAdapter) adapter).setEditing(value);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter set during edit mode gets the flag at once.
		if (editing)
			setAdapterEditing(true);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (editing && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			dragPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Claiming the gesture at touch-down keeps the rows from taking it as a tap; a
			// touch-down on no row is handled as usual.
			if (dragPosition != INVALID_POSITION)
				return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!editing || dragPosition == INVALID_POSITION)
			return super.onTouchEvent(ev);

		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE: {
				int position = pointToPosition((int) ev.getX(), (int) ev.getY());
				if (position != INVALID_POSITION && position != dragPosition && getAdapter() instanceof Sortable) {
					((Sortable) getAdapter()).moveItem(dragPosition, position);
					// Following the item means a drag from row 2 over rows 3 and 4 gives
					// moveItem(2,3), then moveItem(3,4).
					dragPosition = position;
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragPosition = INVALID_POSITION;
				break;
		}
		// Returning true keeps the rest of the drag coming here.
		return true;
	}
}
