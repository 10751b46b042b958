/*
 * Adapts a notification-list callback into the feed-list callback. Errors pass straight through, a
 * response becomes a FeedListResult that keeps the response cursor, and a call with neither yields
 * two nulls. Supported notifications become items in response order, and each is preceded by a
 * date-group header item whenever its label differs from the one emitted before it. Labels are
 * read from the presenter's context.
 */
package app.feed2

import android.text.format.DateUtils
import app.notification.NotificationListResult
import model.feed.FeedItem
import model.feed.FeedListResult
import ng.catchup.android.R
import java.util.Calendar
import java.util.Date
import java.util.UUID

class NotificationMapper(
    private val onResult: (FeedFailure?, FeedListResult?) -> Unit,
    private val controller: HomeFeedPresenter
) : (FeedFailure?, NotificationListResult?) -> Unit {
    /**
     * The error is checked first, so a call carrying both a failure and a response reports only
     * the failure.
     */
    override fun invoke(error: FeedFailure?, response: NotificationListResult?) {
        if (error != null) {
            onResult(error, null)
        } else if (response != null) {
            onResult(
                null, FeedListResult(
                    ArrayList<FeedItem>().also { list ->
                        var header: String? = null
                        response.notifications?.forEach {
                            // Only these type and action pairs are kept; any other notification,
                            // including one with a null type, is skipped and produces no header.
                            if (it.type == "content" && it.action == "link" ||
                                it.type == "app" && (it.action == "rate" || it.action == "update") ||
                                it.type == "tag" && it.action == "list" ||
                                it.type == "tag" && it.action == "link" ||
                                it.type == "source" && it.action == "list" ||
                                it.type == "source" && it.action == "link" ||
                                it.type == "user" && (it.action == "link" ||
                                        it.action == "signup" || it.action == "follow")) {
                                // The item keeps the notification's own id and the whole
                                // notification object.
                                val item = FeedItem(id = it.id, type = "notification", notification = it)
                                // Only notifications with a time stamp get a date header.
                                if ((it.stamp ?: 0L) != 0L) {
                                    val date = Date(it.stamp ?: 0L)
                                    (when {
                                        DateUtils.isToday(date.time) -> controller.context.getString(
                                            R.string.today)
                                        // Adding one day and testing for today is true exactly
                                        // when the stamp fell on the previous day.
                                        DateUtils.isToday(date.time + DateUtils.DAY_IN_MILLIS) -> controller.context.getString(
                                            R.string.yesterday)
                                        isInPeriod(date, Calendar.WEEK_OF_YEAR, 0) ->
                                            controller.context.getString(R.string.this_week)
                                        isInPeriod(date, Calendar.MONTH, 0) ->
                                            controller.context.getString(R.string.this_month)
                                        isInPeriod(date, Calendar.MONTH, -1) ->
                                            controller.context.getString(R.string.last_month)
                                        isInPeriod(date, Calendar.YEAR, 0) ->
                                            controller.context.getString(R.string.this_year)
                                        isInPeriod(date, Calendar.YEAR, -1) ->
                                            controller.context.getString(R.string.last_year)
                                        else -> null
                                    })?.takeIf { header != it }?.let {
                                        header = it
                                        // Header entries get a fresh random id because nothing in
                                        // the notification identifies them.
                                        list.add(FeedItem(id = UUID.randomUUID().toString(),
                                            type = "notification_header", title = it))
                                    }
                                }
                                list.add(item)
                            }
                        }
                    },
                    response.cursor
                )
            )
        } else {
            onResult(null, null)
        }
    }
}
