/*
 * A "more" tile that opens a dialog listing child home-page items instead of starting an activity.
 * Clicks are ignored when the tile is for layout only or is the active button. In drawer style a
 * click first broadcasts the drawer close action and shows the dialog 300 ms later; in any other
 * style the dialog appears at once and nothing is broadcast. showChoices builds the dialog from
 * the tile's parameters: the section id, the item parent id, and a title made from the two text
 * lines.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;

public class HomepageTileChoiceWidget extends HomepageTileWidgetBase {
	private Context context;
	FragmentActivity activity;

	public HomepageTileChoiceWidget(Context context ) {
		super(context);
		init(context, null);
	}

	public HomepageTileChoiceWidget(Context context, Style style) {
		super(context,style);
		this.style = style;
		init(context, null);
	}

	public HomepageTileChoiceWidget(Context context, Style style, HomePageParameter homePageParameter) {
		super(context,style,homePageParameter);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		this.activity = (FragmentActivity) getContext();

		draw();
	}

	private void draw() {
		View inflatedView = draw(R.drawable.more);
		LinearLayout ll = (LinearLayout)inflatedView.findViewById(R.id.btnAction);
		ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				processOnClick();
			}
		});
	}

	private void processOnClick()
	{
		// Returning early here means neither flag lets a close broadcast through, unlike the
		// activity tiles, which broadcast before their active-button check.
		if (forLayout || isActiveButton){
			return;
		}

		// Only drawer style broadcasts the close action, so a click from the home page leaves
		// other listeners, such as an open choice dialog, untouched.
		if (style == HomepageTileWidgetBase.Style.drawer){
			Intent iClose = new Intent();
			iClose.setAction("com.garrorex.drawer.action.CLOSE");
			LocalBroadcastManager.getInstance(context).sendBroadcast(iClose);

			// delay so fragment drawer has time to close
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showChoices();
				}
			}, 300);
		}else{
			showChoices();
		}
	}

	private void showChoices()
	{
		// Opens the club database through the application context before the dialog is built; the
		// database is not closed here.
		ClubDBOpenHelper.getInstance(App.AppContext()).open();
		try {
			// The title joins textLine1 and textLine2 with no separator, so "More" and "Options"
			// give "MoreOptions". A null parameters throws here and falls into the catch.
			HomepageTileChoiceWidgetDialog homepageTileChoiceWidgetDialog = HomepageTileChoiceWidgetDialog.newInstance(parameters.sectionId, parameters.itemParmId, parameters.textLine1+ parameters.textLine2);
			// The context must be an AppCompatActivity to supply a support FragmentManager; any
			// other context throws, and the catch only logs it.
			AppCompatActivity activity = (AppCompatActivity) context;
			FragmentManager fm = activity.getSupportFragmentManager();
			homepageTileChoiceWidgetDialog.show(fm, "TileChoiceDialogFragment");

		}catch(Exception e){
			Log.d("HomepageTileChoiceWidget",e.getMessage());
		}
	}
}
