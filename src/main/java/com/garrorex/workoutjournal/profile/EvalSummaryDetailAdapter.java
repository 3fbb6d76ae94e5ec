/*
 * Flattens a question list into ListView rows, inserting a header row each time the category name
 * changes. init builds rowKeys once in the constructor, and getCount, getItem and getView all
 * index through it, so a row position maps either to a section title or to a question. Each
 * question row can also show the answer of the question with the same id in the optional history
 * list.
 */
package com.garrorex.workoutjournal.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.data.Question;

import java.util.ArrayList;

public class EvalSummaryDetailAdapter extends ArrayAdapter<Question> {
	LayoutInflater inflater;
	Context context;
	int headerLayoutId, layoutId;
	ArrayList<Question> items;
	ArrayList<Question> histitems ;

	/**
	 * Built once in init; later changes to items do not change the row mapping.
	 */
	private ArrayList<Key> rowKeys = new ArrayList<Key>();
	private ArrayList<String> sectionTitles = new ArrayList<String>();

	public EvalSummaryDetailAdapter(Context context, int headerLayoutId, int layoutId, ArrayList<Question> objects, ArrayList<Question> histQuestions) {
		super(context, layoutId, objects);
		this.items = objects;
		this.histitems = histQuestions;
		this.context = context;
		this.headerLayoutId = headerLayoutId;
		this.layoutId = layoutId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		try {
            Key k = rowKeys.get(position);
            if (k.isHeader) {
                v = inflater.inflate(headerLayoutId, parent, false);
                TextView t = (TextView) v.findViewById(R.id.txtTitle);
                t.setText(sectionTitles.get(k.id));
            }
            else {
                // Here k.id indexes items; for header rows it indexes sectionTitles.
                final Question i = items.get(k.id);
				final Question o = getHistItem(i.questionId);
                v = inflater.inflate(layoutId, parent, false);
                
                TextView title = (TextView) v.findViewById(R.id.txtQuestionName);
                title.setText(i.questionText);
                TextView txtDetails = (TextView) v.findViewById(R.id.txtResponse);
                String sDetails ="";
                // Response entries are joined with no separator, and the unit is appended only
                // when the result is non-empty: ["80"] with unit "kg" gives "80 kg", while an
                // empty answer leaves the layout's default text.
                if(i.response.size() > 0)
                {
                	for (int j = 0; j < i.response.size(); j++) {
                		sDetails +=i.response.get(j);
					}
                 }
				if(!sDetails.isEmpty())
				{
					sDetails = sDetails +" "+i.selectedUnitOfMeasure;
                	txtDetails.setText(sDetails);
                }
               
				// The history line is made visible only when a previous answer with the same
				// questionId exists.
				if (o != null) {
					TextView txtHisDetails = (TextView) v.findViewById(R.id.txtHisResponse);
					txtHisDetails.setVisibility(View.VISIBLE);
					String sDetailsHist ="";
					if(o.response.size() > 0)
	                {
						for (int j = 0; j < o.response.size(); j++) {
	                		sDetailsHist +=o.response.get(j);
						}
						
	                 }
					if(!sDetailsHist.isEmpty())
					{
						sDetailsHist = sDetailsHist +" "+ o.selectedUnitOfMeasure;
						txtHisDetails.setText(sDetailsHist);
                    }
				}
            }
            
		} catch (Exception e) {
		}

		// Any exception during binding is ignored, and whatever view was assigned so far is
		// returned.
		return v;
	}
	private Question getHistItem(int questionId)
	{
		
		if(histitems != null && histitems .size() > 0 )
		{
			// Returns the first question with a matching id; returns null when the list is null or
			// empty or has no match.
			for (Question question : histitems) {
				if(question.questionId == questionId)
					return question;
			}
		}
		return null;
	}

	@Override
	public Question getItem(int position) {
		// Header rows and out-of-range positions return null, so callers must check for it.
		if (position < 0 || position >= rowKeys.size())
			return null;

		Key k = rowKeys.get(position);
		if (k.isHeader)
			return null;
		else
			return items.get(k.id);
	}

	@Override
	public int getCount() {
		return rowKeys.size();
	}

	private void init() {
		String lastCategory = "";
		for (int i = 0; i < items.size(); i++) {
			Question q = items.get(i);

			String cat = q.categoryName;
			// Only consecutive questions are grouped: categories A, A, B, A give rows H(A), Q0,
			// Q1, H(B), Q2, H(A), Q3, so getCount returns 7.
			if (!lastCategory.equals(cat)) {
				//add new category
				sectionTitles.add(cat);
				rowKeys.add(new Key(sectionTitles.size() - 1, true));
				lastCategory = cat;
			}

			rowKeys.add(new Key(i, false));
		}

	}

	/**
	 * Row descriptor: id indexes sectionTitles when isHeader is true and items otherwise.
	 */
	private class Key {
		public int id;
		public boolean isHeader;

		public Key() {
		}

		public Key(int id, boolean isHeader) {
			this.id = id;
			this.isHeader = isHeader;
		}
	}

}
