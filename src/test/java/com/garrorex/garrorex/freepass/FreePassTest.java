/*
 * Drives the guest-pass flow in Robolectric: the grid entry, the form opened from a club's menu,
 * the agreement screen that checks the signed name, and the barcode screen that the created pass
 * leads to. Each screen is built by hand from the Intent its predecessor started, so the tests
 * read that Intent off the earlier activity's shadow and pass it to Robolectric.buildActivity.
 * Dialog text is read through dialogMessage. The last test signs twice with the same e-mail and
 * expects the server to refuse the second pass.
 */
package com.garrorex.garrorex.freepass;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrorex.AppTest;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.garrorex.search.findclub.FindClubActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.garrorex.garrorex.membership.MembershipTest.clickGrid;
import static com.garrorex.garrorex.search.findclub.FindClubTest.pickNearestClub;
import static com.garrorex.garrorex.search.findclub.FindClubTest.placePhoneAt;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FreePassTest extends AppTest {

    /**
     * Idles the main looper before reading, so a dialog posted by a click is already shown when
     * its message is fetched. It reads the most recent AlertDialog, so it fails if none has been
     * shown.
     */
    static String dialogMessage() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void guestPassFromAClubIsSignedCreatedShownAndThenOfferedOnTheGrid() {
        // Before any pass exists, the Guest Pass grid entry leads to the club finder, not to a
        // pass.
        assertEquals(FindClubActivity.class.getName(), clickGrid(launchApp(), "Guest Pass").getComponent().getClassName());
        // The form is reached from club 101's detail screen, whose guest-pass menu item starts
        // FreePassActivity.
        ClubDetailActivity club = Robolectric.buildActivity(ClubDetailActivity.class,
                new Intent(context(), ClubDetailActivity.class).putExtra("selectedClub", "101")).setup().get();
        shadowOf(club).clickMenuItem(R.id.menu_guestpass);
        FreePassActivity form = Robolectric.buildActivity(FreePassActivity.class, shadowOf(club).getNextStartedActivity()).setup().get();
        EditText first = form.findViewById(R.id.txtActivityFreepass_FirstName);
        // Pressing Process waits until the first-name field turns enabled.
        waitFor(first::isEnabled);

        tap(form.findViewById(R.id.btnActivityFreepass_Process));
        // An empty form is refused. Its message starts with the first-name rule and continues past
        // a newline, so only that opening is checked.
        assertTrue(dialogMessage(), dialogMessage().startsWith("Please enter your first name.\n"));

        first.setText("Ann");
        ((EditText) form.findViewById(R.id.txtActivityFreepass_LastName)).setText("Lee");
        ((EditText) form.findViewById(R.id.txtActivityFreepass_Email)).setText("ann.lee@example.com");
        ((EditText) form.findViewById(R.id.txtActivityFreepass_Phone)).setText("310-555-0142");
        ((Spinner) form.findViewById(R.id.spinnerFreepass_PhoneType)).setSelection(0);
        tap(form.findViewById(R.id.btnActivityFreepass_Process));
        Intent agreementIntent = shadowOf(form).getNextStartedActivity();
        FreePassAgreementActivity agreement = Robolectric.buildActivity(FreePassAgreementActivity.class, agreementIntent).setup().get();
        // The agreement screen must show non-empty terms text.
        assertTrue(((TextView) agreement.findViewById(R.id.textviewFreePassVerbiage)).getText().length() > 0);

        EditText signature = agreement.findViewById(R.id.textviewFreePassSigName);
        // A signature one letter short is refused with a message that names the full name typed on
        // the form.
        signature.setText("Ann Le");
        agreement.findViewById(R.id.btnActivityFreepass_Process).performClick();
        assertEquals("The name you signed must match 'Ann Lee'", dialogMessage());

        // Surrounding spaces and lower case still match, so " ann lee " is accepted against "Ann
        // Lee".
        signature.setText(" ann lee ");
        agreement.findViewById(R.id.btnActivityFreepass_Process).performClick();
        // Creating the pass is not finished when the click returns, so the test waits for a dialog
        // titled Guest Pass Created.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Guest Pass Created".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // Confirming the dialog and then idling the looper lets the agreement screen start the
        // barcode screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent passIntent = shadowOf(agreement).getNextStartedActivity();
        String barcode = passIntent.getStringExtra("GuestPassbarcode");
        assertFalse(barcode.isEmpty());

        FreePassBarcodeActivity pass = Robolectric.buildActivity(FreePassBarcodeActivity.class, passIntent).setup().get();
        assertEquals(barcode, ((TextView) pass.findViewById(R.id.textviewFreePassBarcode)).getText().toString());
        // The QR view must hold a BitmapDrawable with a bitmap behind it.
        assertNotNull(((BitmapDrawable) ((ImageView) pass.findViewById(R.id.imageViewFreePassQRCode)).getDrawable()).getBitmap());

        // After a fresh launch, the same grid entry goes straight to the barcode screen with the
        // same barcode, so the created pass is kept.
        Intent again = clickGrid(launchApp(), "Guest Pass");
        assertEquals(FreePassBarcodeActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(barcode, again.getStringExtra("GuestPassbarcode"));
    }

    @Test
    public void theTermsButtonShowsTheFreePassTermsInAScrollingBox() {
        launchApp();
        // The form is built with no Intent here, and its terms link still works.
        FreePassActivity form = Robolectric.buildActivity(FreePassActivity.class).setup().get();
        tap(form.findViewById(R.id.tvFreepass_terms));
        // The terms dialog's view is a ScrollView, and its first child is the TextView that holds
        // the terms.
        android.widget.ScrollView box = (android.widget.ScrollView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        String terms = ((TextView) box.getChildAt(0)).getText().toString();
        assertTrue(terms, terms.contains("WAIVER OF LIABILITY"));
    }

    @Test
    public void theFormsClubIsPickedAgainFromTheClubList() {
        // With the phone at 34.14, -118.15, the nearest club is expected to be Garrorex Pasadena.
        placePhoneAt(34.14, -118.15);
        launchApp();
        ClubDetailActivity club = Robolectric.buildActivity(ClubDetailActivity.class,
                new Intent(context(), ClubDetailActivity.class).putExtra("selectedClub", "101")).setup().get();
        shadowOf(club).clickMenuItem(R.id.menu_guestpass);
        FreePassActivity form = Robolectric.buildActivity(FreePassActivity.class, shadowOf(club).getNextStartedActivity()).setup().get();
        TextView clubName = form.findViewById(R.id.tvActivityFreepass_ClubName);
        // Tapping the club name starts the club list for a result. pickNearestClub answers it, and
        // the form then shows the picked club.
        tap(clubName);
        pickNearestClub(form, shadowOf(form).getNextStartedActivityForResult().intent);
        assertEquals("Garrorex Pasadena", clubName.getText().toString());
    }

    @Test
    public void aSecondPassForTheSameEmailIsRefusedWithTheServersReason() {
        launchApp();
        // System.nanoTime makes the address new on every run, so the first request cannot be
        // refused because of a pass left from an earlier run.
        String email = "guest" + System.nanoTime() + "@example.com";
        // The agreement screen is opened directly from a hand-built Intent, skipping the form.
        Intent terms = new Intent(context(), FreePassAgreementActivity.class).putExtra("firstName", "Noa").putExtra("lastName", "Diaz")
                .putExtra("email", email).putExtra("phoneNumber", "323-555-0168").putExtra("clubID", 101)
                .putExtra("phoneType", "Mobile").putExtra("terms", "Terms");
        // The same Intent is used twice: the first signing must end in Guest Pass Created and the
        // second in Guest Pass Error.
        for (String title : new String[]{"Guest Pass Created", "Guest Pass Error"}) {
            FreePassAgreementActivity agreement = Robolectric.buildActivity(FreePassAgreementActivity.class, terms).setup().get();
            ((EditText) agreement.findViewById(R.id.textviewFreePassSigName)).setText("Noa Diaz");
            agreement.findViewById(R.id.btnActivityFreepass_Process).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && title.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        }
        // The error dialog carries the server's reason, which begins with this fixed sentence.
        assertTrue(dialogMessage(), dialogMessage().startsWith("A free pass was already issued to this email address or phone number on "));
    }
}
