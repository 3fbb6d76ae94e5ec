/*
 * Checks the Messenger-based bound service that hands the stored login to a sibling app, and the
 * migration screen that binds to it. Setup makes the package manager report this package for the
 * process uid, then binds once to get the service's binder. askForLogin sends MSG_GET_LOGIN with a
 * reply Messenger and returns the first reply bundle. The migration test routes bindService for
 * the sibling component to that same binder, so the app migrates from its own service.
 */
package com.garrorex.services;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.preference.PreferenceManager;

import com.garrorex.AppTest;
import com.garrorex.garrorex.navigation.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessengerServiceTest extends AppTest {

    /**
     * The binder returned by the service's onBind in setup. Both tests send through it, and the
     * migration test also hands it to bindService.
     */
    private IBinder binder;

    @Before
    public void asTheSiblingAppSeesIt() {
        // The sibling app binds with this app's signature; its uid names this package.
        shadowOf(context().getPackageManager()).setPackagesForUid(Process.myUid(), context().getPackageName());
        // The uid's name is set as well as its package list, so either lookup gives this package.
        shadowOf(context().getPackageManager()).setNameForUid(Process.myUid(), context().getPackageName());
        // create() runs the service's onCreate before onBind, and an empty intent is enough for
        // this bind.
        binder = Robolectric.buildService(MessengerService.class).create().get().onBind(new Intent());
    }

    private Bundle askForLogin() throws Exception {
        // Replies are collected by a handler on the main looper. waitFor keeps checking until one
        // arrives, and only the first reply is returned.
        List<Bundle> replies = new ArrayList<>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.getData());
            }
        });
        // arg1 and arg2 are zeros. replyTo is what gives the service a way to answer this client.
        Message ask = Message.obtain(null, MessengerService.MSG_GET_LOGIN, 0, 0);
        ask.replyTo = client;
        new Messenger(binder).send(ask);
        waitFor(() -> !replies.isEmpty());
        return replies.get(0);
    }

    @Test
    public void boundClientGetsTheStoredLoginOrAnError() throws Exception {
        launchApp();
        // Before any login the reply carries the status "error".
        assertEquals("error", askForLogin().getString("status"));

        logIn("tkim", "Garrorex#2027");
        Bundle login = askForLogin();
        assertEquals("ok", login.getString("status"));
        // The returned username must equal the value stored in the default preferences, not only
        // the name typed at login.
        assertEquals(PreferenceManager.getDefaultSharedPreferences(context()).getString("username", ""), login.getString("username"));
        assertTrue(login.getBoolean("loggedIn"));
    }

    @Test
    public void migrateTakesTheSiblingsLoginAndSignsIn() {
        launchApp();
        logIn("tkim", "Garrorex#2027");
        // Deleting the cached profile file lets the final assertion show that the sign-in
        // downloaded it again.
        context().deleteFile("CustomerBasic");
        shadowOf((Application) context()).setComponentNameAndServiceForBindService(
                new ComponentName("com.garrorex.clubstudio", MessengerService.class.getName()), binder);

        Intent intent = new Intent(context(), MigrateActivity.class).putExtra("FromBrand", 5);
        // setup() runs the screen through create, start and resume, so it binds and starts
        // migrating before the wait below.
        MigrateActivity migrate = Robolectric.buildActivity(MigrateActivity.class, intent).setup().get();
        // Migration completes asynchronously. The test waits until the screen has started its next
        // activity, then checks that the activity is MainActivity.
        waitFor(() -> shadowOf(migrate).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(migrate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(context().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).getBoolean("Migrated", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("loggedIn", false));
        // Signed in at the server with the sibling's login: the member's profile came down again.
        assertTrue(new java.io.File(context().getFilesDir(), "CustomerBasic").exists());
    }
}
