/*
 * Binds a list of VIP guests to list rows, showing each guest's full name and a date line picked
 * from the expiry, issue or creation date. The adapter keeps the same ArrayList it passes to
 * ArrayAdapter, so removeGuest edits the list the ListView reads and then asks it to redraw. get
 * gives bounds-checked access for callers such as the context menu.
 */
package com.garrorex.garrorex.guests;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.api.VIPGuestBasic;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;

import java.util.ArrayList;
import java.util.Date;

public class GuestsAdapter extends ArrayAdapter<VIPGuestBasic>
{
	private int _rowLayoutId; 
	/**
	 * This is the same list instance handed to the superclass, so removals made here are what the
	 * ListView shows after notifyDataSetChanged.
	 */
	private ArrayList<VIPGuestBasic> _guests;
	private LayoutInflater _inflater =null;

	public GuestsAdapter(Context context, int rowId, ArrayList<VIPGuestBasic> guests) {
		super(context, rowId, guests);
		this._guests = guests;
		this._rowLayoutId = rowId;
		this._inflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Returns the guest at idx, or a new empty VIPGuestBasic when idx is outside 0..size-1 (for
	 * example -1 or size), so an out-of-range position gives an object instead of an exception.
	 */
	public VIPGuestBasic get(int idx)
	{
		if(idx >= 0 && idx < _guests.size())
			return _guests.get(idx);
		else
			return new VIPGuestBasic();
	}
	
	/**
	 * Removes only the first guest whose GuestID matches, and later duplicates stay. The list is
	 * redrawn even when no guest matched.
	 */
	public void removeGuest(int guestId)
	{
		for(int i=0;i<_guests.size();i++)
		{
			if(_guests.get(i).GuestID == guestId)
			{
				_guests.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		try
		{
			//Rows are recycled, inflate only when this row hasn't instantiated yet
	        if(v==null)
	            v= _inflater.inflate(_rowLayoutId, parent, false);
	        
	        TextView tvClub = (TextView)v.findViewById(R.id.txtGuestName);
	        TextView tvDate = (TextView)v.findViewById(R.id.txtGuestAddedDate);
	        
	        com.garrorex.api.VIPGuestBasic guest  = _guests.get(position);
	        tvClub.setText(guest.FirstName.trim() + " " + guest.LastName.trim());
	        
			Date d = new Date();
	        // An ExpireDate equal to this constant falls through to the IssueDate check, and an
	        // IssueDate equal to it falls through to CreateDate. Otherwise an ExpireDate before
	        // now reads Expired and a later one reads Expires.
	        if(guest.ExpireDate.getTime() != -62135568000000L)
	        {
	        	if(guest.ExpireDate.getTime() < d.getTime())
	        		tvDate.setText("Expired " + Lib.FormatDate(guest.ExpireDate));   	
	        	else
	        		tvDate.setText("Expires " + Lib.FormatDate(guest.ExpireDate));	        	
	        }
	        else if(guest.IssueDate.getTime() != -62135568000000L)
	        {
	        	tvDate.setText("Expired " + Lib.FormatDate(guest.IssueDate));
	        }
	        else
	        {
	        	tvDate.setText("Added " + Lib.FormatDate(guest.CreateDate));
	        }

		}
		catch(Exception ex){}
		return v;
	}
}
