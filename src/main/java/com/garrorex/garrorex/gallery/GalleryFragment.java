/*
 * Fills a ViewPager with one GalleryPageFragment per image. onCreate reads the caption and image
 * arrays once. The adapter then pairs them by position when each page is built.
 */
package com.garrorex.garrorex.gallery;

import android.content.res.TypedArray;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrorex.lafitnesslib.R;

/**
 * Pages through the gallery images, one GalleryPageFragment per image. Captions and images come
 * from the gallery_messages and gallery_images array resources, matched by index.
 */
public class GalleryFragment extends Fragment {
	private String[] messages;
	private int[] imageIds;
	private ViewPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messages = getResources().getStringArray(R.array.gallery_messages);
		TypedArray images = getResources().obtainTypedArray(R.array.gallery_images);
		// The page count follows the image array, not the caption array.
		imageIds = new int[images.length()];
		for (int i = 0; i < imageIds.length; i++) {
			// An entry that is not a resource gives 0.
			imageIds[i] = images.getResourceId(i, 0);
		}
		// The TypedArray must be recycled once the ids are copied out.
		images.recycle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_fragment_viewpager, container, false);
		viewPager = (ViewPager) v.findViewById(R.id.viewPager_Search);
		// The child fragment manager makes the pages belong to this fragment rather than to the
		// activity.
		viewPager.setAdapter(new GalleryPagerAdapter(getChildFragmentManager()));
		return v;
	}

	private class GalleryPagerAdapter extends FragmentStatePagerAdapter {

		public GalleryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// When there are fewer captions than images, the extra pages get an empty caption
			// instead of an out-of-bounds error.
			String msg = position < messages.length ? messages[position] : "";
			return GalleryPageFragment.create(msg, imageIds[position]);
		}

		@Override
		public int getCount() {
			return imageIds.length;
		}
	}
}
