/*
 * Passes the selectedClub and selectedClass string extras to ClassDetailFragment. Either value is
 * null when its extra is absent, and the fragment handles that by returning to search.
 */
package com.garrorex.garrorex.search.classes;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class ClassDetailActivity extends BaseActivity 
{
	private String classID;
	private String clubID;
		
	@Override
	protected Fragment createFragment() 
	{		
		clubID = getIntent().getStringExtra("selectedClub");
		classID = getIntent().getStringExtra("selectedClass");
	
	    return ClassDetailFragment.newInstance(clubID, classID);
	}
}
