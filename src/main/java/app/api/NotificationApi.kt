package app.api

import android.content.Context
import app.api.model.ProfileResponse
import app.network.ApiClient
import app.network.ApiError
import app.notification.NotificationOptionResult

/**
 * The notification calls.
 */
internal class NotificationApi(context: Context) : ApiClient(context) {
    companion object {
        @JvmField
        val VIEW_TYPE = 0
    }

    /**
     * Sends the stored push token of the signed-in user; runs on the calling thread.
     */
    fun syncPushToken(callback: (ApiError?, ProfileResponse?) -> Unit) {
        // Reads the preferences file named after the package. A missing token becomes an empty
        // string and is still posted.
        val token = context.getSharedPreferences(context.applicationContext.packageName, Context.MODE_PRIVATE)
            .getString("push_token", "") ?: ""
        postJson("/notification/token", hashMapOf<String, Any>("token" to token), PushTokenType().type, callback)
    }

    /**
     * Loads the notification options and the user's flags; runs on the calling thread.
     */
    fun fetchNotificationOptions(callback: (ApiError?, NotificationOptionResult?) -> Unit) {
        // No query string is sent.
        getWithQuery("/notification/settings", null, NotificationOptionResultType().type, callback)
    }
}
