package com.facebook.login

import app.api.AccountManager
import app.api.FrameView
import app.network.ApiError
import app.profile.ProfileItem
import app.subscription.model.SubscriptionResult

/**
 * The app's merged follow runnables; [kind] selects the job.
 * 2: unfollow a user (api = AccountManager, key = username).
 * 3: follow a source (api = FrameView, key = source id).
 */
class a_2(
    private val api: Any?,
    private val key: String,
    private val callback: Function2<ApiError?, *, Unit>,
    private val kind: Int
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            2 -> (api as AccountManager).unfollow(key, callback as (ApiError?, ProfileItem?) -> Unit)
            3 -> (api as FrameView).subscribe(key, callback as (ApiError?, SubscriptionResult?) -> Unit)
            else -> {
            }
        }
    }
}
