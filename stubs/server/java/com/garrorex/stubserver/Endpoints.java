package com.garrorex.stubserver;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

import com.garrorex.stubserver.Api.Call;
import com.garrorex.stubserver.Api.Result;

/**
 * The API methods the app calls. register() is the list of what is served (a method not in it
 * answers "Unknown method X"); the handlers are grouped by subject: this class holds the account,
 * profile, device and tracking calls, the others are VisitHandlers (check-ins, receipts, history,
 * achievements, guests), TrainingHandlers (trainers and personal training), CourtHandlers (courts
 * and pickleball), ClassHandlers (group classes), ContentHandlers (inbox, favourites, banners,
 * testimonials, videos) and SyncHandlers (workout calendar and journal). Shapes are those the
 * app's com.garrorex.api.Lib (and the journal's ApiCalls) read for each call.
 */
final class Endpoints extends Handlers {

    private static final SecureRandom RANDOM = new SecureRandom();

    Endpoints(State state) {
        super(state);
    }

    void register(Api api) {
        VisitHandlers visits = new VisitHandlers(state);
        TrainingHandlers training = new TrainingHandlers(state);
        CourtHandlers courts = new CourtHandlers(state);
        ClassHandlers classes = new ClassHandlers(state);
        ContentHandlers content = new ContentHandlers(state);
        SyncHandlers sync = new SyncHandlers(state);

        // accounts and login
        api.publicMethod("ServerTime", this::serverTime);
        api.publicMethod("AuthenticateAccount", this::authenticateAccount);
        api.publicMethod("GetAccountSummary", this::getAccountSummary);
        api.publicMethod("VerifyAccount", this::verifyAccount);
        api.publicMethod("CreateAccount", this::createAccount);
        api.publicMethod("ResetAccount", this::resetAccount);
        api.publicMethod("GetCustomerAutoLoginInfo", this::getCustomerAutoLoginInfo);
        api.publicMethod("TestEncryptID", this::testEncryptId);
        api.publicMethod("QRCodeCreateLogin", this::qrCodeCreateLogin);
        api.publicMethod("GetMemberStatus", this::getMemberStatus);
        api.publicMethod("GetMobileAppVersion", this::getMobileAppVersion);
        api.publicMethod("SavePushMessagingId", this::savePushMessagingId);
        api.publicMethod("TrackAppUser", call -> track(call, "TrackAppUser"));
        api.publicMethod("TrackAppUser2", call -> track(call, "TrackAppUser2"));
        api.publicMethod("TrackAppError", call -> track(call, "TrackAppError"));
        // profile and membership card
        api.privateMethod("GetCustomerProfile", this::getCustomerProfile);
        api.privateMethod("GetCustomer", this::getCustomer);
        api.privateMethod("GetAccountProfile", this::getAccountProfile);
        api.privateMethod("UpdateMemberInfo", this::updateMemberInfo);
        api.privateMethod("GetMemberPhoto", this::getMemberPhoto);
        api.privateMethod("GetCustomerMobileSecretKey", this::getCustomerMobileSecretKey);
        api.privateMethod("IsQRCodeAvailableToMember", this::isQrCodeAvailableToMember);
        api.privateMethod("IsCustomerDeviceActiveForQRCode", this::isCustomerDeviceActiveForQrCode);
        api.privateMethod("UpdateQRClubAlertOn", this::updateQrClubAlertOn);
        api.privateMethod("UpdateClubAlertFlag_GeoFenceLocationState", this::updateGeoFenceLocationState);
        api.privateMethod("SaveMyZoneGuid", this::saveMyZoneGuid);
        // visits, receipts, history, achievements, guests
        api.privateMethod("CheckIntoClub", visits::checkIntoClub);
        api.privateMethod("GetCheckLog2", visits::getCheckLog2);
        api.privateMethod("GetCheckinHistory", visits::getCheckinHistory);
        api.privateMethod("GetReceiptList", visits::getReceiptList);
        api.privateMethod("GetReceipt", visits::getReceipt);
        api.privateMethod("GetReservationHistory", visits::getReservationHistory);
        api.privateMethod("GetAchievementSummary", visits::getAchievementSummary);
        api.privateMethod("GetAchievementByCustomerID", visits::getAchievementByCustomerId);
        api.privateMethod("GetGeofenceClubs", visits::getGeofenceClubs);
        api.publicMethod("GetClubClosures", visits::getClubClosures);
        api.privateMethod("GetVIPGuestList", visits::getVipGuestList);
        api.privateMethod("CreateVIPGuest", visits::createVipGuest);
        api.publicMethod("GetGuestPassVerbiage", visits::getGuestPassVerbiage);
        api.publicMethod("CreateGuestPass", visits::createGuestPass);
        // trainers and personal training
        api.privateMethod("GetClubTrainerBios", training::getClubTrainerBios);
        api.privateMethod("GetClubTrainerBiosWithPhoto", training::getClubTrainerBiosWithPhoto);
        api.privateMethod("GetScheduledTrainerBios", training::getScheduledTrainerBios);
        api.privateMethod("GetScheduledTrainerBiosWithPhoto", training::getScheduledTrainerBiosWithPhoto);
        api.privateMethod("GetPersonalTrainerPhoto", training::getPersonalTrainerPhoto);
        api.publicMethod("GetEmployeePhoto", training::getEmployeePhoto);
        api.privateMethod("GetTrainingSchedule", training::getTrainingSchedule);
        api.privateMethod("GetTrainerAvailability", training::getTrainerAvailability);
        api.privateMethod("CreateTrainingAppointment", training::createTrainingAppointment);
        api.privateMethod("CancelTrainingAppointment", training::cancelTrainingAppointment);
        api.privateMethod("CancelAppointmentValidation", training::cancelAppointmentValidation);
        api.privateMethod("GetScheduledAppointments", training::getScheduledAppointments);
        api.privateMethod("GetUpcomingAppointments", training::getUpcomingAppointments);
        api.privateMethod("GetTrainingHistory", training::getTrainingHistory);
        api.privateMethod("GetTrainingSummary", training::getTrainingSummary);
        // courts and pickleball
        api.privateMethod("GetAmenityAvailability", courts::getAmenityAvailability);
        api.privateMethod("CreateAmenityAppointment_2", courts::createAmenityAppointment);
        api.privateMethod("GetAmenityAppointmentsUpcoming", courts::getAmenityAppointmentsUpcoming);
        api.privateMethod("DeleteAmenityAppointment", courts::deleteAmenityAppointment);
        api.privateMethod("GetAlternateCourtsForAppointment", courts::getAlternateCourtsForAppointment);
        api.privateMethod("ChangeAppointmentCourt", courts::changeAppointmentCourt);
        api.privateMethod("GetPBCourtAvalibility", courts::getPbCourtAvailability);
        api.privateMethod("CreatePickleballAppointment", courts::createPickleballAppointment);
        api.privateMethod("CreatePickleballWaitlist", courts::createPickleballWaitlist);
        api.privateMethod("Pickleball_Waitlist_Cancel", courts::cancelPickleballWaitlist);
        api.privateMethod("CancelPickleballValidation", courts::cancelPickleballValidation);
        // group classes
        api.privateMethod("GetClassesByClubByCustomer", classes::getClassesByClubByCustomer);
        api.privateMethod("GetClassesByMultiClubsByCustomer", classes::getClassesByMultiClubsByCustomer);
        api.privateMethod("ReserveClass", classes::reserveClass);
        api.privateMethod("GetClassReservations", classes::getClassReservations);
        api.privateMethod("CancelClassReservation", classes::cancelClassReservation);
        api.privateMethod("CancelFutureClassReservation", classes::cancelFutureClassReservation);
        api.privateMethod("CreateClassWaitlist", classes::createClassWaitlist);
        api.privateMethod("UpdateCustomerClassWaitlistForConfirmation", classes::updateClassWaitlistForConfirmation);
        api.privateMethod("GetSpotBookingRoomData", classes::getSpotBookingRoomData);
        // inbox, favourites, banners, testimonials, training videos
        api.privateMethod("GetCustomerNotifications", content::getCustomerNotifications);
        api.publicMethod("GetAllMessagesByDeviceID", content::getAllMessagesByDeviceId);
        api.privateMethod("UpdateMessageResponse", content::updateMessageResponse);
        api.privateMethod("UpdateFavoriteClass", content::updateFavoriteClass);
        api.privateMethod("UpdateFavoriteClub", content::updateFavoriteClub);
        api.privateMethod("UpdateFavoriteInstructor", content::updateFavoriteInstructor);
        api.privateMethod("GetFavoriteUpdates", content::getFavoriteUpdates);
        api.publicMethod("GetTestimonialsWritten", content::getTestimonialsWritten);
        api.publicMethod("GetTestimonialsVideo", content::getTestimonialsVideo);
        api.publicMethod("GetBanners", content::getBanners);
        api.publicMethod("GetBannerImage", content::getBannerImage);
        api.privateMethod("GetPTVideoUpdates2", content::getPtVideoUpdates);
        api.privateMethod("GetPTVideoRatings", content::getPtVideoRatings);
        api.privateMethod("RecordVideoRating", content::recordVideoRating);
        // workout calendar and journal
        api.privateMethod("GetWorkoutCalendarUpdates", sync::getWorkoutCalendarUpdates);
        api.privateMethod("AddWorkoutCalendarEntry", sync::addWorkoutCalendarEntry);
        api.privateMethod("UpdateWorkoutCalendarNote", sync::updateWorkoutCalendarNote);
        api.privateMethod("HideCalendar", sync::hideCalendar);
        api.privateMethod("GetPTCalendarUpdates", sync::getPtCalendarUpdates);
        api.privateMethod("GetCustomerWorkoutLists", sync::getCustomerWorkoutLists);
        api.privateMethod("SaveCustomerWorkoutLists", sync::saveCustomerWorkoutLists);
        api.privateMethod("SaveWlqResponseLists", sync::saveWlqResponseLists);
        api.privateMethod("SaveShareWorkout", sync::saveShareWorkout);
    }

    // --- accounts and login ------------------------------------------------------------------

    /** Value: the server's current local time, yyyy-MM-ddTHH:mm:ss (Lib.ServerTime reads it as a string). */
    Result serverTime(Call call) {
        return ok(Dates.now());
    }

    /** Value in: a MemberAccount with Username and Password. Value out: the member's MemberAccount. */
    Result authenticateAccount(Call call) {
        Account a = state.authenticate(call.valueField("Username"), call.valueField("Password"));
        if (a == null) {
            return fail(Api.BAD_LOGIN);
        }
        rememberDevice(call, a);
        return ok(Shapes.memberAccount(a));
    }

    /** Value in: MemberAccount.BarcodeID (the key tag). Value out: AccountSummary. */
    Result getAccountSummary(Call call) {
        String keyTag = call.valueField("BarcodeID");
        Account a = state.byKeyTag(keyTag);
        if (a == null) {
            return fail("We could not find a membership with key tag " + keyTag + ". Please check the number on your key tag.");
        }
        if (!a.IsFitness) {
            return fail("This membership can't be used with the app.");
        }
        String domain = a.Email.contains("@") ? a.Email.substring(a.Email.indexOf('@') + 1) : "";
        return ok(obj("BarcodeID", a.KeyTag, "IsFitness", a.IsFitness, "HasEmail", !a.Email.isEmpty(),
                "HasLogin", a.hasLogin(), "EmailDomain", domain, "IsPIF", a.IsPIF, "Zipcode", a.Zipcode));
    }

    /**
     * Value in: MemberAccount with BarcodeID, Zipcode and the one detail the app asked for: the
     * email for paid-in-full members with an email on file, the last name for those without, the
     * first five card or bank digits for everyone else.
     */
    Result verifyAccount(Call call) {
        JsonObject v = call.valueObject();
        Account a = state.byKeyTag(strOf(v, "BarcodeID"));
        if (a == null) {
            return fail("We could not find that membership.");
        }
        String problem = verification(a, v);
        return problem == null ? ok(Shapes.memberAccount(a)) : fail(problem);
    }

    /** Why the request's verification detail does not match the account; null when it does. */
    private static String verification(Account a, JsonObject v) {
        String zip = strOf(v, "Zipcode").trim();
        if (!zip.isEmpty() && !zip.equals("0") && !zip.equalsIgnoreCase(a.Zipcode)) {
            return "The zip code does not match our records.";
        }
        if (a.IsPIF && !a.Email.isEmpty()) {
            return strOf(v, "Email").trim().equalsIgnoreCase(a.Email) ? null : "The email address does not match our records.";
        }
        if (a.IsPIF) {
            return strOf(v, "LastName").trim().equalsIgnoreCase(a.LastName) ? null : "The last name does not match our records.";
        }
        return !a.FirstFiveDigit.isEmpty() && strOf(v, "FirstFiveDigit").trim().equals(a.FirstFiveDigit) ? null
                : "The digits do not match the card or bank account on file.";
    }

    /** Value in: the verified MemberAccount plus the new Username, Password and (optionally) Email. */
    Result createAccount(Call call) {
        return setLogin(call, false);
    }

    /** As CreateAccount, for a membership that already has a login: replaces it. */
    Result resetAccount(Call call) {
        return setLogin(call, true);
    }

    private Result setLogin(Call call, boolean reset) {
        JsonObject v = call.valueObject();
        Account a = state.byKeyTag(strOf(v, "BarcodeID"));
        if (a == null) {
            return fail("We could not find that membership.");
        }
        if (!reset && a.hasLogin()) {
            return fail("This membership already has an account. Use Reset Account to change its login.");
        }
        if (reset && !a.hasLogin()) {
            return fail("This membership has no account yet. Use Create Account instead.");
        }
        String problem = verification(a, v);
        if (problem != null) {
            return fail(problem);
        }
        String username = strOf(v, "Username").trim();
        String password = strOf(v, "Password");
        String email = strOf(v, "Email").trim();
        problem = loginProblem(a, username, password);
        if (problem != null) {
            return fail(problem);
        }
        if (!email.isEmpty() && !isEmail(email)) {
            return fail("Please enter a valid email address.");
        }
        a.Username = username;
        a.Password = password;
        if (!email.isEmpty()) {
            a.Email = email;
        }
        return ok(Shapes.memberAccount(a));
    }

    /** The app's rules for a login (six characters or more, no spaces), plus a free username. */
    private String loginProblem(Account a, String username, String password) {
        if (username.length() < 6 || username.contains(" ")) {
            return "User names have at least 6 characters and no spaces.";
        }
        if (password == null || password.length() < 6 || password.contains(" ")) {
            return "Passwords have at least 6 characters and no spaces.";
        }
        Account owner = state.byUsername(username);
        if (owner != null && owner != a) {
            return "The user name " + username + " is taken. Please choose another.";
        }
        return null;
    }

    /** Value in: the id from the member's auto-login link. Value out: AutoLoginInfo. */
    Result getCustomerAutoLoginInfo(Call call) {
        Account a = state.byEncryptedId(call.valueString());
        if (a == null) {
            return fail("This link is not valid. Please use the link in your latest email.");
        }
        return ok(obj("IsValid", a.isActive(), "CustBrandID", 1, "CustomerID", a.ID, "BarcodeID", a.KeyTag,
                "FirstName", a.FirstName, "LastName", a.LastName, "Email", a.Email, "Zipcode", a.Zipcode,
                "HasEmail", !a.Email.isEmpty(), "HasLogin", a.hasLogin(), "IsPIF", a.IsPIF,
                "FirstFiveDigit", a.FirstFiveDigit, "Last4Digit", a.Last4Digit,
                "Message", a.isActive() ? null : "Your membership is " + a.Status.toLowerCase() + ". Please contact your club."));
    }

    /** Value in: a customer id. Value out: the id as it appears in the member's links. */
    Result testEncryptId(Call call) {
        Account a = state.byId(call.valueInt(0));
        return a == null ? fail("Unknown customer " + call.valueString() + ".") : ok(a.EncryptedID);
    }

    /**
     * Value in: CreateAccountRequest (Token from the member's QR login code, IpAddress, Reset).
     * Creates the login (or, with Reset, replaces it), registers the calling device for QR
     * check-in and answers CreateAccountResponse with the new login and a token for the next
     * QR login ("expiry |token").
     */
    Result qrCodeCreateLogin(Call call) {
        JsonObject v = call.valueObject();
        Account a = state.byLoginToken(strOf(v, "Token"));
        if (a == null || (!a.QRLoginTokenExpires.isEmpty() && Dates.parse(a.QRLoginTokenExpires).isBefore(now()))) {
            return fail("This QR code is not valid or has already been used. Please ask the front desk for a new one.");
        }
        if (!a.isActive()) {
            return fail("Your membership is " + a.Status.toLowerCase() + ". Please contact your club.");
        }
        if (a.hasLogin() && !boolOf(v, "Reset")) {
            return fail("This membership already has a login.");
        }
        String device = strOf(call.client, "DeviceID");
        if (device.isEmpty()) {
            return fail("This device could not be identified.");
        }
        if (!a.hasLogin()) {
            a.Username = freeUsername(a);
        }
        a.Password = randomText("abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789", 10);
        registerDevice(a, device);
        LocalDateTime expires = now().plusDays(30);
        a.QRLoginToken = randomText("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 24);
        a.QRLoginTokenExpires = Dates.format(expires);
        return ok(obj("StatusCode", 0, "CustomerId", a.ID, "MobileBarcodeID", a.MobileBarcodeID, "SecretKey", a.MobileSecretKey,
                "ServerTime", Dates.utc(Instant.now()), "UserName", a.Username, "Password", a.Password,
                "Token", Dates.format(expires) + " |" + a.QRLoginToken));
    }

    /** First initial and last name, lower case, with the customer id added when taken. */
    private String freeUsername(Account a) {
        String base = (a.FirstName.isEmpty() ? "" : a.FirstName.substring(0, 1)) + a.LastName;
        base = base.toLowerCase().replaceAll("[^a-z0-9]", "");
        String name = base.length() >= 6 ? base : base + a.ID;
        return state.byUsername(name) == null ? name : base + a.ID;
    }

    private static String randomText(String alphabet, int length) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) {
            b.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return b.toString();
    }

    /** Value in: a customer id (as a number or JSON text). Value out: MemberStatus. */
    Result getMemberStatus(Call call) {
        Account a = state.byId(call.valueInt(0));
        return a == null ? fail("Unknown customer " + call.valueString() + ".") : ok(Shapes.memberStatus(a));
    }

    /** Value: the current app version code as a JSON string (CheckForNewVersion parses it as an int). */
    Result getMobileAppVersion(Call call) {
        return ok(content().AppVersion);
    }

    /** Value in: PushMessagingRegistration. Links the device to the member for the inbox. */
    Result savePushMessagingId(Call call) {
        JsonObject v = call.valueObject();
        String device = strOf(v, "DeviceID").trim();
        String token = strOf(v, "DeviceToken").trim();
        int customerId = intOf(v, "CustomerID", 0);
        if (device.isEmpty() || token.isEmpty()) {
            return fail("A device id and a push token are required.");
        }
        if (customerId != 0 && state.byId(customerId) == null) {
            return fail("Unknown customer " + customerId + ".");
        }
        Model.PushRegistration r = new Model.PushRegistration();
        r.DeviceID = device;
        r.DeviceToken = token;
        r.CustomerID = customerId;
        r.AppID = intOf(v, "AppID", 0);
        r.OptIn = boolOf(v, "PushOptInFlag");
        r.Modified = Instant.now();
        state.pushRegistrations.put(device, r);
        if (customerId != 0) {
            state.deviceMembers.put(device, customerId);
        }
        return ok(null);
    }

    /** Value in: TrackUser, TrackUser2 or TrackError. Kept in memory. */
    Result track(Call call, String kind) {
        if (!call.value.isJsonObject() || strOf(call.valueObject(), "Operation").isEmpty()) {
            return fail("A tracking record needs an Operation.");
        }
        if (kind.equals("TrackAppError") && !call.valueObject().has("Details")) {
            return fail("An error record needs Details.");
        }
        state.tracking.add(new Model.Track(kind, strOf(call.client, "DeviceID"), call.valueObject(), Instant.now()));
        if (state.tracking.size() > 10000) {
            state.tracking.remove(0);
        }
        return ok(null);
    }

    // --- profile and membership card ---------------------------------------------------------

    /**
     * Value: CustomerBasic, AccountProfileList (Key/Value lines), MemberStatus, MyZone,
     * IsQRCodeAvailableToMember (boolean), IsCustomerDeviceActiveForQRCode (0 or 1, for the
     * calling device), and for that device SecretKey and MobileBarcodeID, plus
     * CustomerServicesByClub and QRPageMessage.
     */
    Result getCustomerProfile(Call call) {
        Account a = call.account;
        rememberDevice(call, a);
        boolean thisDevice = a.hasDevice() && a.MobileDeviceID.equals(strOf(call.client, "DeviceID"));
        List<Map<String, Object>> services = new ArrayList<>();
        if (a.HasPremium && a.isActive()) {
            for (int category : club().reservableCategories(a.ClubID)) {
                services.add(obj("UICategoryId", category, "ClubNumber", a.ClubID));
            }
        }
        return ok(obj("CustomerBasic", Shapes.customerBasic(a),
                "AccountProfileList", Shapes.accountProfile(a, state.clubName(a.ClubID)),
                "MemberStatus", Shapes.memberStatus(a),
                "MyZone", Shapes.myZone(a, club().clubHasAmenity(a.ClubID, 16)),
                "IsQRCodeAvailableToMember", a.QRCodeAvailable && a.isActive(),
                "IsCustomerDeviceActiveForQRCode", thisDevice ? 1 : 0,
                "SecretKey", thisDevice ? a.MobileSecretKey : null,
                "MobileBarcodeID", a.MobileBarcodeID,
                "CustomerServicesByClub", services,
                "QRPageMessage", content().QRPageMessage));
    }

    Result getCustomer(Call call) {
        return ok(Shapes.customerBasic(call.account));
    }

    Result getAccountProfile(Call call) {
        Account a = call.account;
        return ok(Shapes.accountProfile(a, state.clubName(a.ClubID)));
    }

    /** Value in: the member's CustomerBasic with edited email, phones and address. */
    Result updateMemberInfo(Call call) {
        Account a = call.account;
        JsonObject v = call.valueObject();
        int id = intOf(v, "ID", 0);
        if (id != 0 && id != a.ID) {
            return fail("You can only update your own information.");
        }
        String email = strOf(v, "Email").trim();
        if (!isEmail(email)) {
            return fail("Please enter a valid email address.");
        }
        String[] phones = { strOf(v, "HomePhone").trim(), strOf(v, "MobilePhone").trim(), strOf(v, "WorkPhone").trim() };
        boolean anyPhone = false;
        for (String p : phones) {
            if (!p.isEmpty() && !isPhone(p)) {
                return fail("Phone numbers have 10 digits, e.g. (213) 555-0100.");
            }
            anyPhone |= !p.isEmpty();
        }
        if (!anyPhone) {
            return fail("Please enter at least one phone number.");
        }
        String address = strOf(v, "Address").trim();
        String city = strOf(v, "City").trim();
        String st = strOf(v, "State").trim().toUpperCase();
        String zip = strOf(v, "Zipcode").trim().toUpperCase();
        if (address.isEmpty() || city.isEmpty()) {
            return fail("Please enter your street address and city.");
        }
        if (!st.matches("[A-Z]{2}")) {
            return fail("Please enter the two-letter state or province.");
        }
        boolean usZip = zip.matches("\\d{5}(-\\d{4})?");
        boolean caZip = zip.matches("[ABCEGHJ-NPRSTVXY]\\d[ABCEGHJ-NPRSTV-Z][ -]?\\d[ABCEGHJ-NPRSTV-Z]\\d");
        if (!(a.CountryCode.equals("CAN") ? caZip : usZip)) {
            return fail(a.CountryCode.equals("CAN") ? "Please enter a valid postal code." : "Please enter a valid zip code.");
        }
        a.Email = email;
        a.HomePhone = phones[0];
        a.MobilePhone = phones[1];
        a.WorkPhone = phones[2];
        a.Address = address;
        a.Address2 = strOf(v, "Address2").trim();
        a.City = city;
        a.State = st;
        a.Zipcode = zip;
        return ok(Shapes.customerBasic(a));
    }

    /** Value: {Photo: PNG bytes}, a placeholder in the member's colour. */
    Result getMemberPhoto(Call call) {
        return ok(obj("Photo", Png.forId(call.account.ID, 160, 160)));
    }

    /**
     * Registers the device for QR check-in. Value in: BarcodeRequest. Status codes as the app
     * reads them: 0 registered (Value {MobileBarCodeID, SecretKey, ServerTime, StatusCode});
     * 1 another device holds the card and the request did not ask to move it; 2 refused (the
     * membership has no QR check-in, or the card moved devices within the last 24 hours);
     * 3 the request had no device id. Codes 1 to 3 come with Success false and Value {StatusCode}.
     */
    Result getCustomerMobileSecretKey(Call call) {
        Account a = call.account;
        JsonObject v = call.valueObject();
        String device = strOf(v, "DeviceID").trim();
        if (device.isEmpty()) {
            return Result.fail("This device could not be identified.", obj("StatusCode", 3));
        }
        if (!a.QRCodeAvailable || !a.isActive()) {
            return Result.fail("Mobile check-in is not available for your membership.", obj("StatusCode", 2));
        }
        if (a.hasDevice() && !a.MobileDeviceID.equals(device)) {
            if (!boolOf(v, "IsOverwriteExisting")) {
                return Result.fail("Your membership card is active on another device.", obj("StatusCode", 1));
            }
            if (!a.MobileDeviceChanged.isEmpty() && Dates.parse(a.MobileDeviceChanged).isAfter(now().minusHours(24))) {
                return Result.fail("Your membership card moved to another device less than 24 hours ago.", obj("StatusCode", 2));
            }
        }
        registerDevice(a, device);
        return ok(obj("MobileBarCodeID", a.MobileBarcodeID, "SecretKey", a.MobileSecretKey,
                "ServerTime", Dates.utc(Instant.now()), "StatusCode", 0));
    }

    /** Makes device the member's QR check-in device; a new device gets a new secret key. */
    private void registerDevice(Account a, String device) {
        if (!device.equals(a.MobileDeviceID)) {
            if (a.hasDevice() || a.MobileSecretKey.isEmpty()) {
                a.MobileSecretKey = "GRX" + randomText("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567", 13);
            }
            if (a.hasDevice()) {
                a.MobileDeviceChanged = Dates.now();
            }
            a.MobileDeviceID = device;
        }
        state.deviceMembers.put(device, a.ID);
    }

    /** The device a member signs in from receives their inbox messages. */
    private void rememberDevice(Call call, Account a) {
        String device = strOf(call.client, "DeviceID");
        if (!device.isEmpty()) {
            state.deviceMembers.put(device, a.ID);
        }
    }

    /** Value: true when the membership includes QR check-in (read as the text "true"). */
    Result isQrCodeAvailableToMember(Call call) {
        return ok(call.account.QRCodeAvailable && call.account.isActive());
    }

    /** Value in: BarcodeRequest.DeviceID. Value: 1 when that device holds the member's card, else 0. */
    Result isCustomerDeviceActiveForQrCode(Call call) {
        Account a = call.account;
        String device = strOf(call.valueObject(), "DeviceID");
        return ok(a.hasDevice() && a.MobileDeviceID.equals(device) ? 1 : 0);
    }

    /** Value in: 1 or 0, the member's choice of club arrival alerts. */
    Result updateQrClubAlertOn(Call call) {
        int on = call.valueInt(-1);
        if (on != 0 && on != 1) {
            return fail("The alert setting is 0 or 1.");
        }
        call.account.QRClubAlertOn = on;
        return ok(on);
    }

    /** Value in: 1 or 0, whether the member allows location alerts near clubs. */
    Result updateGeoFenceLocationState(Call call) {
        int setting = call.valueInt(-1);
        if (setting != 0 && setting != 1) {
            return fail("The location setting is 0 or 1.");
        }
        call.account.GeoFenceLocationState = setting;
        return ok(setting);
    }

    /** Value in: the MyZone belt's guid. Value: the customer ids linked to it (this member). */
    Result saveMyZoneGuid(Call call) {
        Account a = call.account;
        String guid = call.valueString().trim();
        if (!a.MyZoneAvailable) {
            return fail("MyZone is not part of your membership.");
        }
        if (guid.length() < 8) {
            return fail("That is not a MyZone id.");
        }
        for (Account other : state.accounts()) {
            if (other != a && guid.equalsIgnoreCase(other.MyZoneGuid)) {
                return fail("This MyZone belt is linked to another member.");
            }
        }
        a.MyZoneGuid = guid;
        return ok(List.of(a.ID));
    }
}
