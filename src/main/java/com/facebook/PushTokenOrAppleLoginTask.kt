package com.facebook

import app.api.NotificationApi
import app.api.model.ProfileResponse
import app.network.ApiError
import login2.BasicLogin

/**
 * The app's merged runnables; [kind] selects the job.
 * 5: sends the stored push token of the signed-in user (an empty one once notifications are off).
 * 6: Apple sign-in: completes the login with the id token ActivityAuth returned.
 */
class PushTokenOrAppleLoginTask(private val target: Any?, private val argument: Any?, private val kind: Int) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Any kind other than 5 or 6 does nothing. A target or argument of the wrong type throws
        // ClassCastException in run.
        when (kind) {
            5 -> (target as NotificationApi).syncPushToken(argument as (ApiError?, ProfileResponse?) -> Unit)
            6 -> (target as BasicLogin).completeLogin("apple", argument as String, null, null, null)
            else -> {
            }
        }
    }
}
