/*
 * A fragment that hosts a G2LocationChooser, fetches the room layout and items for a class
 * schedule id and start time on a background task, and turns chooser taps into selection changes
 * and callbacks. show adds the fragment, with a back-stack entry, to the activity content root, to
 * the app's content frame or to a given container; hide removes it. On every resume GetRoomData
 * fetches the data, and showLocation rebuilds the chooser: walls at once, items after the next
 * layout. selectedLocation and selectedItem track the choice; OnSelect fires on taps on available
 * items, OnSave on the save button once something is chosen, and OnCancel on back or close.
 */
package com.g2.lib;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Lib;
import com.garrorex.api.SpotBookingItem;
import com.garrorex.api.SpotBookingRoomData;
import com.garrorex.garrorex.R;

import java.util.ArrayList;

public class G2LocationChooserFragment  extends Fragment {
    G2LocationChooserFragment fragment;
    Context context;
    FragmentActivity activity;
    G2LocationChooser chooser;

    LinearLayout ll;
    TextView txtHeader;

    /**
     * When true, taps toggle each item on its own instead of moving a single selection.
     */
    boolean multiSelect=false;
    /**
     * Zero means nothing is selected; the save handler checks for a value above zero.
     */
    int selectedLocation=0;
    public G2LocationChooser.LocationItem selectedItem=null;
    int classScheduleId=0;
    long classStartTime=0;

    View viewContainer;
    int rootId;
    boolean fullScreen=false;
    String title="Pick a Location";
    Animation animPop;

    OnCancel mOnCancelListener = null;
    OnSave mOnSaveListener = null;
    OnSelect mOnSelectListener = null;

    public interface OnCancel {
        public void onCancel();
    }
    public interface OnSave {
        public void onSave(int locationId, String locationText);
    }
    public interface OnSelect {
        public void onSelect(int locationId, String locationText);
    }

    public void setOnSave(OnSave onSave) {
        mOnSaveListener = onSave;
    }
    public void setOnSelect(OnSelect onSelect) {
        mOnSelectListener = onSelect;
    }
    public void setOnCancel(OnCancel onCancel) {
        mOnCancelListener = onCancel;
    }

    /**
     * The self-reference lets show and hide add and remove this instance. The class schedule id and
     * start time are kept in arguments too, so an instance the system recreates fetches the same
     * room.
     */
    public static G2LocationChooserFragment newInstance() {
        G2LocationChooserFragment fragment = new G2LocationChooserFragment();
        fragment.fragment = fragment;
        return fragment;
    }
    public static G2LocationChooserFragment newInstance(int classScheduleId, long classStartTime) {
        G2LocationChooserFragment fragment = new G2LocationChooserFragment();
        fragment.classScheduleId = classScheduleId;
        fragment.classStartTime = classStartTime;
        Bundle args = new Bundle();
        args.putInt("classScheduleId", classScheduleId);
        args.putLong("classStartTime", classStartTime);
        fragment.setArguments(args);
        fragment.fragment = fragment;
        return fragment;
    }


    /**
     * Reads the schedule id and start time back from arguments, so a recreated instance fetches
     * the same room.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = getActivity();
        fragment = this;
        if (getArguments() != null) {
            classScheduleId = getArguments().getInt("classScheduleId");
            classStartTime = getArguments().getLong("classStartTime");
        }

        animPop = AnimationUtils.loadAnimation(this.context, R.anim.pop);

        // The callback is enabled and bound to this fragment's lifecycle, so while the fragment is
        // at least started it consumes back presses; with no cancel listener set, back does
        // nothing.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // Handle the back button event
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancel();
                }
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

    }

    /**
     * title and fullScreen must be set here, before the commit creates the view, because
     * onCreateView reads title. commit only schedules the transaction, so true means it was
     * queued, not shown.
     */
    public boolean show(FragmentActivity activity, boolean fullScreen, String title)
    {
        this.fullScreen = fullScreen;
        this.title = title;
        this.activity = activity;

        try {
            if (fullScreen) {
                rootId = android.R.id.content;  //gets the ROOT view / ID of the android layout
            } else {
                rootId = R.id.content_frame;    // gets the ROOT view / ID of our layout
            }

            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .add(rootId, fragment)
                    .addToBackStack(null)
                    .commit();
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    /**
     * Same as the other show but into a caller-given container; fullScreen keeps its previous
     * value.
     */
    public boolean show(FragmentActivity activity, String title, int rootId)
    {
        this.title = title;
        this.activity = activity;
        this.rootId = rootId;
        try {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .add(rootId, fragment)
                    .addToBackStack(null)
                    .commit();
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    /**
     * activity is set only by show, so calling this before show fails inside the try and returns
     * false.
     */
    public boolean hide() {
        try{
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commit();
        } catch (Exception ex) {
            return false;
        }
        return true;
    }


    /**
     * Called when the fragment view is first created
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.g2_location_chooser_fragment, container,false);

        TextView tvTitle = v.findViewById(R.id.txtTitle);
        tvTitle.setText(title);

        chooser = v.findViewById(R.id.pinch_image_view);
        chooser.setOrentation(G2LocationChooser.Orentation.Landscape);
        chooser.setOnLocationSelected(new G2LocationChooser.OnLocationSelected() {
            @Override
            public void onLocationSelected(View v){
                // The chooser only reports views taken from its own item list, so the cast holds.
                G2LocationChooserItem c = (G2LocationChooserItem) v;
                Log.d("krg", "OnSelectedClick event in main. Selected location: "+c.getValue());
                // Available item: tapping the current choice in single-select mode changes nothing
                // but still fires OnSelect; tapping another item animates it and moves the
                // selection. Unavailable but selectable items show a 500 ms "Not available"
                // snackbar; items that are neither are ignored.
                if (c.isAvailable()) {
                    if (selectedLocation == c.getValue()){
                        if (multiSelect){
                            v.startAnimation(animPop);
                            chooser.setSelected(c.getValue(),!c.getSelected());
                            selectedLocation=c.getValue();
                            selectedItem=c.parms;
                        }
                    } else {
                        v.startAnimation(animPop);
                        if (multiSelect){
                            chooser.setSelected(c.getValue(),!c.getSelected());
                        } else {
                            chooser.setNewSelectedLocation(selectedLocation, c.getValue());
                            selectedLocation=c.getValue();
                            selectedItem=c.parms;
                        }
                    }
                    if (mOnSelectListener != null) {
                        // Reports selectedItem, which the multi-select branch above does not
                        // update.
                        mOnSelectListener.onSelect(selectedItem.id,selectedItem.text);
                    }
                } else if (c.isSelectable()) {
                    Snackbar sb = Snackbar.make(getActivity().findViewById(android.R.id.content), "Not available", 500);
                    sb.show();
                }
            }
        });

        Button b = v.findViewById(R.id.btnCancel);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancel();
                }
            }
        });

        b = v.findViewById(R.id.btnSave);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedItem is set wherever selectedLocation is, so a positive id means there
                // is an item to report.
                if (selectedLocation> 0) {
                    if (mOnSaveListener != null) {
                        mOnSaveListener.onSave(selectedItem.id,selectedItem.text);
                    }
                }
            }
        });

        // Save and cancel buttons are hidden; the close text is the visible way to cancel.
        b.setVisibility(View.GONE);
        Button btnCancel = v.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.GONE);

        TextView txt = v.findViewById(R.id.btnDialogClose);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancel();
                }
            }
        });

        txtHeader=v.findViewById(R.id.txtHeader);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to the fragment fetches again; showLocation then
        // replaces the walls and items already drawn.
        new GetRoomData().execute();
    }

    /**
     * Any failure or exception is turned into a fresh ApiCallResults, so onPostExecute always gets
     * a result and only draws when Success is set.
     */
    private class GetRoomData extends G2AsyncTask<Void, ApiCallResults> {
        private boolean success;

        @Override
        protected ApiCallResults doInBackground(Void... voids) {

            try {
                Lib lib = new Lib();
                ApiCallResults earl = lib.GetSpotBookingRoomData(classScheduleId,classStartTime);
                if (earl.Success){
                    return earl;
                }
                return new ApiCallResults();

            } catch (Exception ex) {
                return new ApiCallResults();
            }
        }

        @Override
        protected void onPostExecute(ApiCallResults result) {
            if (result.Success) {
                SpotBookingRoomData data = (SpotBookingRoomData)result.Data;
                showLocation(data);
            }
        }
    }

    /**
     * Colours get a "#" prefix so Color.parseColor can read them. If several items come back
     * selected, the last one becomes the current selection.
     */
    private void showLocation(SpotBookingRoomData data) {
        G2LocationChooser.LocationRoom r = new G2LocationChooser.LocationRoom();
        r.roomId = data.RoomLayout.RoomId;
        r.name = data.RoomLayout.RoomName;
        r.height =data.RoomLayout.RoomHeight;
        r.width =data.RoomLayout.RoomWidth;
        r.topMargin =data.RoomLayout.TopMargin;
        r.leftMargin =data.RoomLayout.LeftMargin;
        r.bottomMargin =data.RoomLayout.BottomMargin;
        r.rightMargin =data.RoomLayout.RightMargin;
        r.borderWidth =data.RoomLayout.BorderWidth;
        r.borderColor = "#"+data.RoomLayout.BorderColor;
        r.selectedColor = "#" +data.RoomLayout.SelectedColor;
        r.availableColor = "#" +data.RoomLayout.AvailableColor;
        r.unavailableColor = "#" +data.RoomLayout.UnavailableColor;
        r.nonselectableColor = "#" +data.RoomLayout.NonselectableColor;

        ArrayList <G2LocationChooser.LocationItem> items = new ArrayList<G2LocationChooser.LocationItem>();
        for(int i =0;i< data.Items.length;i++)
        {
            SpotBookingItem item = data.Items[i];
            G2LocationChooser.LocationItem l = new G2LocationChooser.LocationItem();
            l.id = item.Id;
            l.height = item.Height;
            l.width = item.Width;
            l.text = item.Text;
            l.x = item.X;
            l.y = item.Y;
            l.imageId = item.ImageId;
            l.imageName = item.ImageName;
            l.selected = item.Selected;
            l.available = item.Available;
            l.selectable = item.Selectable;
            Log.d("PickSpot","Show: "+l.text+", Selected:"+l.selected+", Available: "+l.available+", Selectable: "+l.selectable);
            items.add(l);
            if (l.selected){
                selectedLocation=l.id;
                selectedItem=l;
            }
        }

        // Removes the old walls and items; controls is cleared too so selection lookups no longer
        // reach detached views.
        chooser.removeAllViews();
        chooser.controls.clear();
        chooser.setWalls(r);
        // wait for the room image to be laid out before placing the items
        chooser.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                chooser.removeOnLayoutChangeListener(this);
                chooser.setLocations(items);
            }
        });

    }

}
