package com.facebook

import app.api.ContentQueryTask
import app.network.ApiClient

/**
 * The app's merged runnables; [kind] selects the job.
 * 3: the discover feed: the first page of the trending stories (ContentQueryTask kind 0).
 */
class TrendingFirstPageTask(private val target: Any?, private val argument: Any?, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            // The query runs at once on this runnable's thread; no new executor is created.
            3 -> ContentQueryTask(null, target as ApiClient, argument as Function2<*, *, *>, 0).run()
            else -> {
            }
        }
    }
}
