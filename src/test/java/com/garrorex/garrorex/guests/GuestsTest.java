/*
 * Covers the guest list and the add-guest screen: listing guests, calling, e-mailing and hiding
 * one from a long press, keeping the list across a rotation, refusing a membership with no guest
 * passes, and adding a guest chosen from a club and the phone's contacts. The Contacts provider
 * answers the app's address-book queries. loadedList returns a list only once its adapter is set,
 * and names flattens the rows into one string for matching. longPress drives the fragment's
 * context-menu callbacks directly instead of a real long press.
 */
package com.garrorex.garrorex.guests;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorex.AppTest;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;

import static com.garrorex.garrorex.membership.MembershipTest.clickGrid;
import static com.garrorex.garrorex.search.findclub.FindClubTest.pickNearestClub;
import static com.garrorex.garrorex.search.findclub.FindClubTest.placePhoneAt;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GuestsTest extends AppTest {

    /** The phone's address book: one contact, Lee Park, with a mobile number. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * A phone-number query gets Lee Park's mobile number only when its first selection
         * argument is contact id 7; any other contact gets an empty cursor. Every other query gets
         * one row for contact 7, filled in the caller's projection order.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE});
                if ("7".equals(args[0])) c.addRow(new Object[]{"(626) 555-0117", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
                return c;
            }
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"7", "Lee Park", 1});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Returns the list only after its adapter is set, since callers read rows straight away.
     */
    static ListView loadedList(GuestsActivity guests) {
        ListView list = guests.findViewById(R.id.listViewGuests);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Each name is followed by a bar, so a check for "Sam Rivera|" cannot match a longer name that
     * merely starts with Sam Rivera. An empty list gives an empty string.
     */
    static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            sb.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtGuestName)).getText()).append('|');
        return sb.toString();
    }

    /** Long-presses a row: the fragment builds its context menu, then the item is chosen. */
    static Intent longPress(GuestsActivity guests, ListView list, int position, int itemId) {
        // Takes the first fragment in the activity's manager as the guests fragment.
        GuestsFragment fragment = (GuestsFragment) guests.getSupportFragmentManager().getFragments().get(0);
        RoboMenu menu = new RoboMenu(guests);
        // RoboMenu is not a ContextMenu, so a proxy implements one. Calls declared on ContextMenu
        // itself, such as setting a header, return the proxy so they can be chained. Every other
        // Menu call goes to the RoboMenu, where the test later finds the item.
        ContextMenu contextMenu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(), new Class<?>[]{ContextMenu.class},
                (proxy, m, a) -> m.getDeclaringClass() == ContextMenu.class ? proxy : m.invoke(menu, a));
        // The menu info carries the row's view, its position, and the position again as the id.
        fragment.onCreateContextMenu(contextMenu, list, new AdapterView.AdapterContextMenuInfo(list.getAdapter().getView(position, null, list), position, position));
        MenuItem item = menu.findItem(itemId);
        // The item must be visible for this row, so an action the fragment hides for it fails
        // here.
        assertTrue(item.isVisible());
        fragment.onContextItemSelected(item);
        // Returns the Intent the action started, or null when it started none.
        return shadowOf(guests).getNextStartedActivity();
    }

    @Test
    public void guestsListDialsEmailsAndHides() {
        launchApp();
        logIn();
        // The grid is clicked on an app launched after logging in.
        Intent i = clickGrid(launchApp(), "Guests");
        GuestsActivity guests = Robolectric.buildActivity(GuestsActivity.class, i).setup().get();
        ListView list = loadedList(guests);
        assertTrue(names(list), names(list).contains("Sam Rivera|"));
        // Sam's row index is the number of bars before his name. For "A|B|Sam Rivera|", the prefix
        // "A|B|" splits with limit -1 into A, B and a trailing empty string, three parts, so the
        // index is 2.
        int sam = names(list).substring(0, names(list).indexOf("Sam Rivera|")).split("\\|", -1).length - 1;
        String added = ((TextView) list.getAdapter().getView(sam, null, list).findViewById(R.id.txtGuestAddedDate)).getText().toString();
        assertTrue(added, added.startsWith("Expires "));

        // Call Cell starts an Intent whose data is the guest's number as a tel URI.
        assertEquals("tel:2135550190", longPress(guests, list, sam, R.id.menu_GuestCallCell).getData().toString());
        // E-mail starts a chooser. The mail Intent is its EXTRA_INTENT and lists the guest's
        // address.
        Intent email = longPress(guests, list, sam, R.id.menu_GuestEmail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"sam.rivera@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Hiding removes the row at once. A new GuestsActivity built with no Intent also leaves
        // Sam out, so the hide is kept.
        longPress(guests, list, sam, R.id.menu_GuestHide);
        assertFalse(names(list).contains("Sam Rivera|"));
        GuestsActivity reopened = Robolectric.buildActivity(GuestsActivity.class).setup().get();
        assertFalse(names(loadedList(reopened)).contains("Sam Rivera|"));
    }

    /** Turned once the list has loaded, the screen shows the list again. */
    @Test
    public void theGuestListStaysWhenThePhoneIsTurned() {
        launchApp();
        logIn();
        org.robolectric.android.controller.ActivityController<GuestsActivity> guests =
                Robolectric.buildActivity(GuestsActivity.class, clickGrid(launchApp(), "Guests")).setup();
        loadedList(guests.get());
        // recreate destroys and rebuilds the activity as a rotation does, and the rebuilt screen
        // must show the list again.
        guests.recreate();
        assertTrue(names(loadedList(guests.get())).contains("Sam Rivera|"));
    }

    @Test
    public void aMembershipWithoutGuestPassesIsRefused() {
        launchApp();
        // mbell's membership is expected to have no VIP guest passes.
        logIn("mbell", "Expired#2025");
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(context());
        // The club database is set up and opened so that club 201 can be looked up and handed to
        // the add screen as its selected club.
        db.initializeDatabase(context().getFilesDir().getPath());
        db.open();
        GuestsAddActivity add = Robolectric.buildActivity(GuestsAddActivity.class,
                new Intent(context(), GuestsAddActivity.class).putExtra("selectedClub", db.getClubByClubID("201"))).setup().get();
        ((EditText) add.findViewById(R.id.txtActivityGuests_FirstName)).setText("Ria");
        ((EditText) add.findViewById(R.id.txtActivityGuests_LastName)).setText("Cole");
        ((EditText) add.findViewById(R.id.txtActivityGuests_Phone)).setText("818-555-0133");
        ((android.widget.Spinner) add.findViewById(R.id.spinnerGuests_PhoneType)).setSelection(1);
        // The refusal arrives after the click returns, so the test waits for a dialog with that
        // message.
        add.findViewById(R.id.btnActivityGuests_Process).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Your membership does not include VIP guest passes.".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void addingAGuestFromAClubAndAContactShowsItInTheList() {
        // Registering Contacts under the contacts authority routes the app's contact lookups to
        // the provider above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        placePhoneAt(34.14, -118.15);
        launchApp();
        logIn("tkim", "Garrorex#2027");
        GuestsActivity guests = Robolectric.buildActivity(GuestsActivity.class).setup().get();
        loadedList(guests);
        shadowOf(guests).clickMenuItem(R.id.menu_AddGuest);
        // Add Guest starts the add screen for a result, and that Intent builds the screen.
        GuestsAddActivity add = Robolectric.buildActivity(GuestsAddActivity.class, shadowOf(guests).getNextStartedActivityForResult().intent).setup().get();

        tap(add.findViewById(R.id.btnActivityGuests_Process));
        // With no club chosen, the message starts with the club rule.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Please select a club.\n"));

        tap(add.findViewById(R.id.tvActivityGuests_ClubName));
        pickNearestClub(add, shadowOf(add).getNextStartedActivityForResult().intent);
        assertEquals("Garrorex Pasadena", ((TextView) add.findViewById(R.id.tvActivityGuests_ClubName)).getText().toString());

        tap(add.findViewById(R.id.btnActivityGuests_GetFromContacts));
        Intent contacts = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, contacts.getAction());
        // Returns contact 7's URI as the picker's result. The form then fills first name Lee from
        // Lee Park and the number from the phone query, which the provider answers only for id 7.
        shadowOf(add).receiveResult(contacts, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("Lee", ((EditText) add.findViewById(R.id.txtActivityGuests_FirstName)).getText().toString());
        assertEquals("(626) 555-0117", ((EditText) add.findViewById(R.id.txtActivityGuests_Phone)).getText().toString());

        add.findViewById(R.id.btnActivityGuests_Process).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Guest Pass Created".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Confirming the dialog may start more than one activity, so earlier Intents are skipped
        // until one for GuestsActivity. If none comes, the loop stops on null and the next line
        // fails.
        Intent back = shadowOf(add).getNextStartedActivity();
        while (back != null && (back.getComponent() == null || !back.getComponent().getClassName().equals(GuestsActivity.class.getName())))
            back = shadowOf(add).getNextStartedActivity();
        assertEquals(GuestsActivity.class.getName(), back.getComponent().getClassName());
        GuestsActivity list = Robolectric.buildActivity(GuestsActivity.class, back).setup().get();
        assertTrue(names(loadedList(list)), names(loadedList(list)).contains("Lee Park|"));
    }
}
