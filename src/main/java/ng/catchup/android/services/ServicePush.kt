/*
 * Receives Firebase Cloud Messaging callbacks. Incoming messages become local notifications
 * through NotificationHelper. Refreshed tokens are saved locally and then synced to the server on
 * a background thread, through NotificationApi when the user is signed in and through UserApi
 * otherwise.
 */
package ng.catchup.android.services

import androidx.core.content.edit
import api.NotificationApi
import api.UserApi
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.common.NotificationHelper
import common.UserSyncCallback
import app.prompt.AppContext
import java.util.concurrent.Executors

class ServicePush : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        val notification = remoteMessage.notification

        // The notification payload takes precedence. Its image and link are still overridden by
        // "image" and "link" data keys when those are present.
        if (notification != null) {
            NotificationHelper.showNotification(
                this,
                notification.title,
                notification.body,
                data["image"] ?: notification.imageUrl?.toString(),
                data["link"] ?: notification.link?.toString(),
            )
        } else {

            // A message with neither a notification payload nor any data shows nothing.
            if(data.isNotEmpty()){
                // Data-only message: read the notification fields from the payload.
                NotificationHelper.showNotification(this, data["title"], data["body"], data["image"], data["link"])
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
            // Mode 0 is MODE_PRIVATE. The token is stored under "push_token" in a preferences file
            // named after the package, before any sync is attempted.
            getSharedPreferences(
                applicationContext.packageName,
                0
            )
                .edit {
                    putString("push_token", token)
                }
            // The signed-in state chooses the API: NotificationApi syncs for a signed-in user, and
            // UserApi syncs with the service itself as context otherwise.
            if (AppContext.isSignedIn(this)) {
                val apiNotifications = NotificationApi(this)
                val callback = NotificationHelper.TokenSyncCallback
                var task = Runnable { apiNotifications.syncPushToken(callback) }
                // A new single-thread executor is made on each call and shut down once its task ends.
                Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
            } else {
                val api = UserApi(this)
                val callback = UserSyncCallback
                var task = Runnable { api.syncPushToken(this, callback) }
                Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
            }
    }
}
