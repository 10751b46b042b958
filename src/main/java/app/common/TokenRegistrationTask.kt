package app.common

import android.content.Context
import app.api.NotificationApi
import app.api.UserApi
import app.prompt.AppContext

/**
 * Mode 0: notifications are enabled: sends the stored push token, as the user's when signed in,
 * otherwise as a guest's. Runs on the calling thread.
 */
class TokenRegistrationTask(private val context: Context, private val mode: Int) : Runnable {

    override fun run() {
        // Only mode 0 does anything. Every other value silently does nothing.
        when (mode) {
            // Sign-in state is read when the task runs, not when it was created.
            0 -> if (AppContext.isSignedIn(context)) {
                NotificationApi(context).syncPushToken(NoOpPairActionD)
            } else {
                UserApi(context).syncPushToken(context, NoOpPairActionD)
            }
            else -> {
            }
        }
    }
}
