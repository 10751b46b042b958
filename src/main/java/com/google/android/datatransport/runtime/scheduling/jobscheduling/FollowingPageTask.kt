package com.google.android.datatransport.runtime.scheduling.jobscheduling

import app.api.ContentApi
import app.network.ApiError
import model.feed.FeedListResult

/**
 * The home feed's "Following" page: one page of the stories of the followed sources and topics
 * from [cursor].
 */
internal class FollowingPageTask(
    private val cursor: String?,
    private val loader: ContentApi,
    private val callback: (ApiError?, FeedListResult?) -> Unit
) : Runnable {

    override fun run() {
        // Asks for 30 stories per page, starting at cursor.
        loader.loadFollowing(cursor, 30, callback)
    }
}
