package com.garrorex.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The JSON shapes the app reads, built from an Account. Each class's field names are exactly those
 * of the app's class in com.garrorex.api that Gson fills from it (named in each comment). Smaller
 * answers are built with obj(...), keyed by the app's field names.
 */
final class Shapes {

    /** The brand's web site (an example domain) for the links the server hands out. */
    static final String WEB = "https://www.gymchain.example";

    private Shapes() {
    }

    /** A JSON object of name/value pairs, in order: obj("A", 1, "B", "x"). */
    static Map<String, Object> obj(Object... namesAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            m.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return m;
    }

    /** com.garrorex.api.MemberAccount, without the password. */
    static final class MemberAccount {
        String BarcodeID;
        String Zipcode;
        String Email;
        String Username;
        String Password = "";
        String FirstName;
        String LastName;
        String FirstFiveDigit = "";
        int CustomerID;
    }

    /** com.garrorex.api.AccountAlerts. */
    static final class AccountAlerts {
        boolean NeedEFT;
    }

    /** com.garrorex.api.CustomerBasic. */
    static final class CustomerBasic {
        int ID;
        int ClubID;
        String FirstName;
        String LastName;
        String BarcodeID;
        String LoginBarcodeID;
        String Email;
        int CurrentStatus;
        String HomePhone;
        String WorkPhone;
        String MobilePhone;
        String Address;
        String Address2;
        String City;
        String State;
        String Zipcode;
        String MemberSince;
        AccountAlerts Alerts;
        int Total60MinSessions;
        int Total30MinSessions;
        int SourceID;
        boolean HasGuests;
        boolean HasPremium;
        boolean HasTraining;
        boolean HasTracking;
        boolean HasCourts;
        boolean HasUnlimitedTraining;
        boolean HasUnlimitedPrivateTraining;
        String UnlimitedTrainingURL;
        int PerSessionPt25;
        int PerSessionPt50;
        int PTWeeklyLimited;
        String EncryptedID;
        String MemberAccessList;
    }

    /** com.garrorex.api.MemberStatus. StatusBgColor is hex without '#', as CheckinFragment adds it. */
    static final class MemberStatus {
        String Status;
        String ServerTime;
        String ExpDate;
        String StatusBgColor;
    }

    /** com.garrorex.api.MyZone: the member's optional services, 1 = available. */
    static final class MyZone {
        String Message;
        int IsAvailableToMember;
        int IsEmployee;
        int IsTextOptIn;
        int IsPTVideosEnabled;
        int IsVideoSessionAvailable;
        int IsClubReservationAvailable;
        int IsStretchAvailable;
        int IsHIITAvailable;
        int IsHotYogaAvailable;
        int IsPilatesAvailable;
        int IsGroupTrainingAvailable;
        int IsNCFITAvailable;
        String StretchLandingPageURL = "";
        String HIITLandingPageURL = "";
        String HotYogaLandingPageURL = "";
        String PilatesLandingPageURL = "";
        String GroupTrainingLandingPageURL = "";
    }

    /**
     * One line of an account profile list: Key "*" starts a section titled Value, Key "-" is
     * skipped, a Key containing "HasPremium:" is a flag, anything else is shown as "Key Value".
     */
    static final class KeyValue {
        final String Key;
        final String Value;

        KeyValue(String key, String value) {
            Key = key;
            Value = value;
        }
    }

    static MemberAccount memberAccount(Account a) {
        MemberAccount m = new MemberAccount();
        m.BarcodeID = a.KeyTag;
        m.Zipcode = a.Zipcode;
        m.Email = a.Email;
        m.Username = a.Username;
        m.FirstName = a.FirstName;
        m.LastName = a.LastName;
        m.CustomerID = a.ID;
        return m;
    }

    static CustomerBasic customerBasic(Account a) {
        CustomerBasic c = new CustomerBasic();
        c.ID = a.ID;
        c.ClubID = a.ClubID;
        c.FirstName = a.FirstName;
        c.LastName = a.LastName;
        c.BarcodeID = a.KeyTag;
        c.LoginBarcodeID = a.KeyTag;
        c.Email = a.Email;
        c.CurrentStatus = a.CurrentStatus;
        c.HomePhone = a.HomePhone;
        c.WorkPhone = a.WorkPhone;
        c.MobilePhone = a.MobilePhone;
        c.Address = a.Address;
        c.Address2 = a.Address2;
        c.City = a.City;
        c.State = a.State;
        c.Zipcode = a.Zipcode;
        c.MemberSince = a.MemberSince;
        c.Alerts = new AccountAlerts();
        c.Alerts.NeedEFT = a.NeedEFT;
        c.Total60MinSessions = a.Total60MinSessions;
        c.Total30MinSessions = a.Total30MinSessions;
        c.SourceID = a.SourceID;
        c.HasGuests = a.HasGuests;
        c.HasPremium = a.HasPremium;
        c.HasTraining = a.HasTraining;
        c.HasTracking = a.HasTracking;
        c.HasCourts = a.HasCourts;
        c.HasUnlimitedTraining = a.HasUnlimitedTraining;
        c.HasUnlimitedPrivateTraining = false;
        c.UnlimitedTrainingURL = a.HasUnlimitedTraining ? WEB + "/training/unlimited" : "";
        // the seeded members train on packages (Total..MinSessions); none pays per session
        c.PerSessionPt25 = 0;
        c.PerSessionPt50 = 0;
        c.PTWeeklyLimited = a.PTWeeklyLimited;
        c.EncryptedID = a.EncryptedID;
        c.MemberAccessList = a.MemberAccessList;
        return c;
    }

    static MemberStatus memberStatus(Account a) {
        MemberStatus s = new MemberStatus();
        s.Status = a.Status;
        s.ServerTime = Dates.now();
        s.ExpDate = a.ExpDate;
        s.StatusBgColor = a.isActive() ? "2E7D32" : "C62828";
        return s;
    }

    /** The member's services; Pilates needs a reformer studio (amenity 16) at the home club. */
    static MyZone myZone(Account a, boolean homeClubHasReformers) {
        MyZone z = new MyZone();
        z.IsAvailableToMember = a.MyZoneAvailable ? 1 : 0;
        z.Message = a.MyZoneAvailable ? "" : "MyZone heart-rate tracking is not part of your membership.";
        z.IsEmployee = a.IsEmployee ? 1 : 0;
        z.IsPTVideosEnabled = a.isActive() ? 1 : 0;
        z.IsVideoSessionAvailable = a.HasTraining ? 1 : 0;
        z.IsClubReservationAvailable = a.isActive() ? 1 : 0;
        z.IsHIITAvailable = a.HasPremium ? 1 : 0;
        z.HIITLandingPageURL = a.HasPremium ? WEB + "/hiit" : "";
        z.IsPilatesAvailable = a.HasPremium && homeClubHasReformers ? 1 : 0;
        z.PilatesLandingPageURL = z.IsPilatesAvailable == 1 ? WEB + "/pilates" : "";
        z.IsGroupTrainingAvailable = a.isActive() ? 1 : 0;
        z.GroupTrainingLandingPageURL = a.isActive() ? WEB + "/group-training" : "";
        return z;
    }

    /** The sections of the member's account profile, in the order the app shows them. */
    static List<KeyValue> accountProfile(Account a, String homeClubName) {
        List<KeyValue> list = new ArrayList<>();
        list.add(new KeyValue("HasPremium:", a.HasPremium ? "True" : "False"));
        list.add(new KeyValue("*", "Membership"));
        list.add(new KeyValue("Member:", a.FirstName + " " + a.LastName));
        list.add(new KeyValue("Key Tag:", a.KeyTag));
        list.add(new KeyValue("Membership Type:", a.MembershipType));
        list.add(new KeyValue("Status:", a.Status));
        list.add(new KeyValue("Home Club:", homeClubName));
        list.add(new KeyValue("Member Since:", Dates.display(a.MemberSince)));
        list.add(new KeyValue("Expiration Date:", Dates.display(a.ExpDate)));
        list.add(new KeyValue("*", "Contact Information"));
        list.add(new KeyValue("Email:", a.Email));
        list.add(new KeyValue("Phone:", !a.MobilePhone.isEmpty() ? a.MobilePhone : !a.HomePhone.isEmpty() ? a.HomePhone : a.WorkPhone));
        String street = a.Address2.isEmpty() ? a.Address : a.Address + ", " + a.Address2;
        list.add(new KeyValue("Address:", street + ", " + a.City + ", " + a.State + " " + a.Zipcode));
        if (a.HasTraining) {
            list.add(new KeyValue("*", "Personal Training"));
            list.add(new KeyValue("60-Minute Sessions:", Integer.toString(a.Total60MinSessions)));
            list.add(new KeyValue("30-Minute Sessions:", Integer.toString(a.Total30MinSessions)));
        }
        return list;
    }
}
