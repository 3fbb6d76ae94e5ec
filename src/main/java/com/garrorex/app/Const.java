/*
 * Holds the shared string keys and numeric constants that other classes use to pass values between
 * components and to name stored data. The strings serve as Intent extra names and values, as names
 * handed to the object save and load helpers, and as keys in the default SharedPreferences. A
 * value is linked to its reader only through these strings, so the code that writes a value and
 * the code that reads it must use the same constant. Changing a string that names stored data
 * leaves anything saved under the old name unread. The numbers are durations in milliseconds and
 * int codes for notices.
 */
package com.garrorex.app;

public class Const {

	//Login Intents
	public static final String loginIntent = "LoginIntent";
	public static final String firstRun = "firstRun";
	public static final String firstRunDialog = "firstRunDialog";
	public static final String IsPinCreationReminderLater="digitpincreationreminderlater";
	public static final String reserveIntent = "ReserveIntent";
	public static final String START_INTENT = "StartIntent";
	public static final String START_FOR_RESULT = "startforresult";
	public static final String membershipProfile = "MembershipProfile";
	public static final String membership = "Membership";
	public static final String membershipEdit = "MembershipEdit";
	public static final String membershipTraining = "MembershipTraining";
	public static final String membershipReceipt = "Receipt";
	public static final String membershipReceiptSummary = "ReceiptSummary";
	public static final String membershipCheckins = "MembershipCheckins";
	public static final String membershipUpdated = "MembershipUpdated";
	/**
	 * Cache name under which DownloadDBService saves the profile's MyZone part whenever the server
	 * returns one.
	 */
	public final static String myzone = "myzone";
	//Files
	public static final String customerBasic = "CustomerBasic";
	public static final String accountProfile = "AccountProfile";
	public static final String memberstatus = "memberstatus";
	public static final String digitpin = "4-digitpin";
	public static final String memberPhoto = "MemberPhoto.jpg";
	public static final String cachedTrainerPictures = "cachedTrainerPictures";
	public static final String fileGuestPassBarcode = "GuestPassBarcode";
	public static final String fileCheckinValues = "CheckinValues";
	public static final String fileFreepassValues = "FreepassValues";
	public static final String fileFavoriteClubs = "FavoriteClubs";
	public static final String fileFavoriteClasses = "FavoriteClasses";
	public static final String fileFavoriteInstructors = "FavoriteInstructors";
	public static final String fileTestimonialText = "TestimonialText";
	public static final String fileTestimonialVideo = "TestimonialVideo";
	public static final String latitude="latitude";
	public static final String longitude="longitude";

	public static final int barcodeRefreshTime = 1000;
	/**
	 * The l suffix is required: 180 days is 180 × 86,400,000 = 15,552,000,000 ms, which is above
	 * the int maximum of 2,147,483,647, so an int literal this large would not compile.
	 */
	public static final long guestpasssCreationInterval = 15552000000l;// 180days
	/**
	 * 45 days is 45 × 86,400,000 = 3,888,000,000 ms, also beyond int range, hence the long type.
	 */
	public static final long freepassExpirationTime = 3888000000l;// 45days
	public static final String EXTRA_CLUBID = "RESERVE_CLUBID";
	public static final String EXTRA_CLUB = "RESERVE_CLUB";
	public static final String EXTRA_TRAINER = "RESERVE_TRAINER";
	public static final String EXTRA_DATE = "RESERVE_DATE";
	public static final String EXTRA_TYPE = "RESERVE_TYPE";
	/**
	 * DownloadDBService loads the cached personal-training club from reserve_ptclub and writes
	 * that club's trainer schedule under ptSchedule.
	 */
	public static final String reserve_ptclub="RESERVER_PTCLUB";
	public static final String reserve_ctclub="RESERVER_CTCLUB";
	public static final String ptSchedule="Reservation_PTSchedule";
	public static final String EXTRA_MODE = "RESERVE_MODE";
	public static final String EXTRA_SOURCE = "clubsearch_source";
	public static final String upcomingReservations = "upcomingReservations";
	public static final int AmenityTypeIDForCourt = 1;
	public static final String clubResult="resultofallclubs";
	public final static String maxLat="maxLat";
	public final static String maxLong="maxLong";
	public final static String minLat="minLat";
	public final static String minLong="minLong";
	/**
	 * Keys in the default SharedPreferences. DownloadDBService stores both booleans from each
	 * successful customer profile fetch.
	 */
	public final static String IsQRAvailableForMember="clubIsQRAvailableFromLastCheckin";
	public final static String IsCustomerDeviceActiveForQRCode="IsCustomerDeviceActiveForQRCode";
	public static final String EXTRA_BARCODE = "GuestPassbarcode";

	//Notices
	public static final int notice_NeedEFT = 900001;
	/**
	 * Int codes rather than keys. The four values are distinct, and notice_QRCodeAvailable has the
	 * lowest value even though it is declared last.
	 */
	public static final int notice_NeedCC = 900002;
	public static final int notice_EFTDeclineWarning = 900003;
	public static final int notice_QRCodeAvailable = 900000;
	/**
	 * User-facing message text rather than a key; the \n breaks it onto two lines when shown.
	 */
	public static final String notice_newVersionAvailable = "There is a new version of our application available.\nClick here to visit the Google Play Store.";
	public static final String noticeType_newVersionAvailable = "newversion";
	public static final String WiFiStatus = "wifistatus";
	// Club Database
	public static final long DB_CHECKTIME_POSTAL = 2592000000l;// 30days in miliseconds							
	/**
	 * 3 hours is 3 × 3,600,000 = 10,800,000 ms, which fits in int, so both club check times stay
	 * int and hold the same value.
	 */
	public static final int DB_CHECKTIME_CLUB1 = 10800000;// 3 hours in milliseconds
	public static final int DB_CHECKTIME_CLUB2 = 10800000; // 3 hours in milliseconds
	public static final String db_lastDownloadedString="db_lastDownloadedString";
	public static final String db_lastDownloaded="db_lastDownloaded";
	public static final String firstDatabaseDL="firstDatabaseDL";
	
	/**
	 * These are more string keys. As with every key here, the stored string itself links a saved
	 * value to its reader.
	 */
	public static final String citySelection = "citySelection";
	public static final String clubSelection = "selectedClub";
	public static final String classSelection = "selectedClass";
	public static final String classStartTime = "ClassStartTime";
	public static final String classEndTime = "ClassEndTime";
	public static final String classInstructor = "ClassInstructor";
	public static final String classDetail = "classDetail";
	public static final String userInputSearch = "userInputString";
	public static final String userDistanceSearch = "userDistanceSearch";
	public static final String trainerSelected = "trainerSelected";
	public static final String amenitiySelection = "selectedAmenity";
	public static final String daySelected = "daySelected";
	public static final String instructorSelection = "selectedInstructor";
	public static final String buzzSelection = "buzzSelection";
	public static final String leagueSelection = "selectedLeague";
	public static final String reserveProfile = "ReserveProfile";
	public static final String pageSelection = "pageSelection";
	public static final String passedAction = "passedAction";

	public static final String fromMap = "fromMap";

		
}
