/*
 * Supplies the grid of allowed tiles on the bottom-nav configuration screen, one cell per
 * HomepageItem in the list it is given. getView inflates a fresh cell each time, builds the item's
 * widget by reflection and lays a transparent overlay over it that starts a drag on long press.
 * The clip carries the item id as its first item and the grid position as its second, the form the
 * screen's drop handler expects for grid drags.
 */
package com.garrorex.garrorex.settings;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.App;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * Extends ArrayAdapter<String> but keeps its own item list; getCount and getView are overridden so
 * cells come only from items.
 */
public class ConfigureBottomNavAdapter extends ArrayAdapter<String> {
	private final Context context;
	/**
	 * Held by reference to the caller's list, so it is the same list the screen uses for lookups.
	 */
	private final ArrayList<HomepageLib.HomepageItem> items;
	private LayoutInflater inflater;


	public ConfigureBottomNavAdapter(Context context, int resourceId, ArrayList<HomepageLib.HomepageItem> items) {
		super(context, resourceId);

		this.context = context;
		this.items = items;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	@Override
	public int getCount(){
		return items.size();
	}

	@Override
	public View getView(final int position, View recycledView, ViewGroup parent) {

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View gridView;
		// recycledView is ignored, so every call inflates a new cell.
		gridView = inflater.inflate(R.layout.configure_bottomnav_grid_item, parent, false);



		FrameLayout layout = (FrameLayout) gridView.findViewById(R.id.frItem);
		layout.removeAllViews();


		final HomepageLib.HomepageItem item = items.get(position);
		// An item with no widget class gives an empty cell.
		if (item.widget != null) {
			HomepageTileWidgetBase widget = null;

			Constructor constructor = null;
			// Prefers the (Context, Style, HomePageParameter) constructor and falls back to
			// (Context, Style); any failure is logged and the cell stays empty.
			try {            constructor = item.widget.getConstructor(new Class[]{Context.class, HomepageTileWidgetBase.Style.class, HomePageParameter.class});        }        catch (Exception e) {        }
			try {    if (constructor != null) {         widget = (HomepageTileWidgetBase) constructor.newInstance(context, HomepageTileWidgetBase.Style.gridButton, item.homePageParameter);         }    else {             widget = (HomepageTileWidgetBase) item.widget.getConstructor(new Class[]{Context.class, HomepageTileWidgetBase.Style.class}).newInstance(context, HomepageTileWidgetBase.Style.gridButton);         }

			if (widget != null) {

				widget.forLayout = true;

				View.OnLongClickListener myLongClickListener = new View.OnLongClickListener() {
					public boolean onLongClick(View view) {
						// Second clip item: this cell's grid position.
						ClipData.Item item2 = new ClipData.Item(Integer.toString(position));

						// First clip item: the item id as text. A number never starts with "B", so
						// the drop handler treats it as a grid drag.
						ClipData dragData = ClipData.newPlainText("ID", Integer.toString(item.homePageParameter.itemParmId));

						dragData.addItem(item2);



						view.setBackgroundColor(Color.LTGRAY);
						view.setBackground(App.AppContext().getResources().getDrawable(R.drawable.drag_box));
						view.invalidate();
						try {
							Thread.currentThread().sleep(100);
						}catch (Exception e){}
						View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);
						view.startDrag(dragData,  // data to be dragged
								myShadow,  // drag shadow
								view,  // local data about the drag and drop operation
								0          // no needed flags
						);
						view.setBackground(App.AppContext().getResources().getDrawable(R.drawable.empty_box));
						view.invalidate();

						try {
							Thread.currentThread().sleep(100);
						}catch (Exception e){}



						return true;
					}
				};
				layout.addView(widget);

				// Added after the widget so it lies on top and receives the long press.
				LinearLayout linLay = new LinearLayout(context);
				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

				linLay.setLayoutParams(para);

				linLay.setOnLongClickListener(myLongClickListener);

				layout.addView(linLay);



			}
			} catch (Exception e) {        Log.d("krg", "instanciate widget: "+ e.getMessage());        }
		}
		return gridView;

	}

}
