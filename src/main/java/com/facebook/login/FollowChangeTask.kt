package com.facebook.login

import app.api.ProfileApi
import app.api.SourceApi
import app.network.ApiError
import app.profile.ProfileItem
import app.subscription.model.SubscriptionResult

/**
 * The app's merged follow runnables; [kind] selects the job.
 * 2: unfollow a user (api = ProfileApi, key = username).
 * 3: follow a source (api = SourceApi, key = source id).
 */
class FollowChangeTask(
    private val api: Any?,
    private val key: String,
    private val callback: Function2<ApiError?, *, Unit>,
    private val kind: Int
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Any other kind does nothing. A wrong api type throws ClassCastException when run.
        when (kind) {
            // The callback cast is unchecked, so a mismatched result type fails only later, inside
            // the callback.
            2 -> (api as ProfileApi).unfollow(key, callback as (ApiError?, ProfileItem?) -> Unit)
            3 -> (api as SourceApi).subscribe(key, callback as (ApiError?, SubscriptionResult?) -> Unit)
            else -> {
            }
        }
    }
}
