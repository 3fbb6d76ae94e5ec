/*
 * Binds a list of two-string entries to rows of a sortable list, one row per entry. Element 0 is
 * shown as the label, and element 1 is split on a dash into a start and an end time. When the list
 * supplies a recycled view, that view is reused, so every field is rewritten on each bind.
 */
package com.garrorex.garrorex.favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrorex.garrorex.R;
import com.garrorex.lib.SortableListView;
import com.garrorex.lib.SortableListViewAdapter;

import java.util.ArrayList;

public class FavoritesClubsHoursDetailListAdapter extends SortableListViewAdapter implements SortableListView.Sortable  {
	private final Context context;
	private LayoutInflater inflater;
	/**
	 * This list is shared with the superclass. Each array needs at least two elements, or getView
	 * throws.
	 */
	private ArrayList<String[]> extraHoursList;
	private TextView clubHoursType, clubHoursStart, clubHoursDash, clubHoursEnd;
	private LinearLayout llClubHours;

	public FavoritesClubsHoursDetailListAdapter(Context context, ArrayList<String[]> extraHoursList) {
		super(context, R.layout.favorites_row_club_detail, extraHoursList);
		this.context = context;
		this.extraHoursList = extraHoursList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView;
		if(convertView !=null)
		{
			rowView=convertView;
		}
		else
		{
			rowView = inflater.inflate(R.layout.favorites_row_club_detail, parent, false);
		}

		llClubHours = (LinearLayout) rowView.findViewById(R.id.llClubHours);

        clubHoursType = (TextView) rowView.findViewById(R.id.txtClubHoursType);
        clubHoursStart = (TextView) rowView.findViewById(R.id.txtClubHoursStart);
		// hours are stored as "start - end"
		String hours[] = extraHoursList.get(position)[1].split("-");
        clubHoursType.setText(extraHoursList.get(position)[0]);
        clubHoursStart.setText(hours[0].trim());
        clubHoursDash = (TextView) rowView.findViewById(R.id.txtClubHoursDash);
        clubHoursEnd = (TextView) rowView.findViewById(R.id.txtClubHoursEnd);

		// For "6:00 - 22:00" the split gives two parts, so the row reads 6:00 - 22:00. For
		// "Closed" there is one part, so the dash and end are blanked, which also clears text left
		// in a recycled row.
		if (hours.length>1){
			clubHoursDash.setText("-");
			clubHoursEnd.setText(hours[1].trim());
		}else{
			clubHoursDash.setText("");
			clubHoursEnd.setText("");
		}

        return rowView;

	}


	@Override
	public void moveItem(int oldPosition, int newPosition) {

	}
}
