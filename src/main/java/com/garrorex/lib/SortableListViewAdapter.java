package com.garrorex.lib;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Base of the adapters shown in a SortableListView. _editing is true while the list is in edit
 * (reorder) mode, so rows can show their drag grabber.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SortableListViewAdapter extends ArrayAdapter {

	protected boolean _editing = false;

	public SortableListViewAdapter(Context context, int resource, List objects) {
		super(context, resource, objects);
	}

	public void setEditing(boolean editing) {
		_editing = editing;
		notifyDataSetChanged();
	}
}
