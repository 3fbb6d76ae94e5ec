/*
 * Lists the brand's social-media channels and opens the chosen one. A BuzzAdapter shows one of two
 * label arrays, depending on App.BrandId. A tap maps the row position to a URL string resource and
 * starts BuzzActivityList with that URL in the "buzzSelection" extra.
 */
package com.garrorex.garrorex.buzz;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.App;
import com.garrorex.lafitnesslib.R;

public class BuzzFragment2 extends Fragment {
	
	/**
	 * The order of each array must match the position cases in the click listener. Index n of the
	 * array shown is the row for case n.
	 */
	String[] smListLAF = {"Facebook", "Twitter", "YouTube", "Living Healthy Blog", "Web", "Instagram", "Google+", "Foursquare"};
	String[] smListCS = {"Facebook", "Twitter", "Web", "YouTube"};
	
	private ListView listView;
	private BuzzAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.buzz_fragment_list, container, false);

		listView = (ListView)v.findViewById(R.id.listView_socialMedia);
				
		// Brand 1 gets the eight-entry list and every other brand gets the four-entry list. The
		// click listener uses the same test to choose its switch.
		if (App.BrandId==1)
			adapter = new BuzzAdapter(getActivity(), R.layout.buzz_adapter, smListLAF);
		else
			adapter = new BuzzAdapter(getActivity(), R.layout.buzz_adapter, smListCS);
		
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Starts with the website URL so that url always holds a value, even when the
				// position matches no case. For example, brand 1 position 3 ("Living Healthy
				// Blog") becomes buzz_URL_Blog, while brand 2 position 2 ("Web") becomes
				// buzz_URL_WebSite.
				String url = getResources().getString(R.string.buzz_URL_WebSite);  //make website the default;
				if (App.BrandId==1)
				{
					switch (position)
					{
					case 0:  //facebook
						url = getResources().getString(R.string.buzz_URL_Facebook);
						break;
					case 1:  //twitter
						url = getResources().getString(R.string.buzz_URL_Twitter);
						break;
					case 2: //youtube
						url = getResources().getString(R.string.buzz_URL_YouTube);
						break;
					case 3: //living healthy blog
						url = getResources().getString(R.string.buzz_URL_Blog);
						break;
					case 4: //website
						url = getResources().getString(R.string.buzz_URL_WebSite);
						break;
					case 5: //instagram
						url = getResources().getString(R.string.buzz_URL_Instagram);
						break;
					case 6: //google plus
						url = getResources().getString(R.string.buzz_URL_Google);
						break;
					case 7: //foursquare
						url = getResources().getString(R.string.buzz_URL_FourSquare);
						break;
					}
				}
				else
				{
					switch (position)
					{
					case 0:  //facebook
						url = getResources().getString(R.string.buzz_URL_Facebook);
						break;
					case 1:  //twitter
						url = getResources().getString(R.string.buzz_URL_Twitter);
						break;
					case 2: //web site
						url = getResources().getString(R.string.buzz_URL_WebSite);
						break;
					case 3: //youtube
						url = getResources().getString(R.string.buzz_URL_YouTube);
						break;
					}
				}
				// The extra key must be "buzzSelection", because BuzzActivityList reads the URL
				// back under that key.
				Intent intent = new Intent(getActivity(), BuzzActivityList.class);
				intent.putExtra("buzzSelection", url);
				startActivity(intent);
			}
		});
		return v;
	}

}
