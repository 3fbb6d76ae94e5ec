/*
 * List adapter for the evaluation's sections: each row shows the section's category description
 * and swaps the add icon for the edit icon once the section has answers.
 */
package com.garrorex.workoutjournal.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.data.Section;

import java.util.ArrayList;

public class EvalSummaryAdapter extends ArrayAdapter<Section>  {
	LayoutInflater inflater;
	Context context;
	ArrayList<Section> SectionList;
	int FormID;


	EvalSummaryAdapter(Context context, ArrayList<Section> SectionList, int FormID) {
		super(context, 0, SectionList);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.SectionList = SectionList;
		this.FormID = FormID;
	
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView, so icon visibility
		// always starts from the layout's defaults and only sections with responses need changing.
		View v = inflater.inflate(R.layout.eval_section_list_item, parent, false);
		
		Section s = SectionList.get(position);
		TextView tvSectionName=(TextView)v.findViewById(R.id.tvSectionName);
		tvSectionName.setText(s.CategoryDescription);
		ImageView add = (ImageView) v.findViewById(R.id.imgAdd);
        ImageView edit = (ImageView) v.findViewById(R.id.imgEdit);
        if(s.HasResponses)
        {
        	add.setVisibility(View.GONE);
        	edit.setVisibility(View.VISIBLE);
        }
        
		return v;
	}
	
	/**
	 * Reads the same list that was passed to the constructor, by position.
	 */
	public Section get(int position) {
		return SectionList.get(position);
	}

}
