package util

import android.content.Context
import android.text.format.DateUtils

/**
 * Formats the time of a story or notification (epoch millis) for display, relative to now
 * ("5 min. ago", "2 days ago"); older times show as a date.
 */
object TimeFormatter {

    @JvmStatic
    fun format(context: Context, millis: Long): String {
        val now = System.currentTimeMillis()
        // Seven days or more in the past shows as an abbreviated date; newer and future times are
        // relative.
        if (now - millis >= DateUtils.WEEK_IN_MILLIS) {
            return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH)
        }
        // With a one-minute resolution, differences under a minute are not shown in seconds.
        return DateUtils.getRelativeTimeSpanString(
            millis, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE
        ).toString()
    }

    @JvmStatic
    fun formatTime(context: Context, millis: Long): String = format(context, millis)
}
