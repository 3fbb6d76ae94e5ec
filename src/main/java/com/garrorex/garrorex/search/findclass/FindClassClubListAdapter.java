/*
 * Adapts a list of clubs to rows showing each club's description, address and distance text,
 * reusing recycled row views when the list provides them.
 */
package com.garrorex.garrorex.search.findclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.Club;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class FindClassClubListAdapter extends ArrayAdapter<Club> {

	private Context context;
	private ArrayList<Club> clubs;

	public FindClassClubListAdapter(Context context, ArrayList<Club> clubs) {
		// The same list is passed to ArrayAdapter, so the row count follows it and getClub uses
		// the same positions.
		super(context, R.layout.findclass_fragment_clublistdetail, clubs);
		this.context = context;
		this.clubs = clubs;
	}

	/**
	 * Position matches the row index; an index outside the list throws IndexOutOfBoundsException.
	 */
	public Club getClub(int position) {
		return clubs.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// A row is inflated only when no recycled view is offered. All three texts are then
		// overwritten, so a reused row keeps nothing from its previous club.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.findclass_fragment_clublistdetail, parent,
					false);
		}

		TextView description = (TextView) v
				.findViewById(R.id.textView_SearchDescription);
		TextView address = (TextView) v
				.findViewById(R.id.textView_SearchAddress);
		TextView distance = (TextView) v
				.findViewById(R.id.textView_SearchDistance);

		description.setText(clubs.get(position).getDescription());
		address.setText(clubs.get(position).getAddress());
		distance.setText(clubs.get(position).getDistanceText());

		return v;
	}
}
