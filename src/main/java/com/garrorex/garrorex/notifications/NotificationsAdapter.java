/*
 * Binds Notification records to rows of the notifications_list_row layout, showing the title,
 * summary and an icon decoded from stored bytes. The adapter holds the same list it passes to
 * ArrayAdapter, so get and Remove work on the list being displayed, and Remove redraws the view
 * after a change.
 */
package com.garrorex.garrorex.notifications;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.Notification;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class NotificationsAdapter extends ArrayAdapter<Notification> {

	private Context context;
	private ArrayList<Notification> data;

	public NotificationsAdapter(Context context, ArrayList<Notification> data) {
		super(context, R.layout.notifications_list_row, data);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		// Reuses convertView when one is supplied and inflates a new row only otherwise.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.notifications_list_row, parent, false);

		}

		TextView tvTitle = (TextView)v.findViewById(R.id.txtTitle);
		tvTitle.setText(data.get(position).Title);
		
		TextView tvMsg = (TextView)v.findViewById(R.id.txtMsg);
		tvMsg.setText(data.get(position).Summary);
		
		ImageView iv = (ImageView)v.findViewById(R.id.imageView1);
		if(data.get(position).Icon != null){
			int len = data.get(position).Icon.length;
			// Null and zero-length icon bytes both fall back to the low-priority drawable.
			if(len > 0){
				Bitmap bitmap = BitmapFactory.decodeByteArray(data.get(position).Icon, 0, len);
				iv.setImageBitmap(bitmap);
			}else{
				iv.setImageResource(R.drawable.notification_priority_low);
			}
		}else{
			iv.setImageResource(R.drawable.notification_priority_low);
		}

		return v;

	}

	/**
	 * For an out-of-range index it returns a new, empty Notification instead of null, so callers
	 * can read _id without a null check. For example, idx 5 in a 3-item list returns that blank
	 * object.
	 */
	public Notification get(int idx) {
		Notification val = new Notification();
		if (idx >= 0 && idx<data.size()) {
			val = data.get(idx);
		}

		return val;
	}
	
	public void Remove(long id){
		for(int idx=0;idx<data.size();idx++){
			if(data.get(idx)._id == id){
				data.remove(idx);
				notifyDataSetChanged();
				// Stops at the first matching id, so only one row is removed even if ids repeat.
				break;
			}
		}
	}

}
