/*
 * Exercises the home-screen widgets through Robolectric's widget manager. Each test creates a
 * widget, delivers an update the way a launcher would, and reads the views it renders. Buttons
 * either start an activity directly or broadcast to their provider. clickBroadcast picks up that
 * broadcast and delivers it to the widget's own provider, then idles the main looper so posted
 * work finishes. Login state, pushed messages, reservations and phone registration are set up
 * first, because each provider reads them when it builds its views. The static counters on
 * LAFWidget are checked as the widget leaves them after an update.
 */
package com.garrorex.garrorex.widgets;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.garrorex.AppTest;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.checkin.CheckinTermsActivity;
import com.garrorex.garrorex.navigation.ContactlessCheckinActivity;
import com.garrorex.garrorex.notifications.NotificationsActivity;
import com.garrorex.garrorex.settings.ConfigureWidgetActivity;
import com.garrorex.services.LafFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lib.totp.Base32String;
import com.lib.totp.TotpGenerator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetsTest extends AppTest {

    private ShadowAppWidgetManager widgets() {
        // The shadow of the app's widget manager, which creates widgets and returns the views they
        // last rendered.
        return shadowOf(AppWidgetManager.getInstance(context()));
    }

    /**
     * Android hands a broadcast with a component to that receiver only; Robolectric hands it to
     * every receiver whose filter matches, so the other widget providers are left out here.
     */
    private void onlyProvider(Class<?> provider) {
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
            // Only widget providers other than the one under test are removed. Other receivers
            // stay registered.
            if (w.broadcastReceiver instanceof AppWidgetProvider && w.broadcastReceiver.getClass() != provider) {
                context().unregisterReceiver(w.broadcastReceiver);
            }
        }
    }

    /** What Android hands the provider when the widget is placed or its update period comes round. */
    private void launcherUpdate(Class<?> provider, int id) {
        // Carries just this widget's id, as a launcher's update for one placed widget does.
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(context(), provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id });
        // Fails early if the id belongs to a different provider than the caller expects.
        assertEquals(provider, widgets().getAppWidgetProviderFor(id).getClass());
        // Calls onReceive directly rather than broadcasting, so no other registered provider sees
        // the update.
        widgets().getAppWidgetProviderFor(id).onReceive(context(), update);
        // Runs work the provider posted to the main thread before the caller reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a widget button whose PendingIntent broadcasts to the provider, and delivers it as Android does. */
    private void clickBroadcast(int id, View button) {
        button.performClick();
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // The click's broadcast is the one most recently recorded.
        Intent click = sent.get(sent.size() - 1);
        // Checks that the PendingIntent is addressed to this widget's own provider before
        // delivering it there.
        assertEquals(widgets().getAppWidgetProviderFor(id).getClass().getName(), click.getComponent().getClassName());
        widgets().getAppWidgetProviderFor(id).onReceive(context(), click);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Application app() {
        // The cast assumes context() returns the Application.
        return (Application) context();
    }

    @Test
    public void mainWidgetShowsMessageCountAndOpensItsScreens() {
        launchApp();
        logIn();
        Map<String, String> data = new HashMap<>();
        data.put("Type", "msg");
        data.put("Action", "i");
        data.put("MessageId", "9101");
        data.put("Title", "Sauna closed");
        // A "msg" push goes through the messaging service, which records a message that the widget
        // can then count.
        Robolectric.buildService(LafFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));

        int id = widgets().createWidget(LAFWidget.class, R.layout.laf_widget);
        launcherUpdate(LAFWidget.class, id);
        View widget = widgets().getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.laf_widget_imgMsgCount2).getVisibility());
        // The count is static and shared across tests, so at least one is required, not exactly
        // one.
        assertTrue(LAFWidget.messageCount >= 1);

        // The messages button goes through the provider, which then starts the notifications
        // screen.
        clickBroadcast(id, widget.findViewById(R.id.laf_widget_btnMessages2));
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), next.getComponent().getClassName());

        // The check-in button starts its activity directly, with no round trip through the
        // provider.
        widget.findViewById(R.id.laf_widget_btnCheckIn2).performClick();
        next = shadowOf(app()).getNextStartedActivity();
        assertEquals(ContactlessCheckinActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void settingsHideAButtonAndLoggedOutMessagesClickRefuses() {
        launchApp();
        int id = widgets().createWidget(LAFWidget.class, R.layout.laf_widget);
        // Must run before the configure screen, whose change broadcasts an update to the widget
        // providers.
        onlyProvider(LAFWidget.class);
        ConfigureWidgetActivity settings = Robolectric.buildActivity(ConfigureWidgetActivity.class).setup().get();
        settings.findViewById(R.id.chkShowContactlessCheckin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!((CheckBox) settings.findViewById(R.id.chkShowContactlessCheckin)).isChecked());
        // The saved choice is applied to the existing widget straight away, without a launcher
        // update.
        assertEquals(View.GONE, widgets().getViewFor(id).findViewById(R.id.laf_widget_btnCheckIn2).getVisibility());

        clickBroadcast(id, widgets().getViewFor(id).findViewById(R.id.laf_widget_btnMessages2));
        // The test never logs in, so the provider refuses the messages click with a toast.
        assertEquals("You are not logged in", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tallWidgetListsTheMembersUpcomingTraining() {
        launchApp();
        logIn();
        // Removing the file first means the wait below only ends on a fresh write.
        context().deleteFile("upcomingReservations");
        com.garrorex.services.ServiceUtil.GetReservationsService(true);
        // The reservations service writes "upcomingReservations" when it is done, so its
        // appearance marks the end of the fetch.
        waitFor(() -> new java.io.File(context().getFilesDir(), "upcomingReservations").exists());

        int id = widgets().createWidget(LAFWidget.class, R.layout.laf_widget);
        android.os.Bundle tall = new android.os.Bundle();
        tall.putInt("semAppWidgetRowSpan", 2);
        // The options are set before the update, so the provider builds the tall layout with the
        // reservations list.
        AppWidgetManager.getInstance(context()).updateAppWidgetOptions(id, tall);
        launcherUpdate(LAFWidget.class, id);
        assertTrue(LAFWidget.reservationCount > 0);
        assertEquals(View.VISIBLE, widgets().getViewFor(id).findViewById(R.id.laf_widget_imgReservationCount2).getVisibility());

        // The adapter intent carries the widget id, as the widget's collection view passes it.
        Intent adapter = new Intent(context(), LAFWidgetReservationsService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        android.widget.RemoteViewsService.RemoteViewsFactory rows =
                Robolectric.buildService(LAFWidgetReservationsService.class, adapter).create().get().onGetViewFactory(adapter);
        // onCreate must run before getCount, or the factory has no rows loaded.
        rows.onCreate();
        assertTrue(rows.getCount() > 0);
        // Inflates the RemoteViews row into a real view so its text can be read.
        View row = rows.getViewAt(0).apply(context(), null);
        // Rows for personal training are titled "PT with " and then the trainer.
        assertTrue(((android.widget.TextView) row.findViewById(R.id.laf_widget_ReservationName)).getText().toString().startsWith("PT with "));
    }

    @Test
    public void qrWidgetAsksToSignInThenToTurnOnPhoneCheckIn() {
        launchApp();
        int id = widgets().createWidget(LAFQRWidget.class, R.layout.laf_qr_widget);
        launcherUpdate(LAFQRWidget.class, id);
        // While signed out, only the sign-in message part is shown.
        assertEquals(View.VISIBLE, widgets().getViewFor(id).findViewById(R.id.laf_qr_widget_NotLoggedIn).getVisibility());
        assertEquals(View.GONE, widgets().getViewFor(id).findViewById(R.id.laf_qr_widget_LoggedIn).getVisibility());

        logIn();
        launcherUpdate(LAFQRWidget.class, id);
        // Signed in but with the phone not registered, the widget asks to turn on phone check-in.
        assertEquals(View.VISIBLE, widgets().getViewFor(id).findViewById(R.id.laf_qr_widget_QRNotEnabled).getVisibility());
        assertEquals(View.GONE, widgets().getViewFor(id).findViewById(R.id.laf_qr_widget_NotLoggedIn).getVisibility());
    }

    @Test
    public void qrWidgetShowsTheCheckInQrOnceThisPhoneIsRegistered() throws Exception {
        launchApp();
        logIn();
        int id = widgets().createWidget(LAFQRWidget.class, R.layout.laf_qr_widget);
        // The member registers this phone through the grid's Membership Card and its terms.
        Intent terms = com.garrorex.garrorex.membership.MembershipTest.clickGrid(launchApp(), "Membership Card");
        CheckinTermsActivity agree = Robolectric.buildActivity(CheckinTermsActivity.class, terms).setup().get();
        agree.findViewById(R.id.btnYes).performClick();
        // The terms screen moving on marks the end of the registration.
        waitFor(() -> shadowOf(agree).peekNextStartedActivity() != null);

        launcherUpdate(LAFQRWidget.class, id);
        View widget = widgets().getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.laf_qr_widget_LoggedIn).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.laf_qr_widget_QRNotEnabled).getVisibility());
        // Reads the rendered QR image back as pixels and decodes it with ZXing to get its text.
        android.graphics.Bitmap qr = ((android.graphics.drawable.BitmapDrawable) ((ImageView) widget.findViewById(R.id.laf_qr_widget_QR)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The member's time code, the minutes of the year and the mobile barcode id the registration stored.
        CheckinValues2 values = new AppUtil().GetCheckinValues();
        // The TOTP code is parsed as an int and Base32-encoded, then padded with four zeros so
        // that the last four characters always exist. For example, an encoding of "AB" becomes
        // "0000AB", and its last four characters are "00AB".
        String code = "0000" + Base32String.encode(Integer.parseInt(new TotpGenerator(values.SecretKey, 0).getCode()));
        // Expected layout: "@1", four characters of time code, four Base32 characters (0-9, A-V)
        // for the minutes of the year, and then the member id in Base32.
        assertTrue(text, text.matches("@1" + code.substring(code.length() - 4) + "[0-9A-V]{4}" + Base32String.encode(values.MemberId)));
    }

    @Test
    public void checkInWidgetOpensThePopupWhichAsksForLogin() {
        launchApp();
        int id = widgets().createWidget(LAFWidgetCheckIn.class, R.layout.laf_checkin_widget);
        launcherUpdate(LAFWidgetCheckIn.class, id);
        // Clicking the signed-in area starts the popup and marks that it came from the widget.
        widgets().getViewFor(id).findViewById(R.id.laf_checkin_widget_LoggedIn).performClick();
        Intent popup = shadowOf(app()).getNextStartedActivity();
        assertEquals(LAFCheckinWidgetPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertTrue(popup.getBooleanExtra("fromWidget", false));
        LAFCheckinWidgetPopupActivity activity = Robolectric.buildActivity(LAFCheckinWidgetPopupActivity.class, popup).setup().get();
        // Signed out, the popup sends the user to the login screen as soon as it is set up.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.garrorex.garrorex.login.LoginActivity", login.getComponent().getClassName());
    }

    @Test
    public void checkInWidgetShowsTheMembersCardWhenLoggedIn() {
        launchApp();
        // Signs in a different member from the default login.
        logIn("tkim", "Garrorex#2027");
        // The member (not the one whose card another test put on another phone) has registered this phone through the grid's Membership Card and its terms.
        CheckinTermsActivity agree = Robolectric.buildActivity(CheckinTermsActivity.class,
                com.garrorex.garrorex.membership.MembershipTest.clickGrid(launchApp(), "Membership Card")).setup().get();
        agree.findViewById(R.id.btnYes).performClick();
        waitFor(() -> shadowOf(agree).peekNextStartedActivity() != null);
        int id = widgets().createWidget(LAFWidgetCheckIn.class, R.layout.laf_checkin_widget);
        launcherUpdate(LAFWidgetCheckIn.class, id);
        widgets().getViewFor(id).findViewById(R.id.laf_checkin_widget_LoggedIn).performClick();
        Intent popup = shadowOf(app()).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<LAFCheckinWidgetPopupActivity> screen = Robolectric.buildActivity(LAFCheckinWidgetPopupActivity.class, popup).setup();
        LAFCheckinWidgetPopupActivity activity = screen.get();
        // The popup shows the first and last name on separate lines.
        assertEquals("Taylor\nKim", ((android.widget.TextView) activity.findViewById(R.id.QRFirstName)).getText().toString());
        // The barcode text starts with the same "@1" prefix as the QR widget's code.
        assertTrue(((android.widget.TextView) activity.findViewById(R.id.barcode)).getText().toString().startsWith("@1"));
        // Pausing and stopping also runs the popup's teardown steps without error.
        screen.pause().stop();
    }
}
