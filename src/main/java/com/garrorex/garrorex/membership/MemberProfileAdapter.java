/*
 * Backs an ExpandableListView with the member's AccountProfile list, drawing headers and values
 * with the platform's stock one-line layouts. Counts come from the list and from each group's
 * value list, and the view methods read those same entries by position.
 */
package com.garrorex.garrorex.membership;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garrorex.api.AccountProfile;

import java.util.ArrayList;

/**
 * Expandable member profile. Each AccountProfile is a group headed by its title, and its values
 * are the children. A null list shows nothing.
 */
public class MemberProfileAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private ArrayList<AccountProfile> profile;

	public MemberProfileAdapter(Context context, ArrayList<AccountProfile> profile) {
		// Swapping null for an empty list lets every other method use profile without a check.
		this.profile = profile != null ? profile : new ArrayList<AccountProfile>();
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return profile.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<String> values = profile.get(groupPosition).getListofValues();
		// A group whose value list is null shows as a bare header, so getChild and getChildView
		// are never asked for its children.
		return values == null ? 0 : values.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return profile.get(groupPosition).getTitle();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return profile.get(groupPosition).getListofValues().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are simply positions; a child id repeats in every group.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled view is reused as it is, so only its text has to be set again.
			convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(android.R.id.text1);
		title.setText(profile.get(groupPosition).getTitle());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView value = (TextView) convertView.findViewById(android.R.id.text1);
		value.setText(profile.get(groupPosition).getListofValues().get(childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Value rows are display only and cannot be selected.
		return false;
	}
}
