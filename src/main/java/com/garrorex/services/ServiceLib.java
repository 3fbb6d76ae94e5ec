/*
 * Refreshes the member's data from the remote API (through Lib) and copies it into local storage:
 * the reservations database, objects saved through Util, shared preferences and static fields on
 * App. The reservation methods fetch one kind of booking, clear that kind from the reservations
 * database only when the fetch returned a list, rebuild each row with club details from the club
 * database, and save a start-time-sorted copy through Util. getAllReservations runs the class,
 * personal training and court refreshes in that order. getCustomerProfile saves the profile parts,
 * registers the push token, then fetches the member photo.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.App;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.ClassReservation;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.CustomerProfile;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberPhoto;
import com.garrorex.api.PushMessagingRegistration;
import com.garrorex.api.TrainingAppointment;
import com.garrorex.api.UpcomingAmenityAppointment;
import com.garrorex.api.UpcomingAppointments;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.app.ClassInfo;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationPass;
import com.garrorex.app.ReservationPasses;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.app.ReservationsDBOpenHelper.Reservation;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.achievement.Achievement;
import com.garrorex.garrorex.achievement.AchievementSummary;
import com.garrorex.lib.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class ServiceLib {
	/**
	 * Returns true when at least one refresh succeeded. Each refresh runs whatever the earlier
	 * ones returned, so a failed class refresh does not stop the personal training or court
	 * refreshes.
	 */
	public boolean getAllReservations(Context context) {
		boolean status = false;

		if (getClassReservtions(context)) {
			status = true;
		}

		if (getPTReservations(context)) {
			status = true;
		}

		if (getCourtReservations(context)) {
			status = true;
		}

		return status;
	}

	/**
	 * The returned result first reflects the profile fetch. When a push registration is attempted,
	 * result is replaced by that call's result, so Success then reports the push save.
	 */
	public ApiCallResults getCustomerProfile(Context context){

		Lib lib = new Lib();
		AppUtil app = new AppUtil();
		Util util = new Util();
		CustomerProfile profile = lib.GetCustomerProfile(context);
		ApiCallResults result = new ApiCallResults();
		result.Success = profile != null;
		result.Data = profile;

		if (result.Success && result.Data != null){
			CustomerProfile cp = (CustomerProfile)result.Data;

			AppUtil appUtil = new AppUtil();
			CheckinValues2 checkin = appUtil.GetCheckinValues();

			// A null or blank secret key leaves the stored check-in values as they were. Only a
			// non-blank key overwrites both the key and the member barcode id.
			if (cp.SecretKey != null && cp.SecretKey.trim().length() > 0){
				checkin.SecretKey = cp.SecretKey;
				checkin.MemberId = cp.MobileBarcodeID;
				appUtil.SaveCheckinValues(checkin);
			}

			if (cp.customerServicesByClub != null) util.SaveObject(App.AppContext(), "customerServicesByClub", cp.customerServicesByClub);
			if (cp.customerBasic  != null) {
				util.SaveObject(App.AppContext(), "CustomerBasic", cp.customerBasic);
				App.homeClubId = cp.customerBasic.ClubID;
				// The club database is initialized with the app's files directory before open().
				// The brand id is only updated when the home club is found, so an unknown club
				// keeps the previous ClubBrandId.
				ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
				clubDb.initializeDatabase(App.AppContext().getFilesDir().getPath());
				Club homeClub = clubDb.open() ? clubDb.getClubByClubID(App.homeClubId) : null;
				if (homeClub != null) App.ClubBrandId = homeClub.BrandID;
				App.memberId = cp.customerBasic.ID;
				App.memberAccessList = cp.customerBasic.MemberAccessList;
			}
			if (cp.accountProfile  != null) util.SaveObject(App.AppContext(), "AccountProfile", cp.accountProfile);

			if (cp.memberStatus  != null) {
				// The expired flag is computed from the server time and expiry date sent in the
				// profile, before the status is saved.
				cp.memberStatus.setExpired(cp.memberStatus.ServerTime, cp.memberStatus.ExpDate);
				app.SaveMemberStatus(cp.memberStatus) ;
			}

			if (cp.qRPageMessage  != null) {
				// The key ends with a space, so any code reading this object must use exactly the
				// same string.
				util.SaveObject(App.AppContext(), "QRPageMessage ", cp.qRPageMessage);
			}

			if (cp.MyZone  != null) util.SaveObject(App.AppContext(), "myzone", cp.MyZone);

			SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
			// An empty default means no token has been stored, and push registration is then
			// skipped entirely.
			String registrationId = prefs.getString("gcm_registration_id", "");

			if (registrationId.length() > 0) {

				// Defaults to true, so registration runs the first time. It is cleared only after
				// a successful server save, so a failed save is retried on the next profile call.
				boolean updatePushNotifications = prefs.getBoolean("update_pushmsg_customerid", true);

				if (updatePushNotifications) {
					// Reads CustomerBasic back from storage rather than from cp, so a previously
					// saved customer is used even when this profile had none.
					CustomerBasic customerBasic = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
					if (customerBasic != null) {

					PushMessagingRegistration push = new PushMessagingRegistration();
					// The brand_id resource must hold an integer string. Otherwise parseInt
					// throws, and nothing in this method catches it.
					push.AppID = Integer.parseInt(context.getResources().getString(R.string.brand_id));
					push.CustomerID = customerBasic.ID;
					push.DeviceID = app.GetDeviceId(App.AppContext());
					push.DeviceToken = registrationId;

					//Get Current App setting for Push Notifications
					push.PushOptInFlag = app.GetUserPreferences(context).acceptPushNotifications;

					result = Lib.SavePushMessagingId(App.AppContext(), push);

					if (result.Success) {
						// once we have updated on the server we can turn this feature off until it
						// changes
						SharedPreferences prefs2 = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs2.edit();
						editor.putBoolean("update_pushmsg_customerid", false);
						editor.apply();
					}
					}

				}


			}

			// The photo is fetched with a separate call and only after a successful profile fetch.
			// A null photo leaves any stored photo untouched.
			MemberPhoto memberPhoto = lib.GetMemberPhoto(context);
			if (memberPhoto != null){
				app.SaveMemberPhoto(memberPhoto.Photo, context);
			}

		}



		return result;
	}

	/**
	 * A negative connection state returns false before the database is touched. Any exception
	 * later returns false after the old rows may already be deleted and some new rows saved. In
	 * that case the sorted list is not saved.
	 */
	public boolean getCourtReservations(Context context) {
		if (com.garrorex.lib.Lib.ConnectionState() < 0) {
			return false;
		}

		try {

			Lib lib = new Lib();
			Util util = new Util();


			ReservationsDBOpenHelper helper = ReservationsDBOpenHelper.getInstance(context);
			ClubDBOpenHelper clubHelper = ClubDBOpenHelper.getInstance(context);

			ArrayList<UpcomingReservation> upcomingCTReservations = new ArrayList<>();

			ArrayList<UpcomingAmenityAppointment> amenityAppointmentList = lib.GetAmenityAppointmentsUpcoming(context);

			// Court and pickleball rows are cleared only for a non-null list. A null fetch keeps
			// the old rows, while an empty list clears them and saves an empty sorted list.
			if (amenityAppointmentList != null) {
				helper.deleteReservations(ReservationsDBOpenHelper.typeCourt);
				helper.deleteReservations(ReservationsDBOpenHelper.typePickleball);
			}

			if (amenityAppointmentList != null && amenityAppointmentList.size() > 0) {
				for (UpcomingAmenityAppointment p: amenityAppointmentList) {

					UpcomingReservation reservation = new UpcomingReservation();

					// Amenity type 40 is stored as pickleball, and every other amenity type as a
					// court.
					if (p.AmenityType == 40) {
						reservation.TypeID = ReservationsDBOpenHelper.typePickleball;
					}else{
						reservation.TypeID = ReservationsDBOpenHelper.typeCourt;
					}

					reservation.AppointmentID = p.AmenititesAppointmentID;
					reservation.StartDateTime = p.StartTime;
					reservation.EndDateTime = p.EndTime;

					reservation.Notes = p.Notes;
					reservation.ClubID = p.ClubID;
					reservation.ClubDescription = p.ClubDescription;
					reservation.AmenityDescription = p.AmenityDescription;
					reservation.OtherCustomerNames = p.OtherCustomerNames;

					// The 'T' separator is replaced with a space so the text matches the pattern.
					// Text without the milliseconds part fails to parse, and the outer catch then
					// aborts the whole refresh. Times are read in the device's default time zone.
					String startTime = p.StartTime;

					startTime = startTime.replace("T", " ");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

					Date date1 = sdf.parse(startTime);
					long l1 = date1.getTime();
					reservation.startTime = l1;

					String endTime = p.EndTime;

					endTime = endTime.replace("T", " ");
					Date date2 = sdf.parse(endTime);
					long l2 = date2.getTime();

					long diffMs = l2 - l1;

					// Whole minutes between start and end, with integer division dropping leftover
					// seconds. For example, a difference of 5,400,000 ms divided by 60,000 gives
					// 90.
					reservation.Duration = (int) (diffMs / (60 * 1000));


					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date1);
					int day = calendar.get(Calendar.DAY_OF_WEEK);  //actually returns 1 - 7, Sunday = 1, Monday=2, ... ,Saturday=7
					reservation.day = day;


					reservation.Title = p.Title;
					reservation.SubTitle = p.SubTitle;
					upcomingCTReservations.add(reservation);

					// A club id missing from the club database gives a null club. Reading its
					// fields then throws and aborts the whole refresh.
					Club club = clubHelper.getClubByClubID(reservation.ClubID);
					Reservation r = helper.newReservationObject();
					r.reservationType = reservation.TypeID;
					r.reservationId = reservation.AppointmentID;
					r.clubId = reservation.ClubID;

					try {
						r.classId = 0;
					}catch(Exception exp){

						return false;
					}

					//Club Data
					r.clubBrand = club.BrandID;
					r.clubName = club.getDescription();
					r.clubAddress = club.getAddress();
					r.clubCity = club.getCity();
					r.clubState = club.getState();
					r.clubZip = club.getZipCode();
					r.clubPhone = club.getPhone();
					r.clubCountry = club.getCountryCode();
					r.clubLatitude = club.getLatitude();
					r.clubLongitude = club.getLongitude();

					//Reservation Data
					try {
						r.instructorId = 0;
						r.instructorName = "";

						r.classScheduleId = 0;

					}catch(Exception exp){

						return false;
					}

					// Pickleball uses the server title as the class name and the subtitle as the
					// court name. Every other amenity is named "Racquetball".
					if (p.AmenityType == 40){
						r.className = reservation.Title;
						r.courtName = reservation.SubTitle;
					}else{
						r.className = "Racquetball";
					}

					// Court number is taken from the amenity description
					try {
						// The court number is what remains after lowercasing and removing
						// "pickleball court", "indoor" and "outdoor". For example, "Pickleball
						// Court 3 Outdoor" becomes "3". If parsing fails, the outer catch swallows
						// it and courtId keeps its default.
						if (p.AmenityType == 40) {
							r.courtId = Integer.parseInt(reservation.AmenityDescription.toLowerCase().replace("pickleball court", "").replace("indoor", "").replace("outdoor", "").trim());
							r.courtName = reservation.SubTitle;
						}else{
							// Needs a space after position 0. The court id is the text before the
							// first space, and the name is the text after it. For example,
							// "2 East" gives courtId 2 and courtName "East".
							int position = reservation.AmenityDescription.indexOf(" ");
							if (position > 0){
								try {
									r.courtId = Integer.parseInt(reservation.AmenityDescription.substring(0, position));
									r.courtName = reservation.AmenityDescription.substring(position + 1);
								} catch (Exception exp) {

								}
							}

						}
					}catch(Exception exp){

					}
					r.reservationDate = date1.getTime();
					r.reservationEndDate = date2.getTime();
					r.duration = reservation.Duration;
					r.WaitlistID = p.WaitlistID;
					// Any positive waitlist id marks the reservation as waitlisted (1); zero or
					// negative gives 0.
					r.isWaitlisted = r.WaitlistID > 0 ? 1 : 0;
					helper.saveReservation(r);
				}

			}

			//sort from earliest date/time
			Collections.sort(upcomingCTReservations, new Comparator<UpcomingReservation>() {
						@Override
						public int compare(UpcomingReservation r1, UpcomingReservation r2) {
							// Sorts ascending by start time. Comparing the values instead of
							// subtracting them avoids overflow when casting a long difference to
							// int.
							if (r1.startTime < r2.startTime) {
								return -1;
							} else if (r1.startTime > r2.startTime) {
								return 1;
							} else {
								return 0;
							}
						}
					}
			);

			// Replaces the previously saved list under this key. This line is only reached when no
			// exception occurred.
			util.SaveObject(App.AppContext(), "upcomingCTReservations", upcomingCTReservations);

		}catch(Exception exp){
			return false;
		}

		return true;
	}

	/**
	 * A null list returns false before anything is cleared, keeping the old class rows. Any
	 * exception afterwards returns false, possibly after the class rows were deleted.
	 */
	public boolean getClassReservtions(Context context) {
		try {

			if (com.garrorex.lib.Lib.ConnectionState() < 0) {
				return false;
			}

			Lib lib = new Lib();
			ArrayList<ClassReservation> classReservations = lib.GetClassReservations(App.AppContext());


			if (classReservations == null){
				return false;
			}

			ReservationsDBOpenHelper helper = ReservationsDBOpenHelper.getInstance(context);
			ClubDBOpenHelper clubHelper = ClubDBOpenHelper.getInstance(context);


			// The passes and the class rows are both rebuilt from the same list. The passes are
			// saved only after the loop finishes every reservation.
			ReservationPasses reservationPasses = new ReservationPasses();
			reservationPasses.removeAll();

					helper.deleteReservations(ReservationsDBOpenHelper.typeClass);

					for(int i = 0; i < classReservations.size(); i++){


				ClassReservation c = classReservations.get(i);

				ReservationPass pass = new ReservationPass(ReservationPass.TYPE_CLASS,
						c.ReserveClubDate.getTime(),
						c.ClassSchedulesID,
						"",
						c.ClassID,
						c.ClassReservationID,
						c.IsCancelledClass,
						c.ClubID);

				reservationPasses.add(pass);

				// A club missing from the club database leaves club null. The club fields below
				// then throw and abort the rest of the list.
				Club club = clubHelper.getClubByClubID(c.ClubID);


						Reservation r = helper.newReservationObject();
						r.reservationType = ReservationsDBOpenHelper.typeClass;
						r.reservationId = c.ClassReservationID;
						r.clubId = c.ClubID;
						r.classId = c.ClassID;

						//Club Data
						r.clubBrand = club.BrandID;
						r.clubName = club.getDescription();
						r.clubAddress = club.getAddress();
						r.clubCity = club.getCity();
						r.clubState = club.getState();
						r.clubZip = club.getZipCode();
						r.clubPhone = club.getPhone();
						r.clubCountry = club.getCountryCode();
						r.clubLatitude = club.getLatitude();
						r.clubLongitude = club.getLongitude();

						//Reservation Data
						r.instructorId = c.InstructorID;
						r.instructorName = c.InstructorName;
						r.classScheduleId = c.ClassSchedulesID;
						r.className = c.ClassName;
						r.TrainingAppointmentID = c.TrainingAppointmentID;

						// The category is looked up by class id together with the club's brand.
						// When no branded class matches, ClassCategoryID keeps its default.
						ClassInfo classInfo = clubHelper.getBrandedClassByClassID(r.classId, r.clubBrand);
						if (classInfo != null) {
							r.ClassCategoryID = classInfo._classCategoryId;
						}


						r.reservationDate = c.ReserveClubDate.getTime();
						// Class rows always get a fixed 60-minute duration, and no end date is
						// set, unlike court and training rows.
						r.duration = 60;
						r.SpotDisplayNumber = c.SpotDisplayNumber;
						r.BookedSpotID = c.BookedSpotID;
						r.isWaitlisted = c.IsWaitList ? 1 : 0;
						helper.saveReservation(r);


			}

			//Save Pass Info
			reservationPasses.Save();

		}catch(Exception exp){
			return false;
		}

		return true;
	}

	/**
	 * Returns null both when offline and when the call throws, so callers cannot tell these cases
	 * apart from a null API result.
	 */
	public ArrayList<AchievementSummary> GetAchievementSummary(Context context, int clubId){

		try {

			if (com.garrorex.lib.Lib.ConnectionState() < 0) {
				return null;
			}

			Lib lib = new Lib();

			return lib.GetAchievementSummary(context, clubId);

		}catch(Exception exp){
			return null;
		}


	}

	/**
	 * A null or empty list returns false. Active achievements are saved and inactive ones deleted,
	 * so the server's list decides which local rows remain.
	 */
	public boolean GetCustomerAchievement(Context context, int modeUse, String startDate, String endDate) {

		ReservationsDBOpenHelper helper = ReservationsDBOpenHelper.getInstance(context);

		try {

			if (com.garrorex.lib.Lib.ConnectionState() < 0) {
				return false;
			}

			Lib lib = new Lib();

			ArrayList<Achievement> achievements = lib.GetAchievementByCustomerID(App.AppContext(), modeUse, startDate, endDate);

			if (achievements == null || achievements.size() == 0){
				return false;
			}

			for (int i = 0; i < achievements.size(); i++) {
				Achievement a = achievements.get(i);

				if (a.Active)
				{
					helper.SaveAchievement(a);
				}else
				{
					helper.DeleteAchievement(a);
				}
			}


		}catch(Exception exp){
			return false;
		}

		return true;
	}

	/**
	 * Builds a date range and stores the history returned for it. A non-integer window value
	 * throws during parsing and returns false.
	 */
	public boolean getReservtionHistory(Context context, boolean getEarlierDate) {

		try {

			String startDate = "";
			String endDate = "";

			if (com.garrorex.lib.Lib.ConnectionState() < 0) {
				return false;
			}

			ReservationsDBOpenHelper helper = ReservationsDBOpenHelper.getInstance(context);

			Lib lib = new Lib();
			Calendar calendar = Calendar.getInstance();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

			//Get End Date
			endDate = sdf.format(calendar.getTime());

			ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(context);

			String m = clubDBOpenHelper.GetDynamic("ReservationHistoryWindow");

			// The window defaults to 90 days back unless the dynamic "ReservationHistoryWindow"
			// setting is non-empty. That setting is added to the day of month, so a negative value
			// reaches back in time.
			int days = -90;

			if (!m.equals("")) {
				days = Integer.parseInt(m);
			}

			// Forward mode fetches from the newest stored history date up to now. With no stored
			// history, it fetches from now plus the window (90 days back by default).
			if (getEarlierDate == false) {

				long maxDate = helper.getMaxDate();

				if (maxDate != 0){
					Date date = new Date();
					date.setTime(maxDate);
					startDate = sdf.format(date);
				}else{
					calendar.add(calendar.DAY_OF_MONTH, days);
					startDate = sdf.format(calendar.getTime());

				}

			} else {

				// Backward mode ends at the oldest stored date and starts one window before it.
				// For example, with -90, the range covers the 90 days before that date. With no
				// stored history, only endDate is moved back by the window and startDate stays
				// empty.
				long minDate = helper.getMinDate();
				if (minDate != 0) {
					Date date = new Date();
					date.setTime(minDate);
					endDate = sdf.format(date);
					Calendar calendar2 = Calendar.getInstance();
					calendar2.setTime(date);
					calendar2.add(calendar.DAY_OF_MONTH, days);
					startDate = sdf.format(calendar2.getTime());

				} else {
					calendar.add(calendar.DAY_OF_MONTH, days);
					endDate = sdf.format(calendar.getTime());

				}

			}

			ArrayList<Reservation> historyReservations = lib.GetReservationHistory(App.AppContext(), startDate, endDate);

			// A null result returns false. Each returned reservation is passed to saveHistory, and
			// no existing history rows are deleted here.
			if (historyReservations == null) {
				return false;
			}

			for (int i = 0; i < historyReservations.size(); i++) {
				Reservation r = historyReservations.get(i);
				helper.saveHistory(r);
			}

		}catch(Exception exp){
			return false;
		}

		return true;
	}

	/**
	 * Unlike the other refreshes, this one does not check connectivity. A null list returns false
	 * before the personal training rows are deleted.
	 */
	public boolean getPTReservations(Context context) {

		ArrayList<UpcomingReservation> upcomingReservations = new ArrayList<>();
		UpcomingReservation reservation = null;

		Lib lib = new Lib();

		ArrayList<TrainingAppointment> scheduledAppointments = lib.GetScheduledAppointments(context);
		UpcomingAppointments upcomingAppointments = new UpcomingAppointments();

		ClubDBOpenHelper clubHelper = ClubDBOpenHelper.getInstance(context);
		ReservationsDBOpenHelper helper = ReservationsDBOpenHelper.getInstance(context);

		if (scheduledAppointments != null) {
			helper.deleteReservations(ReservationsDBOpenHelper.typePt);

			Iterator it = scheduledAppointments.iterator();

			while (it.hasNext()) {
				// Each appointment has its own catch, so a bad one is skipped silently and the
				// method still returns true. Because the reservation is added to the list before
				// the club lookup, a missing club leaves that entry in the saved list but not in
				// the database.
				try {
					TrainingAppointment scheduledAppointment = (TrainingAppointment) it.next();

					reservation = new UpcomingReservation();
					reservation.TypeID = ReservationsDBOpenHelper.typePt;
					reservation.AppointmentID = scheduledAppointment.ID;
					reservation.StartDateTime = scheduledAppointment.StartDateTime;
					reservation.EndDateTime = scheduledAppointment.EndDateTime;
					reservation.ClubID = scheduledAppointment.Club.ID;
					reservation.ClubDescription = scheduledAppointment.Club.Description;
					reservation.TrainerName = scheduledAppointment.Trainer.Name;
					reservation.TrainerID = scheduledAppointment.Trainer.ID;

					String startTime = scheduledAppointment.StartDateTime;

					startTime = startTime.replace("T", " ");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

					Date date1 = sdf.parse(startTime);
					long l1 = date1.getTime();
					reservation.startTime = l1;

					String endTime = scheduledAppointment.EndDateTime;

					endTime = endTime.replace("T", " ");
					Date date2 = sdf.parse(endTime);
					long l2 = date2.getTime();

					long diffMs = l2 - l1;

					reservation.Duration = (int) (diffMs / (60 * 1000));

					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date1);
					int day = calendar.get(Calendar.DAY_OF_WEEK);  //actually returns 1 - 7, Sunday = 1, Monday=2, ... ,Saturday=7
					reservation.day = day;

					upcomingReservations.add(reservation);

					Club club = clubHelper.getClubByClubID(reservation.ClubID);
					Reservation r = helper.newReservationObject();
					r.reservationType = reservation.TypeID;
					r.reservationId = reservation.AppointmentID;
					r.clubId = reservation.ClubID;
					r.classId = 0;

					//Club Data
					r.clubBrand = club.BrandID;
					r.clubName = club.getDescription();
					r.clubAddress = club.getAddress();
					r.clubCity = club.getCity();
					r.clubState = club.getState();
					r.clubZip = club.getZipCode();
					r.clubPhone = club.getPhone();
					r.clubCountry = club.getCountryCode();
					r.clubLatitude = club.getLatitude();
					r.clubLongitude = club.getLongitude();

					//Reservation Data
					r.instructorId = reservation.TrainerID;
					r.instructorName = reservation.TrainerName;

					r.classScheduleId = 0;

					// Personal training rows use a fixed class name and carry the trainer as the
					// instructor.
					r.className = "Personal Training";

					r.reservationDate = date1.getTime();
					r.reservationEndDate = date2.getTime();
					r.duration = reservation.Duration;
					helper.saveReservation(r);
				} catch (Exception exp) {

				}

			}

		}else{
			return false;
		}

		//sort from earliest date/time
		Collections.sort(upcomingReservations, new Comparator<UpcomingReservation>() {
					@Override
					public int compare(UpcomingReservation r1, UpcomingReservation r2) {
						if (r1.startTime < r2.startTime) {
							return -1;
						} else if (r1.startTime > r2.startTime) {
							return 1;
						} else {
							return 0;
						}
					}
				}
		);


		Util util = new Util();

		// Stored under a different key from the court list, so the two upcoming lists are saved
		// separately.
		util.SaveObject(App.AppContext(), "upcomingReservations", upcomingReservations);
		return true;
	}
}
