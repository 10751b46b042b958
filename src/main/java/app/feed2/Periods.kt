package app.feed2

import java.util.Calendar
import java.util.Date

/**
 * Whether [date] falls in the calendar period [field] (Calendar.WEEK_OF_YEAR, MONTH or YEAR) that
 * is [offset] periods from now: 0 this period, -1 the last one.
 */
fun isInPeriod(date: Date, field: Int, offset: Int): Boolean {
    val period = Calendar.getInstance()
    // For example, with MONTH and -1 on 15 March, period is in February.
    period.add(field, offset)
    val day = Calendar.getInstance()
    day.time = date
    if (field == Calendar.WEEK_OF_YEAR) {
        return day.get(Calendar.YEAR) == period.get(Calendar.YEAR) &&
            day.get(Calendar.WEEK_OF_YEAR) == period.get(Calendar.WEEK_OF_YEAR)
    }
    // Month and week numbers repeat every year, so the year must match first. March of last year
    // is not this March.
    if (day.get(Calendar.YEAR) != period.get(Calendar.YEAR)) return false
    return field == Calendar.YEAR || day.get(field) == period.get(field)
}
