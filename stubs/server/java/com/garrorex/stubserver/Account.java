package com.garrorex.stubserver;

/**
 * One member account, as seeded from accounts.json (field names are that file's keys). ID is the
 * customer id, KeyTag the membership barcode. An empty Username means the member has no login yet.
 * Verification details: FirstFiveDigit (card or bank digits), Email, LastName, as the app asks.
 * Password is kept in plain text, as in the seed. Instances are changed only under State's lock.
 */
final class Account {
    public int ID;
    public String KeyTag = "";
    public String FirstName = "";
    public String LastName = "";
    public String Email = "";
    public String HomePhone = "";
    public String WorkPhone = "";
    public String MobilePhone = "";
    public String Address = "";
    public String Address2 = "";
    public String City = "";
    public String State = "";
    public String Zipcode = "";
    public String CountryCode = "USA";
    public String BirthDate = "";
    public int ClubID;
    public String MembershipType = "";
    /** Active, Expired or Cancelled. */
    public String Status = "Active";
    public int CurrentStatus;
    /** yyyy-MM-ddTHH:mm:ss; 1900-01-01T00:00:00 = no expiry. */
    public String ExpDate = Dates.NO_DATE;
    public String MemberSince = "";
    public String Username = "";
    public String Password = "";
    public String FirstFiveDigit = "";
    public String MobileSecretKey = "";
    public int MobileBarcodeID;
    public boolean IsFitness;
    public boolean IsPIF;
    public boolean HasGuests;
    public boolean HasPremium;
    public boolean HasTraining;
    public boolean HasTracking;
    public boolean HasCourts;
    public boolean NeedEFT;
    public int Total60MinSessions;
    public int Total30MinSessions;
    public int SourceID;
    public boolean QRCodeAvailable;
    public boolean MyZoneAvailable;
    /** Last four digits of the card or account on file, shown by the auto-login page. */
    public String Last4Digit = "";
    /** The opaque id in the member's auto-login link and web links (TestEncryptID gives it). */
    public String EncryptedID = "";
    /** The one-time token of the member's QR login code; "" once used. */
    public String QRLoginToken = "";
    /** When QRLoginToken expires (yyyy-MM-ddTHH:mm:ss); "" = no expiry. */
    public String QRLoginTokenExpires = "";
    /** The device registered for QR check-in; "" when none. */
    public String MobileDeviceID = "";
    /** When the QR check-in device last changed; "" when never. */
    public String MobileDeviceChanged = "";
    /** Personal training bookings allowed per week; 0 = no limit. */
    public int PTWeeklyLimited;
    public boolean HasUnlimitedTraining;
    public boolean IsEmployee;
    public int QRClubAlertOn;
    public int GeoFenceLocationState;
    public String MyZoneGuid = "";
    /** The services the member may use, comma-wrapped: 807 pickleball, 1049 priority booking, Emp an employee. */
    public String MemberAccessList = "";

    boolean hasLogin() {
        return Username != null && !Username.isEmpty();
    }

    boolean hasDevice() {
        return MobileDeviceID != null && !MobileDeviceID.isEmpty();
    }

    boolean isActive() {
        return "Active".equalsIgnoreCase(Status);
    }
}
