/*
 * Robolectric tests of the membership card check-in flow: logging in, agreeing to the terms,
 * registering this device and showing the rotating QR code. agreeToTerms taps the Yes button on
 * CheckinTermsActivity and returns the Intent it starts: the QR screen, the reregister screen or
 * the refusal screen. activate shows RegisterDeviceDialogFragment on the home screen and taps its
 * positive button. To make the app see a different phone, the tests change deviceId and the
 * IsCustomerDeviceActiveForQRCode flags in the default and private_preferences files. They then
 * check which screen follows and what the flags hold.
 */
package com.garrorex.garrorex.checkin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.AppTest;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues;
import com.garrorex.app.MobileMembershipService;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.lib.totp.Base32String;
import com.lib.totp.TotpGenerator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import static com.garrorex.garrorex.membership.MembershipTest.clickGrid;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CheckinTest extends AppTest {

    /** Agrees to the check-in terms; returns the screen the answer leads to. */
    static Intent agreeToTerms(Intent terms) {
        // Builds the terms screen from the given Intent; its error text must be hidden before Yes
        // is tapped.
        CheckinTermsActivity activity = Robolectric.buildActivity(CheckinTermsActivity.class, terms).setup().get();
        assertFalse(activity.findViewById(R.id.txtError).isShown());
        tap(activity.findViewById(R.id.btnYes));
        // The answer arrives asynchronously, so the poll uses peek, which leaves the Intent
        // queued, and only then takes it with get.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void membershipCardRegistersThisDeviceThenShowsTheRotatingQrCode() {
        launchApp();
        logIn();
        // A fresh home screen after logging in; its Membership Card tile must first lead to the
        // terms screen.
        Intent terms = clickGrid(launchApp(), "Membership Card");
        assertEquals(CheckinTermsActivity.class.getName(), terms.getComponent().getClassName());
        Intent qr = agreeToTerms(terms);
        assertEquals(CheckinActivity.class.getName(), qr.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<CheckinActivity> screen = Robolectric.buildActivity(CheckinActivity.class, qr).setup();
        CheckinActivity checkin = screen.get();
        TextView barcode = checkin.findViewById(R.id.barcode);
        waitFor(() -> barcode.getText().length() > 0);
        CheckinValues values = new AppUtil().GetCheckinValues();
        // Rebuilds the expected code from the stored secret: the current TOTP code, parsed as an
        // int, is Base32-encoded and prefixed with four zeros, so four characters can be taken
        // from the end even for a short encoding; an encoding of "AB" gives "0000AB" and so
        // "00AB".
        String code = "0000" + Base32String.encode(Integer.parseInt(new TotpGenerator(values.SecretKey, values.TimeDiff).getCode()));
        String text = barcode.getText().toString();
        // The barcode must be "@1", those four characters, any four Base32 characters, then the
        // Base32 encoding of 5100001.
        assertTrue(text, text.matches("@1" + code.substring(code.length() - 4) + "[0-9A-V]{4}" + Base32String.encode(5100001)));
        // The card screen is paused and stopped before the grid is clicked again, which now leads
        // straight to CheckinActivity with no terms screen.
        screen.pause().stop();

        Intent again = clickGrid(launchApp(), "Membership Card");
        assertEquals(CheckinActivity.class.getName(), again.getComponent().getClassName());
    }

    /** Under native graphics (as the README's run draws screens) the stored photo is decoded from its file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCardShowsTheMembersStoredPhoto() {
        launchApp();
        logIn();
        Intent qr = agreeToTerms(clickGrid(launchApp(), "Membership Card"));
        android.app.Application app = (android.app.Application) context();
        // Clears earlier started services, so the next one taken is the refresh that
        // CheckinActivity starts during setup.
        shadowOf(app).clearStartedServices();
        org.robolectric.android.controller.ActivityController<CheckinActivity> screen = Robolectric.buildActivity(CheckinActivity.class, qr).setup();
        CheckinActivity checkin = screen.get();
        // The card's refresh downloads and stores the member's photo, then tells the screen.
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals(MobileMembershipService.class.getName(), refresh.getComponent().getClassName());
        // The service is created and run by hand; the photo it stores must then reach the
        // ImageView as a bitmap 160 pixels wide.
        Robolectric.buildService(MobileMembershipService.class, refresh).create().startCommand(0, 1);
        ImageView photo = checkin.findViewById(R.id.imageMemberPhoto);
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 160);
        screen.pause().stop();
    }

    @Test
    public void reregisteringThisPhoneMarksItActiveInBothPreferenceFiles() {
        launchApp();
        // member 100002 gets a login, as the create steps give it, and her card goes on another phone first
        MemberAccount priya = new MemberAccount();
        priya.BarcodeID = "2100020093";
        priya.Email = "priya.natarajan@example.net";
        priya.Username = "pnatarajan";
        priya.Password = "Fit#Priya1";
        // CreateAccount must succeed, because the logIn that follows uses these credentials.
        assertTrue(new Lib().CreateAccount(context(), priya));
        logIn("pnatarajan", "Fit#Priya1");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());
        SharedPreferences privatePrefs = context().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        // The nanoTime suffix makes each deviceId new, so the app sees a phone it has not
        // registered.
        prefs.edit().putString("deviceId", "first-phone-" + System.nanoTime()).commit();
        // On the first phone, agreeing to the terms leads directly to the card.
        assertEquals(CheckinActivity.class.getName(), agreeToTerms(new Intent(context(), CheckinTermsActivity.class)).getComponent().getClassName());

        // A new deviceId plus a false active flag in both preference files makes the second visit
        // to the terms offer reregistering.
        prefs.edit().putString("deviceId", "second-phone-" + System.nanoTime()).putBoolean("IsCustomerDeviceActiveForQRCode", false).commit();
        privatePrefs.edit().putBoolean("IsCustomerDeviceActiveForQRCode", false).commit();
        Intent reregister = agreeToTerms(new Intent(context(), CheckinTermsActivity.class));
        assertEquals(CheckinReregisterActivity.class.getName(), reregister.getComponent().getClassName());
        CheckinReregisterActivity again = Robolectric.buildActivity(CheckinReregisterActivity.class, reregister).setup().get();
        tap(again.findViewById(R.id.btnYes));
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(CheckinActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // Yes on the reregister screen must set the flag to true in both the default preferences
        // and private_preferences.
        assertTrue(prefs.getBoolean("IsCustomerDeviceActiveForQRCode", false));
        assertTrue(privatePrefs.getBoolean("IsCustomerDeviceActiveForQRCode", false));
    }

    /** Shows the newer activation dialog on the home screen, as the contactless tile does, and taps its Yes. */
    static RegisterDeviceDialogFragment activate(MainActivity main) {
        // The dialog's context field is set by hand before showing; idling the looper lets the
        // dialog be created, so getDialog returns it before its positive button is clicked.
        RegisterDeviceDialogFragment dialog = RegisterDeviceDialogFragment.newInstance(RegisterDeviceDialogFragment.ACTION_ACTIVATE, false);
        dialog.context = main;
        dialog.show(main.getSupportFragmentManager(), "activate");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void theActivationDialogRegistersAnotherPhoneIsOfferedReregisteringAndAnExpiredMemberIsRefused() {
        launchApp();
        logIn("tkim", "Garrorex#2027");
        MainActivity main = launchApp();
        activate(main);
        // Activation is done once the stored check-in values hold MemberId 5100004 and a non-empty
        // secret key.
        waitFor(() -> new AppUtil().GetCheckinValues().MemberId == 5100004);
        assertFalse(new AppUtil().GetCheckinValues().SecretKey.isEmpty());
        assertTrue(context().getSharedPreferences("private_preferences", android.content.Context.MODE_PRIVATE).getBoolean("IsCustomerDeviceActiveForQRCode", false));
        // signing in again on this phone: the login's profile tells the tiles it is registered
        context().getSharedPreferences("private_preferences", android.content.Context.MODE_PRIVATE).edit().remove("IsCustomerDeviceActiveForQRCode").commit();
        new com.garrorex.api.Lib().Logout(context());
        logIn("tkim", "Garrorex#2027");
        assertTrue(context().getSharedPreferences("private_preferences", android.content.Context.MODE_PRIVATE).getBoolean("IsCustomerDeviceActiveForQRCode", false));

        // A new deviceId makes this a second phone for the same member, so the terms now lead to
        // the reregister screen, with no error shown.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("deviceId", "second-phone-" + System.nanoTime()).commit();
        Intent reregister = agreeToTerms(new Intent(context(), CheckinTermsActivity.class));
        assertEquals(CheckinReregisterActivity.class.getName(), reregister.getComponent().getClassName());
        CheckinReregisterActivity again = Robolectric.buildActivity(CheckinReregisterActivity.class, reregister).setup().get();
        assertFalse(again.findViewById(R.id.txtError).isShown());
        tap(again.findViewById(R.id.btnYes));
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(CheckinActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // This login's member is refused at both entries: the terms lead to the cannot-reregister
        // screen, and the activation dialog answers with a snackbar.
        logIn("mbell", "Expired#2025");
        assertEquals(CheckinCannotReregisterActivity.class.getName(),
                agreeToTerms(new Intent(context(), CheckinTermsActivity.class)).getComponent().getClassName());
        RegisterDeviceDialogFragment refused = activate(launchApp());
        waitFor(() -> {
            // The snackbar is attached to the dialog's window, so it is looked up from that
            // window's root view by Material's snackbar_text id.
            TextView snack = refused.getDialog().getWindow().getDecorView().getRootView().findViewById(com.google.android.material.R.id.snackbar_text);
            return snack != null && snack.getText().toString().equals("Mobile check-in is not available for your membership.");
        });
    }
}
