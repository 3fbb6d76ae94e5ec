/*
 * Shows the user's saved favorites in a swipeable pager of list fragments, with action bar tabs
 * kept in step with the pager. Each list fragment loads a serialized favorites object from
 * storage, passes it through the club database helper for clubs and classes, and hands the
 * resulting list to an adapter that supports drag reordering. An options menu switches a fragment
 * between browsing and editing. While browsing, a tap opens a detail screen and a long press
 * offers removal; while editing, the new order can be saved to storage or discarded by reloading
 * it. Removal stores the chosen ids in static fields of the activity before the confirmation
 * dialog shows, and the dialog's Yes handler reads them back.
 */
package com.garrorex.garrorex.favorites;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.App;
import com.BaseNonFragmentActivity;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.FavoriteClass;
import com.garrorex.app.FavoriteClasses;
import com.garrorex.app.FavoriteClub;
import com.garrorex.app.FavoriteClubs;
import com.garrorex.app.FavoriteInstructor;
import com.garrorex.app.FavoriteInstructors;
import com.garrorex.garrorex.instructor.InstructorDetailActivity;
import com.garrorex.garrorex.search.classes.ClassDetailActivity;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.SortableListView;
import com.garrorex.lib.Util;

/**
 * Hosts the pager and tabs; all page content comes from the nested fragments created by the pager
 * adapter.
 */
public class FavoritesActivity extends BaseNonFragmentActivity {
	/**
	 * Assigned only inside the tab setup block of SetupPage; the adapter assignment at the end of
	 * that method relies on it having been set there.
	 */
	private ViewPager viewPager;
	private SectionsPagerAdapter sectionsAdapter;
	/**
	 * Static so a confirmation dialog's Yes handler, which runs later, can read the id chosen when
	 * the dialog opened. The club and class fragments both write this one field, so it holds
	 * whichever removal dialog was opened last.
	 */
	static String selectedClub;
	static String selectedClass;
	/**
	 * Written by the instructor fragment's removal path and read back in that dialog's Yes
	 * handler.
	 */
	static String selectedInstructor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites_activity);
		// Must run after setContentView, because SetupPage looks up the pager view in the inflated
		// layout.
		SetupPage();
	}
	
	/**
	 * Builds the tab and pager wiring and then attaches a fresh adapter to the pager.
	 */
	private void SetupPage()	{
		final ActionBar actionBar = getSupportActionBar();
		
		// Clearing the tabs first means the count check below sees zero. The tabs, listeners and
		// pager lookup are then set up on each call without adding duplicate tabs.
		getSupportActionBar().removeAllTabs();
		
		if (actionBar.getTabCount() == 0) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			viewPager = (ViewPager) findViewById(R.id.pagerFavorites);
			// When the user swipes, the new page is reported to the action bar so the highlighted
			// tab follows the page, and an analytics event and screen name are logged for that
			// page.
			viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) 
				{
					// Together with onTabSelected this links the two ways of navigating: a page
					// change selects the matching tab, and a tab selection sets the pager item.
					getSupportActionBar().setSelectedNavigationItem(position);
					switch (position) {
					case 0:
						App.TrackEvent(
								FavoritesActivity.this.getResources().getString(
										R.string.event_cat_favorites),
										"Fav_Clubs",
										"");

						App.TrackScreen(getClass().getName() + ".clubs");
						
						break;						 
					case 1:
						App.TrackEvent(
								FavoritesActivity.this.getResources().getString(
										R.string.event_cat_favorites),
										"Fav_Classes",
										"");
						App.TrackScreen(getClass().getName() + ".Classes");
						
						break;	
						
					case 2:
						App.TrackEvent(
								FavoritesActivity.this.getResources().getString(
										R.string.event_cat_favorites),
										"Fav_Instructor",
										"");
						App.TrackScreen(getClass().getName() + ".Instructors");
						break;
					default:
						break;
					}
				}
			});
			
			// Only onTabSelected acts. The unselected and reselected callbacks are empty, so
			// tapping the tab that is already current does nothing.
			ActionBar.TabListener tabListener = new ActionBar.TabListener() {
				
				@Override
				public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
				}
				
				@Override
				public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
					viewPager.setCurrentItem(tab.getPosition());
				}
				
				@Override
				public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
				}
			};	
			
			// Tab order must match pager positions: "Clubs" is position 0 and "Classes" is
			// position 1, which getItem maps to the club and class fragments.
			actionBar.addTab(actionBar.newTab()
					.setText("Clubs").setTabListener(tabListener));

			actionBar.addTab(actionBar.newTab()
					.setText("Classes").setTabListener(tabListener));	
			
			App.TrackScreen(getClass().getName(), " - Clubs View");
		}
		
		// A new adapter is built on every call and given the activity's support fragment manager,
		// which owns the page fragments.
		sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		
		viewPager.setAdapter(sectionsAdapter);
	}

	/**
	 * Supplies the pager's page fragments by position. As a state pager adapter, it destroys pages
	 * that move out of range after saving their state, and recreates them through getItem when
	 * they are needed again.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The plain Fragment is the fallback for any position other than 0 or 1; with getCount
			// returning 2, the pager only asks for positions 0 and 1.
			Fragment fragment = new Fragment();
			switch (position) {
			case 0:
				fragment = new ClubFavoritesFragment();
				break;
			case 1:
				fragment = new ClassFavoritesFragment();
				break;
				
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Two pages, matching the two tabs added in SetupPage.
			return 2;
		}
	}

	/**
	 * Lists favorite clubs. The class is static so the framework can recreate it without an
	 * enclosing activity instance.
	 */
	public static class ClubFavoritesFragment extends Fragment{
		/**
		 * Assigned only on the branch of onCreateView that found stored favorites;
		 * onOptionsItemSelected checks it before any menu action.
		 */
		private SortableListView _listView;
		/**
		 * Kept from onCreateOptionsMenu so the edit, save and cancel handlers can switch item
		 * visibility.
		 */
		private Menu _menu;
		
		/**
		 * Created once. Because the fragment is retained, the same adapter and its current list
		 * are reattached to each new view after a configuration change.
		 */
		private FavoritesClubsListAdapter _txtAdapter;
		
		/**
		 * True from the edit action until save or cancel. While true, taps and long presses on
		 * rows are ignored, and the menu shows save and cancel instead of edit.
		 */
		boolean _editing = false;
		
		/**
		 * Static, so every instance of this fragment shares it; it is replaced on each
		 * onCreateView.
		 */
		private static FavoriteClubs clubFavorites;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without this call the framework never calls onCreateOptionsMenu for this fragment,
			// so the reorder items would not appear.
			setHasOptionsMenu(true);
			
			// keep the list across configuration changes
			setRetainInstance(true);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, 
	            ViewGroup container, Bundle savedInstancestate) {
			// Inflated with attachToRoot false because the framework attaches the returned view
			// itself.
			View v = inflater.inflate(R.layout.favorites_list_club, container, false);
						
			// Any exception from loading, the database or the view setup is caught below and
			// ignored, and the inflated view is returned as it stands, possibly with no adapter.
			try
			{
					Context context= App.AppContext();
					
					Util _util=new Util();
					// Reads the object stored under "FavoriteClubs", the same key the save action
					// writes, so a saved order is what the next load starts from.
					clubFavorites=(FavoriteClubs) _util.LoadObject(context,"FavoriteClubs");
					
					// Nothing stored means no favorites yet: an empty holder is created, and the
					// view is returned with no adapter or listeners on the list.
					if(clubFavorites == null )
					{
						  
						clubFavorites = new FavoriteClubs();				
					
					}
					else
					{
						// The stored object goes through the helper's getFavoriteClubs, and the
						// object it returns supplies the rows. The helper is initialized with the
						// app files directory, opened for the read and closed right after.
						ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
						clubDBOpenHelper.initializeDatabase(context.getFilesDir().getPath());
						clubDBOpenHelper.open();
						clubFavorites=clubDBOpenHelper.getFavoriteClubs(clubFavorites);
						clubDBOpenHelper.close();
						
						_listView 			= (SortableListView)v.findViewById(R.id.listViewClubFavorites);
						// Reuses the retained adapter when one exists, so the list passed here is
						// used only on the first view creation.
						if(_txtAdapter == null) {
							_txtAdapter = new FavoritesClubsListAdapter(getActivity().getApplicationContext(),R.layout.favorites_row_club, clubFavorites.list());	
						}						_listView.setAdapter(_txtAdapter);
						
						// Re-enters drag mode on the new list view when a configuration change
						// happened mid-edit, because _editing survives with the retained fragment.
						if(_editing) {
							_listView.StartEdit();
						}
						
						// A long press on a row asks to remove that club. Returning true consumes
						// the press, so the row's click does not also fire.
						_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(final AdapterView<?> parent,
															final View view, 
															final int idx, 
															final long id)
							{
								
								
								if(! _editing)
								 {
									App.TrackEvent(getResources().getString(R.string.event_cat_favorites), "Fav_Edit", "");
									// Reads the club at the pressed index from the adapter
									// attached to the pressed list.
									FavoriteClub selectedClub = ((FavoritesClubsListAdapter)parent.getAdapter()).get(idx);
										
									removeClub(selectedClub);
									return true;
								}
								// While reordering, returning false leaves the long press unconsumed.
								return false;
							}
		
						});
						
						// A tap opens the club's detail screen by id; taps are ignored while
						// editing.
						_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
															View view, 
															int idx, 
															long id)
							{
								if(! _editing)
								 {
									FavoriteClub selectedClub = ((FavoritesClubsListAdapter)parent.getAdapter()).get(idx);
									
									showClub(selectedClub.ClubId);
								}
		
							}
		
						});					
					}
				
			}
			catch (Exception e)
			{
				
			}	
			
			return v;
		}

		/**
		 * Runs whenever the menu is built, including after a configuration change, so the
		 * edit-mode visibility is reapplied here from _editing.
		 */
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			
			// Adds this fragment's reorder items to the activity's options menu.
			inflater.inflate(R.menu.reorder_menu, menu);
			
			 _menu = menu;
			 
			if(_editing) {
				MenuItem editItem = _menu.findItem(R.id.action_edit);
				editItem.setVisible(false);
				
				_menu.findItem(R.id.menu_Settings).setVisible(false);
				_menu.findItem(R.id.action_save).setVisible(true);
				_menu.findItem(R.id.action_cancel).setVisible(true);
			}
			
			
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item){
			int id = item.getItemId();
			// Nothing saved: the list has no adapter, so there is nothing to edit, save or cancel.
			if (_listView == null || _listView.getAdapter() == null) {
				return super.onOptionsItemSelected(item);
			}
			 // Edit starts drag mode on the list, sets _editing and swaps the edit and settings
			 // items for save and cancel.
			 if (id == R.id.action_edit) {
				 	App.TrackEvent(getResources().getString(R.string.event_cat_favorites), "fav_club_reorder", "");
					_listView.StartEdit();
					
					_editing = true;
					
					MenuItem editItem = _menu.findItem(R.id.action_edit);
					editItem.setVisible(false);
					
					_menu.findItem(R.id.menu_Settings).setVisible(false);
					_menu.findItem(R.id.action_save).setVisible(true);
					_menu.findItem(R.id.action_cancel).setVisible(true);

					return true;
				}
				if (id == R.id.action_save) {
					// Save ends drag mode and restores the browsing menu, then persists whatever
					// order the adapter now holds.
					_listView.EndEdit();
					
					_editing = false;
					
					MenuItem editItem = _menu.findItem(R.id.action_edit);
					editItem.setVisible(true);
					
					_menu.findItem(R.id.menu_Settings).setVisible(true);
					_menu.findItem(R.id.action_save).setVisible(false);
					_menu.findItem(R.id.action_cancel).setVisible(false);
					
					// Get and Save new order
					Util _util = new Util();
					// Wraps the adapter's list in a new FavoriteClubs and stores it under
					// "FavoriteClubs". For example, rows A, B, C dragged to C, A, B are stored as
					// C, A, B, and onCreateView and cancel both read that object back.
					FavoriteClubs favoriteClubs = new FavoriteClubs(((FavoritesClubsListAdapter)_listView.getAdapter()).getList());
					_util.SaveObject(App.AppContext(), "FavoriteClubs", favoriteClubs);
					
					return true;
				}
				if (id == R.id.action_cancel) {
					// Clearing _editing first returns taps and long presses to browsing behaviour.
					// If rows A, B, C were dragged to C, A, B without saving, the adapter is given
					// the stored A, B, C again.
					_editing = false;
					
					// reload the saved order and reset the list view
					Util _util=new Util();
					FavoriteClubs clubFavorites=(FavoriteClubs) _util.LoadObject(getActivity(),"FavoriteClubs");
					
					// Initialized with the files directory path and closed right after the single
					// read, as in onCreateView.
					ClubDBOpenHelper clubDBOpenHelper = new ClubDBOpenHelper(getActivity());

					clubDBOpenHelper.initializeDatabase(getActivity().getFilesDir().getPath());
					clubDBOpenHelper.open();
					clubFavorites=clubDBOpenHelper.getFavoriteClubs(clubFavorites);
					clubDBOpenHelper.close();
					
					((FavoritesClubsListAdapter)_listView.getAdapter()).setList(clubFavorites.list());
					
					// Drag mode ends only after the reloaded list is on the adapter.
					_listView.EndEdit();
					
					
					// Restores the browsing menu: edit and settings visible, save and cancel
					// hidden.
					MenuItem editItem = _menu.findItem(R.id.action_edit);
					editItem.setVisible(true);
					
					editItem.setVisible(true);
					_menu.findItem(R.id.menu_Settings).setVisible(true);
					_menu.findItem(R.id.action_save).setVisible(false);
					_menu.findItem(R.id.action_cancel).setVisible(false);
					
					return true;
				}
			return super.onOptionsItemSelected(item);			
		}	
		
		/**
		 * Opens the club detail screen, passing the club id under the "selectedClub" extra.
		 */
		public void showClub(String clubid) {
			
			App.TrackEvent(
					getResources().getString(R.string.event_cat_favorites),
					"Fav_Clubs",
					"Fav_Club_Specific Club");
			
			Intent i = new Intent(getActivity(), ClubDetailActivity.class);
			i.putExtra("selectedClub", clubid);
	
			startActivity(i);	
		}
		
		/**
		 * Asks for confirmation before removing a club. The id goes to the activity's static
		 * selectedClub first, because the Yes handler runs later and reads it from there.
		 */
		public void removeClub(FavoriteClub club) 
		{
			selectedClub = club.ClubId;
			// setup the alert builder
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Remove Favorite Club");
			builder.setIcon(R.drawable.ic_launcher);
			builder.setMessage("Remove " +club.ClubName +" from my favorites?");
	
			// add a button
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					App.TrackEvent(
							getResources().getString(R.string.event_cat_favorites),
							"Fav_Edit",
							"Fav_Delete");
					
					
					AppUtil appUtil = new AppUtil();
					// Stored favorites and the on-screen adapter are updated separately: AppUtil
					// handles the stored copy, then the list view is found again through the
					// activity and its adapter drops the same id.
					appUtil.RemoveFavoriteClub(selectedClub);
					
					SortableListView _listView 			= (SortableListView)getActivity().findViewById(R.id.listViewClubFavorites);
					
					((FavoritesClubsListAdapter)_listView.getAdapter()).removeClub(selectedClub);
				}
			});
	
			// A null listener makes No just dismiss the dialog, with nothing removed.
			builder.setNegativeButton("No", null);
	
			// create and show the alert dialog
			AlertDialog dialog = builder.create();
			dialog.show();
		}			

	}
	
	/**
	 * Lists favorite classes in the same way as the club fragment, but each favorite is identified
	 * by a club id and class id pair.
	 */
	public static class ClassFavoritesFragment extends Fragment{
		private SortableListView _listView;
		private Menu _menu;
		
		private FavoritesClassesListAdapter _txtAdapter;
		
		/**
		 * True from the edit action until save or cancel; it is retained with the fragment and
		 * reapplied to a new view and menu.
		 */
		boolean _editing = false;
		
		/**
		 * Static, so every instance of this fragment shares it; it is replaced on each
		 * onCreateView.
		 */
		private static FavoriteClasses classFavorites;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
			// keep the list across configuration changes
			setRetainInstance(true);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, 
	            ViewGroup container, Bundle savedInstancestate) {
			View v = inflater.inflate(R.layout.favorites_list_class, container, false);

			try
			{
					Context context=App.AppContext();
					
					
					
					Util _util=new Util();
					
					// Reads the object stored under "FavoriteClasses", the key the save action
					// writes.
					classFavorites=(FavoriteClasses) _util.LoadObject(context,"FavoriteClasses");
					
					// With nothing stored, an empty holder is created, and the list gets no
					// adapter or listeners, so menu actions fall through to the default handling.
					if(classFavorites == null )
					{						  
						classFavorites = new FavoriteClasses();				
					
					}
					else
					{
						ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
						clubDBOpenHelper.initializeDatabase(context.getFilesDir().getPath());
						clubDBOpenHelper.open();
						// Passes the stored classes through the helper's getFavoriteClasses; the
						// returned object supplies the rows.
						classFavorites=clubDBOpenHelper.getFavoriteClasses(classFavorites);
						clubDBOpenHelper.close();
						
						_listView 			= (SortableListView)v.findViewById(R.id.listViewClassFavorites);
						
						// Reuses the retained adapter, so after a configuration change the new
						// view shows the same list.
						if(_txtAdapter == null) {
							_txtAdapter = new FavoritesClassesListAdapter(getActivity().getApplicationContext(),R.layout.favorites_row_class, classFavorites.list());	
						}
						_listView.setAdapter(_txtAdapter);
						
						if(_editing) {
							_listView.StartEdit();
						}
						
						// A long press while browsing opens the removal dialog for that class and
						// consumes the press.
						_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(final AdapterView<?> parent,
															final View view, 
															final int idx, 
															final long id)
							{
								
								
								if(! _editing)
								 {
									App.TrackEvent(getResources().getString(R.string.event_cat_favorites), "Fav_Edit", "");
									FavoriteClass selectedClass = ((FavoritesClassesListAdapter)parent.getAdapter()).get(idx);
										
									removeClass(selectedClass);
									return true;
								}
								return false;
							}
		
						});
						
						// A tap while browsing opens the class detail screen for the tapped
						// favorite.
						_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
															View view, 
															int idx, 
															long id)
							{
								if(! _editing)
								 {
									FavoriteClass selectedClass = ((FavoritesClassesListAdapter)parent.getAdapter()).get(idx);
									
									showClass(selectedClass);
								}
		
							}
		
						});	
										
					}
			
			}
			catch (Exception e)
			{
				
			}
					
			
			return v;
		}		
		
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.reorder_menu, menu);
			 _menu = menu;
			// Reapplies edit-mode visibility when the menu is rebuilt during an edit.
			if(_editing) {
				MenuItem editItem = _menu.findItem(R.id.action_edit);
				editItem.setVisible(false);
				
				_menu.findItem(R.id.menu_Settings).setVisible(false);
				_menu.findItem(R.id.action_save).setVisible(true);
				_menu.findItem(R.id.action_cancel).setVisible(true);
			}
			
			
		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item){
			int id = item.getItemId();
			// When nothing was stored, the list has no adapter, and every item goes to the default
			// handling.
			if (_listView == null || _listView.getAdapter() == null) {
				return super.onOptionsItemSelected(item);
			}
			 // Edit starts drag mode and swaps the menu to save and cancel.
			 if (id == R.id.action_edit) {
				 	App.TrackEvent(getResources().getString(R.string.event_cat_favorites), "fav_classes_reorder", "");
					_listView.StartEdit();
					
					_editing = true;
					
					MenuItem editItem = _menu.findItem(R.id.action_edit);
					editItem.setVisible(false);
					
					_menu.findItem(R.id.menu_Settings).setVisible(false);
					_menu.findItem(R.id.action_save).setVisible(true);
					_menu.findItem(R.id.action_cancel).setVisible(true);

					return true;
				}
				if (id == R.id.action_save) {
					_listView.EndEdit();
					
					_editing = false;
					
					MenuItem editItem = _menu.findItem(R.id.action_edit);
					editItem.setVisible(true);
					
					_menu.findItem(R.id.menu_Settings).setVisible(true);
					_menu.findItem(R.id.action_save).setVisible(false);
					_menu.findItem(R.id.action_cancel).setVisible(false);
					
					// Get and Save new order
					Util _util = new Util();
					
					
					// Stores the adapter's current order under "FavoriteClasses"; a list of
					// classes P, Q dragged to Q, P is written as Q, P.
					FavoriteClasses favoriteClasses = new FavoriteClasses(((FavoritesClassesListAdapter)_listView.getAdapter()).getList()); 
					_util.SaveObject(App.AppContext(), "FavoriteClasses", favoriteClasses);
					
					return true;
				}
				if (id == R.id.action_cancel) {
					// Leaves edit mode, then rebuilds the adapter's list from storage through the
					// database helper before ending drag mode.
					_editing = false;
					
					// reload the saved order and reset the list view
					Util _util=new Util();
					FavoriteClasses classFavorites=(FavoriteClasses) _util.LoadObject(getActivity(),"FavoriteClasses");
					
					ClubDBOpenHelper clubDBOpenHelper = new ClubDBOpenHelper(getActivity());

					clubDBOpenHelper.initializeDatabase(getActivity().getFilesDir().getPath());
					clubDBOpenHelper.open();
					classFavorites=clubDBOpenHelper.getFavoriteClasses(classFavorites);
					clubDBOpenHelper.close();
					
					((FavoritesClassesListAdapter)_listView.getAdapter()).setList(classFavorites.list());
					
					_listView.EndEdit();
					
					
					MenuItem editItem = _menu.findItem(R.id.action_edit);
					editItem.setVisible(true);
					
					editItem.setVisible(true);
					_menu.findItem(R.id.menu_Settings).setVisible(true);
					_menu.findItem(R.id.action_save).setVisible(false);
					_menu.findItem(R.id.action_cancel).setVisible(false);
					
					return true;
				}
				return super.onOptionsItemSelected(item);			
		}			
		
		
		
		/**
		 * Opens the class detail screen, passing the favorite's club id under "selectedClub" and
		 * its class id under "selectedClass".
		 */
		public void showClass(FavoriteClass club) {
			
			App.TrackEvent(
					getResources().getString(R.string.event_cat_favorites),
					"Fav_Classed",
					"Fav_Club_Specific Class");
			Intent i = new Intent(getActivity(), ClassDetailActivity.class);
			i.putExtra("selectedClub", club.ClubId);
			i.putExtra("selectedClass", club.ClassId);
	
			startActivity(i);	
		}
		
		/**
		 * Stores both ids in the activity's static fields before the dialog shows so the Yes
		 * handler can read the pair back. Setting selectedClub here overwrites any club id stored
		 * by the club fragment.
		 */
		public void removeClass(FavoriteClass favClass) 
		{
			selectedClub 	= favClass.ClubId;
			selectedClass 	= favClass.ClassId;
			// setup the alert builder
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Remove Favorite Club");
			builder.setIcon(R.drawable.ic_launcher);
			builder.setMessage("Remove " +favClass.ClassName +" at "+ favClass.ClubName + " from my favorites?");
	
			// add a button
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					App.TrackEvent(
							getResources().getString(R.string.event_cat_favorites),
							"Fav_Edit",
							"Fav_Delete");
					
					
					
					AppUtil appUtil = new AppUtil();
					// Removes by the club and class pair, first from storage through AppUtil and
					// then from the adapter of the list view found in the activity.
					appUtil.RemoveFavoriteClass(selectedClub, selectedClass);
					
					// The list view is looked up as a plain ListView, since only its adapter is
					// needed here.
					ListView _listView 			= (ListView)getActivity().findViewById(R.id.listViewClassFavorites);
					
					((FavoritesClassesListAdapter)_listView.getAdapter()).removeClass(selectedClub, selectedClass);
				}
			});
	
			builder.setNegativeButton("No", null);
	
			// create and show the alert dialog
			AlertDialog dialog = builder.create();
			dialog.show();
		}			
		
	}
	
	/**
	 * Lists favorite instructors from the object stored under "FavoriteInstructors". Unlike the
	 * other two fragments, the stored list goes to the adapter directly, with no database pass.
	 */
	public static class InstructorsFavoritesFragment extends Fragment{
		private SortableListView _listView;
		private Menu _menu;
		
		private FavoritesInstructorsListAdapter _txtAdapter;
		
		boolean _editing = false;
		
		/**
		 * Static, so every instance of this fragment shares it; it is replaced on each
		 * onCreateView.
		 */
		private static FavoriteInstructors instructorFavorites;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
			// keep the list across configuration changes
			setRetainInstance(true);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, 
	            ViewGroup container, Bundle savedInstancestate) {
			View v = inflater.inflate(R.layout.favorites_list_class, container, false);

			try
			{
					Context context=App.AppContext();
					
					
					
					Util _util=new Util();
					
					// Reads "FavoriteInstructors", the key this fragment's save action writes.
					instructorFavorites=(FavoriteInstructors) _util.LoadObject(context,"FavoriteInstructors");
					
					// With nothing stored, an empty holder is created and the list view is left
					// without an adapter or listeners.
					if(instructorFavorites == null )
					{						  
						instructorFavorites = new FavoriteInstructors();				
					
					}
					else
					{
						// Looks up the instructor list view in the inflated layout and attaches
						// the adapter, reusing one kept from an earlier view.
						_listView 			= (SortableListView)v.findViewById(R.id.listViewInstructorFavorites);
						
						if(_txtAdapter == null) {
							_txtAdapter = new FavoritesInstructorsListAdapter(getActivity().getApplicationContext(),R.layout.favorites_row_instructor, instructorFavorites.list());	
						}
						_listView.setAdapter(_txtAdapter);
						
						if(_editing) {
							_listView.StartEdit();
						}
						
						// A long press while browsing opens the removal dialog. The method returns
						// false whether or not the dialog opened, leaving the press unconsumed.
						_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(final AdapterView<?> parent,
															final View view, 
															final int idx, 
															final long id)
							{
								
								
								if(! _editing)
								 {
									App.TrackEvent(getResources().getString(R.string.event_cat_favorites), "Fav_Edit", "");
									FavoriteInstructor selectedInstructor = ((FavoritesInstructorsListAdapter)parent.getAdapter()).get(idx);
										
									removeInstructor(selectedInstructor);
								}
								return false;
							}
		
						});
						
						// A tap while browsing opens the instructor detail screen.
						_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
															View view, 
															int idx, 
															long id)
							{
								if(! _editing)
								 {
									FavoriteInstructor selectedInstructor = ((FavoritesInstructorsListAdapter)parent.getAdapter()).get(idx);
									
									showInstructor(selectedInstructor);
								}
		
							}
		
						});	
										
					}
			
			}
			catch (Exception e)
			{
				
			}
					
			
			return v;
		}		
		
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.reorder_menu, menu);
			 _menu = menu;
			// Reapplies edit-mode visibility when the menu is rebuilt during an edit.
			if(_editing) {
				MenuItem editItem = _menu.findItem(R.id.action_edit);
				editItem.setVisible(false);
				
				_menu.findItem(R.id.menu_Settings).setVisible(false);
				_menu.findItem(R.id.action_save).setVisible(true);
				_menu.findItem(R.id.action_cancel).setVisible(true);
			}
			
			
		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item){
			int id = item.getItemId();
			 // Edit starts drag mode, sets _editing and shows save and cancel in place of edit and
			 // settings.
			 if (id == R.id.action_edit) {
				 	App.TrackEvent(getResources().getString(R.string.event_cat_favorites), "fav_classes_reorder", "");
					_listView.StartEdit();
					
					_editing = true;
					
					MenuItem editItem = _menu.findItem(R.id.action_edit);
					editItem.setVisible(false);
					
					_menu.findItem(R.id.menu_Settings).setVisible(false);
					_menu.findItem(R.id.action_save).setVisible(true);
					_menu.findItem(R.id.action_cancel).setVisible(true);

					return true;
				}
				// Persists the adapter's current order under "FavoriteInstructors".
				if (id == R.id.action_save) {
					_listView.EndEdit();
					
					_editing = false;
					
					MenuItem editItem = _menu.findItem(R.id.action_edit);
					editItem.setVisible(true);
					
					_menu.findItem(R.id.menu_Settings).setVisible(true);
					_menu.findItem(R.id.action_save).setVisible(false);
					_menu.findItem(R.id.action_cancel).setVisible(false);
					
					// Get and Save new order
					Util _util = new Util();
					
					// Wraps the adapter's current list in a new FavoriteInstructors; rows X, Y
					// dragged to Y, X are written as Y, X.
					FavoriteInstructors favoriteInstructors = new FavoriteInstructors(((FavoritesInstructorsListAdapter)_listView.getAdapter()).getList()); 
					_util.SaveObject(App.AppContext(), "FavoriteInstructors", favoriteInstructors);
					
					return true;
				}
				if (id == R.id.action_cancel) {
					_editing = false;
					
					// reload the saved order and reset the list view
					Util _util=new Util();
					FavoriteClasses classFavorites=(FavoriteClasses) _util.LoadObject(getActivity(),"FavoriteClasses");
					
					ClubDBOpenHelper clubDBOpenHelper = new ClubDBOpenHelper(getActivity());

					clubDBOpenHelper.initializeDatabase(getActivity().getFilesDir().getPath());
					clubDBOpenHelper.open();
					classFavorites=clubDBOpenHelper.getFavoriteClasses(classFavorites);
					clubDBOpenHelper.close();

					((FavoritesClassesListAdapter)_listView.getAdapter()).setList(classFavorites.list());
					
					_listView.EndEdit();
					
					
					// Restores the browsing menu: edit and settings visible, save and cancel
					// hidden.
					MenuItem editItem = _menu.findItem(R.id.action_edit);
					editItem.setVisible(true);
					
					editItem.setVisible(true);
					_menu.findItem(R.id.menu_Settings).setVisible(true);
					_menu.findItem(R.id.action_save).setVisible(false);
					_menu.findItem(R.id.action_cancel).setVisible(false);
					
					return true;
				}
				return super.onOptionsItemSelected(item);			
		}			
		
		
		/**
		 * Opens the instructor detail screen with the id as an int under "id". InstructorId must
		 * hold a decimal integer, such as "42", which becomes 42; anything else makes
		 * Integer.parseInt throw NumberFormatException, which is not caught here.
		 */
		public void showInstructor(FavoriteInstructor instructor) {
			Intent i = new Intent(getActivity(), InstructorDetailActivity.class);
			i.putExtra("id", Integer.parseInt(instructor.InstructorId));
			startActivity(i);
		}
		
		/**
		 * Stores the instructor id in the static selectedInstructor before the dialog shows, for
		 * the Yes handler to read later.
		 */
		public void removeInstructor(FavoriteInstructor favInstructor) 
		{
			selectedInstructor		= favInstructor.InstructorId;
			// setup the alert builder
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Remove Favorite Instructor");
			builder.setIcon(R.drawable.ic_launcher);
			builder.setMessage("Remove " +favInstructor.InstructorName +" from my favorites?");
	
			// add a button
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					App.TrackEvent(
							getResources().getString(R.string.event_cat_favorites),
							"Fav_Edit",
							"Fav_Delete");
					
					
					
					AppUtil appUtil = new AppUtil();
					// Removes the instructor from storage through AppUtil, then removes the same
					// id from the adapter of the list view found in the activity.
					appUtil.RemoveFavoriteInstructor(selectedInstructor);
					
					ListView _listView 			= (ListView)getActivity().findViewById(R.id.listViewInstructorFavorites);
					
					((FavoritesInstructorsListAdapter)_listView.getAdapter()).removeClub(selectedInstructor);
				}
			});
	
			builder.setNegativeButton("No", null);
	
			// create and show the alert dialog
			AlertDialog dialog = builder.create();
			dialog.show();
		}			
		
	}	
}
