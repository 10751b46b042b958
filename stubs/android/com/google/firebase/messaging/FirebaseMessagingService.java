/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging).
 * This is a plain stand-in: the real SDK is not served by the package registry here and needs
 * Google's Firebase service. Nothing delivers messages or tokens to this service by itself; a
 * caller (e.g. a test) calls onMessageReceived / onNewToken directly.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Base class for a service that receives push messages and new registration tokens. */
public abstract class FirebaseMessagingService extends Service {

    public FirebaseMessagingService() {
    }

    /** Called for each message received. Does nothing by default. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when a new registration token is issued. Does nothing by default. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The SDK's messaging service returns a binder here; this one returns null.
        return null;
    }
}
