/*
 * Fills a list with one row per Service, showing its name and an icon. The icon is looked up by
 * the drawable name "service_" followed by the service's ServiceID.
 */
package com.garrorex.garrorex.checkin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.Service;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;

import java.util.ArrayList;

public class CheckinServiceAdapter extends ArrayAdapter {

	Context context;
    private ArrayList<Service> services;
    private LayoutInflater inflater;
	
	public CheckinServiceAdapter(Context context, ArrayList<Service> items) {
        super(context,R.layout.checkin_service_listitem, items);
		this.context = context;

		// A null list becomes an empty one, so getCount returns 0; the superclass still receives
		// the original items argument.
		if (items == null) {
			services = new ArrayList<Service>();
		}else {
			services = items;
		}
		inflater = LayoutInflater.from(context);
    }
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused, and a new one is inflated only when none is given.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.checkin_service_listitem, null);
        }

        TextView textViewServiceName = (TextView) convertView
                .findViewById(R.id.textView_ServiceName);
        ImageView imageViewServiceIcon = (ImageView) convertView
                .findViewById(R.id.imageView_ServiceIcon);

        Service service = services.get(position);

        textViewServiceName.setText(service.ServiceName);

        //Set Service Icon
        String strServiceIcon = "service_" + service.ServiceID;
        // For ServiceID 7 this looks up drawable "service_7"; getIdentifier returns 0 when no
        // drawable of that name exists.
        int resServiceIcon = context.getResources().getIdentifier(
                strServiceIcon, "drawable", context.getPackageName());
        imageViewServiceIcon.setImageResource(resServiceIcon);

        //Accessibility
        Lib.SetNoclickAccessibility(convertView);

        return convertView;
    }

	@Override
    public int getCount() {
        // The count comes from services, which getView and getItem also index, rather than from
        // the superclass's list.
        return services.size();
    }

	@Override
    public Service getItem(int position) {
        return services.get(position);
    }

}
