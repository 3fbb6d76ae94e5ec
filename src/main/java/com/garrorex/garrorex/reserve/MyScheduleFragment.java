/*
 * Shows a member's reservations in one of two modes chosen by the "type" argument. In "upcoming"
 * mode it reads current reservations from the local reservations database; in "history" mode it
 * reads past ones. On each resume the list is first filled from the database. A background task
 * then downloads fresh data through ServiceLib and re-reads the database when it finishes. Tapping
 * an upcoming item opens a dialog picked by reservation type, and that dialog's callback reloads
 * the list. A local broadcast receiver, live only between onResume and onPause, reloads upcoming
 * data when class reservations finish downloading, and the first tab's title carries the upcoming
 * count.
 */
package com.garrorex.garrorex.reserve;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.g2.lib.G2GridViewNoScroll;
import com.g2.lib.G2PagedRecyclerView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.ClassSchedule;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.achievement.AchievementSummary;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceLib;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Create this through newInstance so the "type" argument is present, because onResume and the
 * next-page listener call type.equals without a null check.
 */
public class MyScheduleFragment extends Fragment {
	Fragment thisFragment;
	G2PagedRecyclerView lvMyScheduleList;
	MySchduleAdapter adapter;
	ArrayList<ReservationsDBOpenHelper.Reservation> MyScheduleList;
	ArrayList<AchievementSummary> AchievementSummaryList;
	CustomerBasic cust;
	LinearLayout llSummary;
	TextView txtTotal, textView_Message;
	String type;
	Util util;
	/**
	 * These codes are matched against Reservation.reservationType in GetMySchedule's click handler
	 * to pick which dialog opens.
	 */
	int ScheduleType_Pickleball = 4;
	int ScheduleType_Class = 3;
	int ScheduleType_Court = 2;
	int ScheduleType_Pt = 1;
	int scrollPage = 0;
	/**
	 * Guards the receiver so that onResume registers it and onPause unregisters it exactly once
	 * per resume/pause cycle.
	 */
	boolean registered;
	private IntentFilter filter;
	private ProgressBar pBar;
	int TotalReservations;
	G2GridViewNoScroll gvSummary;
	private BroadcastReceiver receiver;
	TabLayout.Tab tab;
	String tabTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisFragment = this;
		util = new Util();
		TotalReservations = 0;
		MyScheduleList = new ArrayList<>();
		// The receiver checks this same action string again before acting, so both must stay in
		// step.
		filter = new IntentFilter("com.garrorex.DownloadClassReservations.intent.RECEIVER_DONE");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ClassReservationsDownloadedReceiver();
		if (getArguments() != null) {
			if (getArguments().getString("type") != null) {
				type = getArguments().getString("type");
			}
		}
		// If the host is not MyReservationActivity or has no first tab yet, the exception is
		// swallowed, tabTitle falls back to a fixed text, and tab stays null until GetMySchedule
		// looks it up again.
		try{
			tab = ((MyReservationActivity)getActivity()).getReservationsTabs().getTabAt(0);
			tabTitle = tab.getText().toString();
		} catch (Exception ignor) {
			tabTitle="Upcoming";
		}
		cust = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
	}

	/**
	 * Acts only in upcoming mode. It re-reads reservations into the existing adapter in place, and
	 * any exception, for example from a detached fragment with no activity, is swallowed.
	 */
	public class ClassReservationsDownloadedReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals("com.garrorex.DownloadClassReservations.intent.RECEIVER_DONE") && "upcoming".equals(type)) {
					Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "Class reservations updated", Snackbar.LENGTH_SHORT)
							.setDuration(1000)
							.show();
					ReservationsDBOpenHelper db = ReservationsDBOpenHelper.getInstance(getContext());
					MyScheduleList = db.getReservations();
					adapter.RefreshData(MyScheduleList);
					// With 3 reservations the tab reads "Upcoming  (3)", with two spaces before
					// the parenthesis, matching GetMySchedule's format.
					String temp = "Upcoming  (" + MyScheduleList.size() + ")";
					tab.setText(temp);
				}

			} catch(Exception err) {
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.reserve_myschedule, container, false);
		lvMyScheduleList = view.findViewById(R.id.lvMyScheduleList);
		textView_Message = view.findViewById(R.id.textView_Message);
		pBar = view.findViewById(R.id.progressBar);

		// Paging applies only to history. Each next-page request runs a history task with
		// retrieveMore true, which refreshes the attached adapter's data instead of rebuilding it.
		lvMyScheduleList.setNextPageListener(new G2PagedRecyclerView.OnNextPageListener() {
			@Override
			public void onNextPageListener() {
				if (type.equals("history")) {
					RefreshHistoryData historyData = new RefreshHistoryData(true);
					historyData.execute();
				}
			}
		});

		return view;
	}

	/**
	 * Values other than "upcoming" fall into onResume's else branch and behave as history.
	 */
	public static Fragment newInstance(String type) {
		MyScheduleFragment f = new MyScheduleFragment();
		Bundle args = new Bundle();
		args.putString("type", type);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Because the receiver is removed in onPause, downloads that finish while the fragment is
		// paused are only picked up by the reload on the next resume.
		if(!registered) {
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
			registered=true;
		}

		// Cached rows are shown at once. The task downloads fresh data and calls GetMySchedule
		// again in onPostExecute, so the list is built twice per resume.
		if (type.equals("upcoming")) {
			GetMySchedule();
			RefreshData reservationsData = new RefreshData();
			reservationsData.execute();
		} else {
			GetMyHistory(true);
			RefreshHistoryData historyData = new RefreshHistoryData(false);
			historyData.execute();
		}
	}

	@Override
	public void onPause() {
		if(registered) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
			registered=false;
		}
		super.onPause();
	}

	/**
	 * With refresh true and an adapter already attached, only the data is swapped. Otherwise a new
	 * adapter and layout manager are installed. The first resume passes true but finds no adapter,
	 * so it builds one, and a task with retrieveMore false rebuilds it.
	 */
	private void GetMyHistory(boolean refresh) {
		ReservationsDBOpenHelper db = ReservationsDBOpenHelper.getInstance(getContext());
		MyScheduleList = db.getHistories();
		if (MyScheduleList.size() == 0) {
			textView_Message.setVisibility(View.VISIBLE);
			textView_Message.setText("There is no reservation history.");
		} else {
			textView_Message.setVisibility(View.GONE);
		}
		if (refresh && lvMyScheduleList.getAdapter() != null) {
			((MySchduleAdapter)lvMyScheduleList.getAdapter()).RefreshData(MyScheduleList);
		} else {
			adapter = new MySchduleAdapter(getActivity(), MyScheduleList, thisFragment, type);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
			lvMyScheduleList.setLayoutManager(linearLayoutManager);
			lvMyScheduleList.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Each call builds a new adapter with a new click listener and writes the count to the first
	 * tab, so it is the single place where the upcoming view is refreshed.
	 */
	private void GetMySchedule() {
		ReservationsDBOpenHelper db = ReservationsDBOpenHelper.getInstance(getContext());
		MyScheduleList = db.getReservations();
		if(MyScheduleList.size() == 0) {
			textView_Message.setVisibility(View.VISIBLE);
			textView_Message.setText("There are no future reservations.");
		} else {
			textView_Message.setVisibility(View.GONE);
		}
		adapter = new MySchduleAdapter(getActivity(), MyScheduleList, thisFragment, type);
		adapter.setOnItemClickListener(new MySchduleAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int pos, ReservationsDBOpenHelper.Reservation item) {
				Log.d("krg", "MyScheduldFragment: onItemClick: Item: " + item.className);
				// Pickleball, personal training and court items each open their own edit dialog.
				// Its change callback reloads from the database and starts a new download. A
				// reservationType matching none of the four codes does nothing on tap.
				if (item.reservationType == ScheduleType_Pickleball) {
					FragmentManager fm = getActivity().getSupportFragmentManager();
					ReservePBEditDialog dialogFragment = ReservePBEditDialog.newInstance(item);
					dialogFragment.setOnChangeListener(new ReservePBEditDialog.OnChangeListener() {
						@Override
						public void onChange() {
							GetMySchedule();
							RefreshData reservationsData = new RefreshData();
							reservationsData.execute();
						}
					});
					dialogFragment.show(fm, null);
				} else if (item.reservationType == ScheduleType_Pt) {
					FragmentManager fm = getActivity().getSupportFragmentManager();
					ReservePTEditDialog dialogFragment = ReservePTEditDialog.newInstance(item);
					dialogFragment.setOnChangeListener(new ReservePTEditDialog.OnChangeListener() {
						@Override
						public void onChange() {
							GetMySchedule();
							RefreshData reservationsData = new RefreshData();
							reservationsData.execute();
						}
					});
					dialogFragment.show(fm, null);
				} else if (item.reservationType == ScheduleType_Court) {
					FragmentManager fm = getActivity().getSupportFragmentManager();
					ReserveCTEditDialog dialogFragment = ReserveCTEditDialog.newInstance(item);
					dialogFragment.setOnChangeListener(new ReserveCTEditDialog.OnChangeListener() {
						@Override
						public void onChange() {
							GetMySchedule();
							RefreshData reservationsData = new RefreshData();
							reservationsData.execute();
						}
					});
					dialogFragment.show(fm, null);
				} else if (item.reservationType == ScheduleType_Class) {

					FragmentManager fm = getActivity().getSupportFragmentManager();

					// A waitlisted class has no booking to edit. A ClassSchedule is rebuilt from
					// the club database, the start time is overwritten with this reservation's
					// date, and the reservation id is passed as the waitlist id the removal
					// request sends.
					if (item.isWaitlisted == 1) {

						ClassSchedule cs = new ClassSchedule();
						cs.aerobicClass = ClubDBOpenHelper.getInstance(getActivity())
								.getClassScheduleByClassScheduleID(item.classScheduleId, item.reservationDate);
						cs.aerobicClass.setStartTm(item.reservationDate);
						cs.aerobicClass._reserveTypeID = item.reservationType;
						cs.ClassWaitListID = item.reservationId;

						RemoveFromWaitlistDialog dialog = RemoveFromWaitlistDialog.newInstance(item.startDate, item.clubId, cs);
						dialog.setOnDone(new RemoveFromWaitlistDialog.OnDone() {
							@Override
							public void onDone(boolean ret) {
								// Only a successful removal reloads; the dialog's No button
								// reports false and the list stays as it is.
								if (ret) {
									GetMySchedule();
									RefreshData reservationsData = new RefreshData();
									reservationsData.execute();
								}
							}
						});
						dialog.show(fm, null);

					} else {
						// Unlike the other dialogs, this callback only re-reads the local database
						// and updates the tab. It starts no new download.
						ReserveClassEditDialog dialogFragment = ReserveClassEditDialog.newInstance(item);
						dialogFragment.setOnChangeListener(new ReserveClassEditDialog.OnChangeListener() {
							@Override
							public void onChange() {
								Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "Class reservations updated", Snackbar.LENGTH_SHORT)
										.setDuration(1000)
										.show();
								ReservationsDBOpenHelper db = ReservationsDBOpenHelper.getInstance(getContext());
								MyScheduleList = db.getReservations();
								adapter.RefreshData(MyScheduleList);
								String temp = "Upcoming  (" + MyScheduleList.size() + ")";
								tab.setText(temp);
							}
						});
						dialogFragment.show(fm, null);
					}
				}
			}
		});
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		lvMyScheduleList.setLayoutManager(linearLayoutManager);
		lvMyScheduleList.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Looked up again when onCreate's attempt left tab null, since the count below is written
		// to the first tab.
		if(tab==null){
			tab = ((MyReservationActivity)getActivity()).getReservationsTabs().getTabAt(0);
		}
		String temp = "Upcoming  (" + MyScheduleList.size() + ")";
		tab.setText(temp);
	}

	/**
	 * Replaces "T" with a space so an ISO-style "yyyy-MM-ddTHH:mm:ss.SSS" string matches the
	 * pattern, and reads it as GMT. A null input, or a string without the millisecond part, ends
	 * in the catch and returns 0.
	 */
	private long parseScheduleDate(String schedule) {
		DateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		d.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			schedule = schedule.replace("T", " ");
			Date date = d.parse(schedule);
			long timeStamp = date.getTime();
			return timeStamp;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Takes Calendar-style day numbers, 1 for Sunday through 7 for Saturday; any other number
	 * gives an empty string.
	 */
	private String getDayString(int day) {
		switch (day) {
			case 1:
				return "Sun";
			case 2:
				return "Mon";
			case 3:
				return "Tue";
			case 4:
				return "Wed";
			case 5:
				return "Thu";
			case 6:
				return "Fri";
			case 7:
				return "Sat";
		}
		return "";
	}

	/**
	 * Formats epoch milliseconds as weekday and month/day/two-digit year, in the device's default
	 * time zone.
	 */
	private String FormateDate(long scheduled) {
		SimpleDateFormat sdfd = new SimpleDateFormat("EEE MM/dd/yy", Locale.US);
		return sdfd.format(scheduled);
	}

	/**
	 * The three downloads run one after another on a background thread, and then the widget is
	 * updated. Success is set true without checking those calls, so onPostExecute reloads from the
	 * database after every run that does not throw.
	 */
	private class RefreshData extends G2AsyncTask<Void, ApiCallResults> {
		@Override
		protected void onPreExecute() {
			pBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected ApiCallResults doInBackground(Void... params) {
			ApiCallResults results = new ApiCallResults();
			ServiceLib service = new ServiceLib();
			service.getClassReservtions(App.AppContext());
			service.getPTReservations(App.AppContext());
			service.getCourtReservations(App.AppContext());
			LAFWidget.update();
			results.Success = true;
			return results;
		}
		@Override
		protected void onPostExecute(ApiCallResults result) {
			if (pBar.isShown()) {
				pBar.setVisibility(View.GONE);
			}
			if (result.Success) {
				GetMySchedule();
			}
		}
	}
	/**
	 * retrieveMore goes both to the history download and, in onPostExecute, to GetMyHistory as its
	 * refresh flag, so paging keeps the existing adapter.
	 */
	private class RefreshHistoryData extends G2AsyncTask<Void, ApiCallResults> {
		boolean retrieveMore;
		public RefreshHistoryData(boolean retrieveMore) {
			this.retrieveMore = retrieveMore;
		}
		@Override
		protected void onPreExecute() {
			pBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected ApiCallResults doInBackground(Void... params) {
			ApiCallResults results = new ApiCallResults();
			ServiceLib service = new ServiceLib();
			service.getReservtionHistory(App.AppContext(), retrieveMore);
			results.Success = true;
			return results;
		}
		@Override
		protected void onPostExecute(ApiCallResults result) {
			if (pBar.isShown()) {
				pBar.setVisibility(View.GONE);
			}
			if (result.Success) {
				GetMyHistory(retrieveMore);
			}
		}
	}
}
