/*
 * Reads a licensed amenity id from the launching intent and passes it to an inner fragment through
 * its arguments. The fragment reads the id back in onCreate. In onCreateView it inflates a gallery
 * page layout, clears its caption and shows the amenity's logo if the image cache holds one.
 */
package com.garrorex.garrorex.search.clubs;

import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.BaseActivity;
import com.garrorex.app.ImagesDBOpenHelper;
import com.garrorex.lafitnesslib.R;

/**
 * Shows a licensed club service, given by "licensedamenityid", with its logo from the image
 * cache.
 */
public class ClubDetailsServiceActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		// A missing extra gives id 0, which is passed on unchanged.
		int licensedAmenityId = getIntent().getIntExtra("licensedamenityid", 0);
		return ServiceFragment.newInstance(licensedAmenityId);
	}

	public static class ServiceFragment extends Fragment {
		private int licensedAmenityId;

		public static ServiceFragment newInstance(int licensedAmenityId) {
			Bundle args = new Bundle();
			args.putInt("licensedamenityid", licensedAmenityId);
			ServiceFragment fragment = new ServiceFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The id is taken from the arguments, so it survives the system recreating the
			// fragment.
			licensedAmenityId = getArguments().getInt("licensedamenityid");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.gallery_page_fragment, container, false);
			((TextView) v.findViewById(android.R.id.text1)).setText("");
			ImageView logo = (ImageView) v.findViewById(R.id.imageView1);
			// The image type is passed by ordinal, so the lookup depends on the order of
			// imageType's constants. When no bitmap comes back, the image view keeps what the
			// layout gives it.
			Bitmap bmp = ImagesDBOpenHelper.getInstance(getActivity())
					.GetImage(licensedAmenityId, ImagesDBOpenHelper.imageType.LicensedAmenityLogo.ordinal());
			if (bmp != null) {
				logo.setImageBitmap(bmp);
			}
			return v;
		}
	}
}
