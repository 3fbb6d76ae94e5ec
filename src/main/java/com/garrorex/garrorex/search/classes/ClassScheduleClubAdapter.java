/*
 * Shows a list of clubs as an expandable list with exactly one group, headed "Clubs", whose
 * children are the clubs in list order. Child rows are filled from each club's description and
 * distance text. Positions serve as ids while hasStableIds reports true, so the club list should
 * not be reordered while it is shown.
 */
package com.garrorex.garrorex.search.classes;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garrorex.app.Club;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class ClassScheduleClubAdapter extends BaseExpandableListAdapter {
	  private ArrayList<Club> clubs;
	  private LayoutInflater inflater;


	  public ClassScheduleClubAdapter(Context context, ArrayList<Club> clubs){
	    this.clubs = clubs;
	    inflater = LayoutInflater.from(context);
	    
	  }
	  
	  public void setInflater(LayoutInflater inflater, Activity activity) {
	      this.inflater = inflater;
	  }


	  @Override
	  public int getGroupCount() {
	    // A single group is reported, so every groupPosition the list passes in is 0, and the
	    // child methods ignore it.
	    return 1;
	  }

	  @Override
	  public int getChildrenCount(int groupPosition) {
		  // An empty club list gives a group with no children; its "Clubs" header still shows.
		  return clubs.size();
	  }

	  @Override
	  public Object getGroup(int groupPosition) {
	    return "Clubs" ;
	  }

	  @Override
	  public Object getChild(int groupPosition, int childPosition) {
	    return clubs.get(childPosition);
	  }

	  @Override
	  public long getGroupId(int groupPosition) {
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
	  public View getGroupView(int groupPosition, boolean isExpanded,
	      View convertView, ViewGroup parent) {

	    if (convertView == null) {
	      // The row is inflated against the parent without attaching it, so the layout's own
	      // parameters apply. A recycled view is reused as is, and only its text is reset.
	      convertView = inflater.inflate(R.layout.search_fragment_listparent, parent, false);
	    }
	    TextView textName = (TextView) convertView.findViewById(R.id.textView_SearchClubParent);
	    textName.setText("Clubs");

	    return convertView;
	  }

	  @Override
	  public View getChildView(int groupPosition, int childPosition,
	      boolean isLastChild, View convertView, ViewGroup parent) {
	    if (convertView == null) {
	      // A child row is inflated only when no recycled view is given. All three text fields are
	      // rewritten on every call, so a recycled row never keeps another club's values.
	      convertView = inflater.inflate(R.layout.search_fragment_listchild2, null);
	    }
	    
	    TextView textName = (TextView) convertView.findViewById(R.id.textView_SearchClassName);
	    textName.setText(clubs.get(childPosition).getDescription());
	    
	    TextView textInstructor = (TextView) convertView.findViewById(R.id.textView_SearchClassLocation);
	    textInstructor.setText(clubs.get(childPosition).getDescription());

	    TextView textDistance = (TextView) convertView.findViewById(R.id.textView_SearchClass_Distance);
	    textDistance.setText(clubs.get(childPosition).getDistanceText());

	    return convertView;
	  }


	  @Override
	  public boolean isChildSelectable(int arg0, int arg1) {
	    return true;
	  }

	  protected class ViewHolder {
		  protected int groupPosition;
		  protected int childPosition;
		  protected Button button;
	  }
}
