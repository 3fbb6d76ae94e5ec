/*
 * Shows a room layout image on which locations can be picked. A tap keeps a single selected
 * location, or toggles each tapped location when multiSelect is on. onCreateView sets the template
 * and the tap listener. onResume then, after a short delay on the main thread, supplies six fixed
 * locations, one preselected and one unavailable. selectedLocation tracks the single-select choice
 * and is set to match the preselected item, so that the first tap on another location clears it.
 */
package com.garrorex.garrorex.clubstudio;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.uicontrols.LocationChooser;
import com.garrorex.garrorex.uicontrols.LocationChooserItem;

import java.util.ArrayList;

public class BookLocationFragment extends Fragment {
	BaseActivity base;
	Context context;
	LocationChooser chooser;
	boolean multiSelect = false;
	Animation animPop;
	
	/**
	 * Id of the current single selection. It stays 0 until the location list is supplied, then
	 * becomes 2 to match the preselected item.
	 */
	int selectedLocation = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		base = (BaseActivity) getActivity();
		this.context = this.getActivity();
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.clubstudio_booklocation_fragment, container, false);
		
		animPop = AnimationUtils.loadAnimation(context, R.anim.pop);
		
		chooser = (LocationChooser) view.findViewById(R.id.pinch_image_view);
		chooser.setTemplate(R.drawable.clubstudio_roomlayout_1, 50, 100);
		chooser.setOnLocationSelected(new LocationChooser.OnLocationSelected() {
			
			@Override
			public void onLocationSelected(View view) {
				LocationChooserItem item = (LocationChooserItem)view;
				
				Log.d("krg","OnSelectedClick event in main. Selected location: "+String.valueOf(item.getValue()));
				
				//in multi-select mode a click toggles the item's selection
				if (item.getAvailable())
				{
					// In single-select mode, tapping the location that is already selected does
					// nothing. In multi-select mode it toggles like any other location.
					if (selectedLocation == item.getValue())
					{
						if (multiSelect)
						{
							view.startAnimation(animPop);
							chooser.setSelected(item.getValue(), !item.getSelected());
						}
					} else
					{
						view.startAnimation(animPop);
						if (multiSelect) {
							chooser.setSelected(item.getValue(), !item.getSelected());
						}
						else
						{
							// Both the old and the new id are passed, so the chooser can clear the
							// old selection; the stored id is updated afterwards.
							chooser.setNewSelectedLocation(selectedLocation, item.getValue());	
							selectedLocation = item.getValue();
						}
						
					}
				}
			}
		});
		
		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		
		// Posting to the main looper with a 30 ms delay runs the list setup after onResume has
		// returned, on the UI thread.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
	        @Override
	        public void run() {
	        	// The items sit in two columns (x 10 and 30) and three rows (y 10, 40, 80) and
	        	// share the same colors and image. They differ only in id, position, availability
	        	// and selection.
	        	ArrayList<LocationChooser.LocationItems> list = new ArrayList<LocationChooser.LocationItems>();
	    		LocationChooser.LocationItems item = new LocationChooser.LocationItems();
	    		item.id = 1;
	    		item.x = 10;
	    		item.y = 10;
	    		item.size = 30;
	    		item.available = true;
	    		item.selected = false;
	    		item.availableColor = "#12e274";
	    		item.selectedColor = "#121ce2";
	    		item.unavailableColor = "#bdbdc7";
	    		item.imageId = R.drawable.clubstudio_cycle;
	    		list.add(item);
	    		
	    		item = new LocationChooser.LocationItems();
	    		item.id = 2;
	    		item.x = 30;
	    		item.y = 10;
	    		item.size = 30;
	    		item.available = true;
	    		item.selected = true;
	    		item.availableColor = "#12e274";
	    		item.selectedColor = "#121ce2";
	    		item.unavailableColor = "#bdbdc7";
	    		item.imageId = R.drawable.clubstudio_cycle;
	    		list.add(item);
	    		// Set to the id of the item marked selected above, so the listener's comparison
	    		// matches what the chooser shows.
	    		selectedLocation = 2;
	    		
	    		item = new LocationChooser.LocationItems();
	    		item.id = 3;
	    		item.x = 10;
	    		item.y = 40;
	    		item.size = 30;
	    		item.available = true;
	    		item.selected = false;
	    		item.availableColor = "#12e274";
	    		item.selectedColor = "#121ce2";
	    		item.unavailableColor = "#bdbdc7";
	    		item.imageId = R.drawable.clubstudio_cycle;
	    		list.add(item);
	    		
	    		item = new LocationChooser.LocationItems();
	    		item.id = 4;
	    		item.x = 30;
	    		item.y = 40;
	    		item.size = 30;
	    		// This one is unavailable, so the listener ignores taps on it.
	    		item.available = false;
	    		item.selected = false;
	    		item.availableColor = "#12e274";
	    		item.selectedColor = "#121ce2";
	    		item.unavailableColor = "#bdbdc7";
	    		item.imageId = R.drawable.clubstudio_cycle;
	    		list.add(item);
	    		
	    		item = new LocationChooser.LocationItems();
	    		item.id = 5;
	    		item.x = 10;
	    		item.y = 80;
	    		item.size = 30;
	    		item.available = true;
	    		item.selected = false;
	    		item.availableColor = "#12e274";
	    		item.selectedColor = "#121ce2";
	    		item.unavailableColor = "#bdbdc7";
	    		item.imageId = R.drawable.clubstudio_cycle;
	    		list.add(item);
	    		
	    		// setLocations runs twice: here with five items, and again below after the sixth
	    		// item is added to the same list.
	    		chooser.setLocations(list);
	    		item = new LocationChooser.LocationItems();
	    		item.id = 6;
	    		item.x = 30;
	    		item.y = 80;
	    		item.size = 30;
	    		item.available = true;
	    		item.selected = false;
	    		item.availableColor = "#12e274";
	    		item.selectedColor = "#121ce2";
	    		item.unavailableColor = "#bdbdc7";
	    		item.imageId = R.drawable.clubstudio_cycle;
	    		list.add(item);
	    		
	    		chooser.setLocations(list);
	        }
	    }, 30);
	}
}
