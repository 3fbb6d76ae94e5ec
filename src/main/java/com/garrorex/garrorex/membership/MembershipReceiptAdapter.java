/*
 * Lists receipt summaries as rows showing each subject and formatted create date. The same list is
 * handed to ArrayAdapter and kept in summary, so getReceipt and getView read the same items the
 * adapter counts.
 */
package com.garrorex.garrorex.membership;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.api.ReceiptSummary;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;

import java.util.List;

public class MembershipReceiptAdapter extends ArrayAdapter<ReceiptSummary>
{
	private Context context;
	private List<ReceiptSummary> summary;
	
	public MembershipReceiptAdapter(Context context, List<ReceiptSummary> summary)
	{
		// Resource id 0 is passed because getView inflates membership_fragment_listdetail itself
		// rather than using a default row.
		super(context, 0, summary);
		this.context = context;
		this.summary = summary;
	}

	public ReceiptSummary getReceipt(int position)
	{
		return summary.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is not reused.
		View rowView = inflater.inflate(R.layout.membership_fragment_listdetail, parent, false);

		TextView title = (TextView) rowView.findViewById(R.id.textView_MembershipReceipts_Title);
		TextView date = (TextView) rowView.findViewById(R.id.textView_MembershipReceipts_Date);
						
		title.setText(summary.get(position).Subject);
		// CreateDate goes through Lib.FormatDateString before display.
		date.setText(Lib.FormatDateString(summary.get(position).CreateDate));
		
		return rowView;
	}
	
    @Override  
    public void notifyDataSetChanged()
    {
    	super.notifyDataSetChanged();
	}
}
