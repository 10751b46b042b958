package com.facebook.bolts

import app.api.UserApi
import app.api.SourceApi
import app.network.ApiError
import app.subscription.model.SubscriptionResult

/**
 * The app's merged runnables; [kind] selects the job.
 * 2: unfollow a source (first = SourceApi, second = source id).
 * 3: forgot password (first = email, second = UserApi).
 */
class UnfollowOrForgotPasswordTask(
    private val first: Any?,
    private val second: Any?,
    private val callback: Function2<ApiError?, *, Unit>,
    private val kind: Int
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Any other kind does nothing. A wrong type in first or second throws ClassCastException
        // here.
        when (kind) {
            // The callback cast is unchecked, so a mismatched result type fails only when the
            // callback uses its result.
            2 -> (first as SourceApi).unsubscribe(second as String, callback as (ApiError?, SubscriptionResult?) -> Unit)
            3 -> (second as UserApi).forgotPassword(first as String, callback as (ApiError?, app.auth.UserForgotResult?) -> Unit)
            else -> {
            }
        }
    }
}
