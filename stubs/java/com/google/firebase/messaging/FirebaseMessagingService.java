// Plain stand-in for Firebase Cloud Messaging, which is not served here; called members only.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base service for receiving messages and token refreshes. Nothing delivers to it here, since
 * there is no Firebase connection; subclasses override the callbacks.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
