/*
 * Shows each Day's displayDate as a single text line per row.
 */
package com.garrorex.garrorex.reservation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.garrorex.R;

import java.util.ArrayList;

public class DatePickerDialogAdapter extends ArrayAdapter<Day> {

	private Context mContext;

	/**
	 * This is the same list handed to the super constructor, so getCount and getItem read it
	 * directly.
	 */
	ArrayList<Day> list;

	public DatePickerDialogAdapter(Context context, ArrayList<Day> myList) {
		super(context, R.layout.datepicker_dialog_adapter_lineitem, myList);

		mContext = context;
		list = myList;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Day getItem(int position) {
		return list.get(position);
	}

	/**
	 * Only displayDate is read from the Day. convertView is overwritten, so a recycled row is
	 * never reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is inflated every time.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.datepicker_dialog_adapter_lineitem, parent, false);

		Day lineItem = getItem(position);
		// Load the date text into the TextView
		TextView textviewDate = convertView.findViewById(R.id.textViewDate);
		textviewDate.setText(lineItem.displayDate);

		return convertView;
	}
}
