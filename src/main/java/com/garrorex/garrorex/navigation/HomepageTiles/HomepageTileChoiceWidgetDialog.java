/*
 * A dialog fragment that lists home-page items for one section and parent, and dismisses itself
 * when the drawer close action is broadcast. The int-based factory packs the section, parent and
 * title into the fragment's arguments. onCreateDialog reads them, loads the items from
 * HomepageLib, registers the close receiver, inflates the layout with its title, list and cancel
 * button, and wraps it in an AlertDialog. onResume and onPause register and remove the receiver,
 * so it listens only while the fragment is resumed. Tiles that send the close action therefore
 * dismiss this dialog as well.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.DrawerAdapter;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageLib;

import java.util.ArrayList;

public class HomepageTileChoiceWidgetDialog extends DialogFragment {
	private ArrayList<HomePageParameter> homePageParameters;
	Context context;
	private String title;
	/**
	 * Created in onCreateDialog, which runs before onResume, so onResume and onPause find this
	 * field and context already set.
	 */
	private BroadcastReceiver msgReceiver;

	public static HomepageTileChoiceWidgetDialog newInstance(ArrayList<HomePageParameter> homePageParameters, String title) {
		Bundle args = new Bundle();
		args.putSerializable("parameters", homePageParameters);
		args.putString("title", title);

		HomepageTileChoiceWidgetDialog fragment = new HomepageTileChoiceWidgetDialog();
		fragment.setArguments(args);
		return fragment;
	}

	public static HomepageTileChoiceWidgetDialog newInstance(int sectionId, int parent, String title) {
		Bundle args = new Bundle();
		// These keys must match the reads in onCreateDialog: "section", "parent" and "title".
		args.putInt("section", sectionId );
		args.putInt("parent", parent);
		args.putString("title", title);

		HomepageTileChoiceWidgetDialog fragment = new HomepageTileChoiceWidgetDialog();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onCreateDialog may already have registered the receiver, so drop that registration first.
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
		manager.unregisterReceiver(msgReceiver);
		manager.registerReceiver(msgReceiver, new IntentFilter("com.garrorex.drawer.action.CLOSE"));
	}

	@Override
	public void onPause() {
		// Removed before super.onPause, so a paused dialog gets no close broadcasts; onResume
		// registers it again.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(msgReceiver);
		super.onPause();
	}

	public class msgBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action;

			try {
				action = intent.getAction();
				// A null action throws on equals and is dropped by the empty catch; the filter
				// admits only the close action anyway.
				if(action.equals("com.garrorex.drawer.action.CLOSE")) {
					dismiss();
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		new ArrayList<>();

		// A missing key reads as 0, because Bundle.getInt defaults to 0.
		int parent = getArguments().getInt("parent");
		int sectionId = getArguments().getInt("section");

		HomepageLib homepageLib = new HomepageLib();
		ArrayList<HomepageLib.HomepageItem> homepageItems = homepageLib.getList(sectionId,parent);

		title = getArguments().getString("title");
		// Captured here so onResume and onPause use the same LocalBroadcastManager instance that
		// this registration uses.
		context = getContext();

		msgReceiver = new HomepageTileChoiceWidgetDialog.msgBroadcastReceiver();
		// Registered here so the dialog can be closed by a broadcast even before onResume runs.
		LocalBroadcastManager.getInstance(context).registerReceiver((msgReceiver), new IntentFilter("com.garrorex.drawer.action.CLOSE"));

		LayoutInflater inflater = getActivity().getLayoutInflater();

		AlertDialog.Builder builder = null;

		// Inflated with a null root because AlertDialog.Builder.setView supplies the parent.
		View view = inflater.inflate(R.layout.homepage_tile_choice_dialog, null);

		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
 		ListView homePageTilesList = (ListView) view.findViewById(R.id.drawer_list);

		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		tvTitle.setText(title);

		// load and set the adapter for the list view
		DrawerAdapter adapter = new DrawerAdapter(context, homepageItems);
		homePageTilesList.setAdapter(adapter);

		// build and return the dialog
		builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);

		return builder.create();
	}
}
