package com.google.android.datatransport.runtime.scheduling.jobscheduling

import app.api.SyncManager
import app.network.ApiError
import model.feed.FeedListResult

/**
 * The home feed's "Following" page: one page of the stories of the followed sources and topics
 * from [cursor].
 */
internal class g_2(
    private val cursor: String?,
    private val loader: SyncManager,
    private val callback: (ApiError?, FeedListResult?) -> Unit
) : Runnable {

    override fun run() {
        loader.loadFollowing(cursor, 30, callback)
    }
}
