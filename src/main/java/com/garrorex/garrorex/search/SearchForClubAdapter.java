/*
 * An ArrayAdapter that renders clubs as numbered rows showing name, spaced-out club type, address,
 * brand icon and distance. getView fills one row per club. When a distance is missing, it computes
 * one from the device location through GPSTracker and DistanceCalc and writes it back into the
 * Club so later calls reuse it. getCount, getItem and getView all read the adapter's own list
 * reference; setList swaps that list and clear empties it, each followed by notifyDataSetChanged.
 * setShowDistance decides at the end of getView whether the distance column is shown, hidden, or
 * kept only as empty space.
 */
package com.garrorex.garrorex.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.Club;
import com.garrorex.app.GPSTracker;
import com.garrorex.garrorex.R;
import com.garrorex.lib.DistanceCalc;

import java.util.List;

public class SearchForClubAdapter extends ArrayAdapter<Club> {
    private List<Club> clubs;
    private Context context;
    private DistanceCalc distanceCalc = new DistanceCalc();
    /**
     * Created in the constructor from the adapter context; getView asks it for a location for each
     * club whose distance is still 0.
     */
    private GPSTracker gps;
    /**
     * Hold the most recent location fix read in getView.
     */
    private double lat;
    private double lon;
    static class ViewHolder {
        TextView description;
        TextView type;
        TextView address;
        TextView distance;
        TextView rank;
        ImageView  imageview_BrandIcon;
    }
    private boolean showDistance;
    public SearchForClubAdapter(Context context, List<Club> clubs_) {
        super(context, R.layout.search_for_club_list_item, clubs_);
        this.context = context;
        this.clubs = clubs_;
       gps = new GPSTracker(getContext()); 
    }

    public void setShowDistance(boolean value)
    {
        this.showDistance=value;
    }

    @Override
    public int getCount()
    {
        return clubs.size();
    }


    @Override
	public Club getItem(int index) {
		return clubs.get(index);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
        View rowView=view;
		Club club = clubs.get(position);
        // getClubType must not return null. The value is trimmed and upper-cased, so " gold "
        // becomes "GOLD".
        String clubType = club.getClubType().trim().toUpperCase();
        ViewHolder viewHolder=null;
		// Inflate a fresh row when nothing can be recycled or the club type label must be shown.
		if (view == null || clubType.length() > 0) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(
					R.layout.findclub_fragment_clublistitem, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.description = (TextView) rowView.findViewById(R.id.textView_SearchDescription);
            viewHolder.type = (TextView) rowView.findViewById(R.id.txtClubType);
            viewHolder.address=(TextView) rowView.findViewById(R.id.textView_SearchAddress);
            viewHolder.distance=(TextView) rowView.findViewById(R.id.textView_SearchDistance);
            viewHolder.rank=(TextView) rowView.findViewById(R.id.textView_searchRank);
            viewHolder.imageview_BrandIcon=(ImageView)rowView.findViewById(R.id.imageview_BrandIcon);
            rowView.setTag(viewHolder);
		}
        else
        {
            rowView=view;
            viewHolder = (ViewHolder) rowView.getTag();
        }
        viewHolder.description.setText(club.getDescription());
        if (clubType.length() > 0) {
            // The font is loaded from assets again for every row that has a club type.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/poetica_chancery.ttf");
            viewHolder.type.setTypeface(tf);
            StringBuilder sb=new StringBuilder();
            // Each character is followed by a space, so "GOLD" becomes "G O L D " with a trailing
            // space.
            for (int i = 0; i < clubType.length(); i++)
            {
                sb.append(clubType.substring(i, i+1));
                sb.append(" ");
            }
            viewHolder.type.setText(sb.toString());
        } else {
            viewHolder.type.setVisibility(View.GONE);
        }
        viewHolder.address.setText(club.getAddress());
        // Rank is one-based: position 0 shows "1.".
        viewHolder.rank.setText(String.valueOf(position+1)+".");
        
        double distance=0.0;

        // A distance of -1 means unknown and hides the field, 0 means not yet computed, and any
        // other value is shown through getDistanceText.
        if (club.getDistance()==-1)
        {
            viewHolder.distance.setVisibility(View.GONE);
        }
        else if (club.getDistance() == 0) 
        {
        	if(gps.canGetLocation())
        	{
        		Location location=gps.getLocation();
        		// GPS updates stop after one location is read, so every later row whose distance
        		// is 0 asks for a new location.
        		gps.stopUsingGPS();  //no need to have it running 
        		 // With no fix, no distance is computed and the club stays uncomputed.
        		 if(location!=null){        		
        	        lat = location.getLatitude();
        	        lon = location.getLongitude();
        		double firstlat=lat;
        		double firstlon=lon;
        		 // The distance from the current fix to the club is stored on the Club, so the
        		 // next getView for it takes the display-only branch. A result of exactly 0 is
        		 // treated as not yet computed and is computed again.
        		 distance = DistanceCalc.calculateDistance2(firstlat, firstlon, clubs.get(position).getLatitude(), clubs.get(position).getLongitude());
            	 club.setDistance(distance);
            	 viewHolder.distance.setText(clubs.get(position).getDistanceText());        		          
        		}
        		else{
        			viewHolder.distance.setVisibility(View.GONE);
        		}
        	}
        	else{
        		viewHolder.distance.setVisibility(View.GONE);
        	}
        } 
        else
        	{
        		viewHolder.distance.setText(clubs.get(position).getDistanceText());
        	}

        // Only brands 2 to 5 have icons. Any other ID clears the image.
        switch (club.BrandID)
        {
            case 2:
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.laf_icon);
                viewHolder.imageview_BrandIcon.setImageBitmap(bitmap);
                break;
            case 3:
                 bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.csc_icon);
                viewHolder.imageview_BrandIcon.setImageBitmap(bitmap);
                break;
            case 4:
                bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.esp_icon);
                viewHolder.imageview_BrandIcon.setImageBitmap(bitmap);
                break;
            case 5:
                bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.cst_icon);
                viewHolder.imageview_BrandIcon.setImageBitmap(bitmap);
                break;
            default:
                viewHolder.imageview_BrandIcon.setImageDrawable(null);
                break;
        }

        // This runs last. A distance that is not available stays GONE. INVISIBLE keeps the distance
        // column's space so rows stay aligned.
        if(showDistance)
        {
            // Even when distances are enabled, -1 or 0 hides the field, so a club whose location
            // lookup failed stays hidden.
            viewHolder.distance.setVisibility((club.getDistance()==-1 || club.getDistance()==0) ? View.GONE : View.VISIBLE);
        }
        else
        {
            viewHolder.distance.setVisibility(View.INVISIBLE);
        }

        return rowView;
	}
	
    /**
     * Replaces the backing list; getCount, getItem and getView read the new list after the
     * refresh.
     */
    public void setList(List<Club> clubs) {
        this.clubs = clubs;
        notifyDataSetChanged();
    }

	@Override
	public void clear() {
		// Empties the list object the adapter holds, which is the same list that was passed to the
		// constructor or to setList.
		clubs.clear();	
		notifyDataSetChanged();
	}
}
