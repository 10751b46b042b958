/*
 * Turns in-app link paths into screen launches and supplies helpers for URLs, Custom Tabs,
 * collection-to-array copying and calendar arithmetic. handleDeepLink tests the path against
 * string resources in a fixed order: exact keys first, then prefixed keys through stripPathPrefix.
 * Each match builds an Intent or state object that is started from the given activity. openListing
 * and openFeed are the shared launch paths for list-style targets, and both finish through
 * showAdThenStart. The calendar helpers build on floorDiv, floorDivMod and isLeapYear and read the
 * month tables with an offset of 12 in leap years, so month numbers are 0-based throughout.
 */
package app.links

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import app.feed3.FeedItemNode
import app.user.viewmodel.SourceState
import app.follow.TagState
import app.tags.model.TagItem
import app.ui.launch.showAdThenStart
import app.util.RatingPrompt
import article.ArticleData
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import content.ContentItem
import ng.catchup.android.R
import ng.catchup.android.activities.ActivityBase
import story.StoryData
import story.StoryItem

object DeepLinkRouter {

    /**
     * Process-wide nullable slot that nothing in this object assigns, so any user must have set it
     * elsewhere and must handle null.
     */
    @JvmField
    var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Zero-length result shared by every copyToArray call on an empty collection; with no elements
     * there is nothing for one caller to change under another.
     */
    @JvmField
    val EMPTY_ARRAY: Array<Any?> = arrayOfNulls<Any>(0)

    // Days per month, common year first, then leap year.
    @JvmField
    val DAYS_IN_MONTH = intArrayOf(
        31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31,
        31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
    )

    // Days before the first of each month, common year first, then leap year.
    @JvmField
    val DAYS_BEFORE_MONTH = intArrayOf(
        0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334,
        0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335
    )

    // Drops the scheme, a leading "www." and a trailing slash.
    @JvmStatic
    fun toDisplayUrl(url: String): String {
        var result = url
        if (result.startsWith("http://")) {
            result = result.substring(7)
        } else if (result.startsWith("https://")) {
            result = result.substring(8)
        }
        if (result.startsWith("www.")) {
            result = result.substring(4)
        }
        // Only one slash is removed, so "x.com//" becomes "x.com/".
        if (result.endsWith("/")) {
            result = result.substring(0, result.length - 1)
        }
        return result
    }

    // The settings rows call the display form of a link normalizeUrl.
    @JvmStatic
    fun normalizeUrl(url: String): String = toDisplayUrl(url)

    // Floor division that also stores the non-negative remainder in remainder[0].
    @JvmStatic
    fun floorDivMod(value: Long, divisor: Long, remainder: LongArray): Long {
        // The divisor must be positive and remainder must have at least one slot; for example 13
        // and 7 give 1 with remainder 6.
        if (value >= 0L) {
            remainder[0] = value % divisor
            return value / divisor
        }
        // Integer division truncates toward zero, so shifting by one and subtracting one rounds
        // down instead: -1 and 7 give (0)/7-1 = -1, and remainder -1-7*(-1) = 6.
        val quotient = (value + 1L) / divisor - 1L
        remainder[0] = value - divisor * quotient
        return quotient
    }

    // Browsers that handle http links and also offer a Custom Tabs service.
    @JvmStatic
    fun getCustomTabsBrowsers(context: Context): ArrayList<ResolveInfo> {
        val pm = context.packageManager
        val activityIntent = Intent()
            .setAction("android.intent.action.VIEW")
            .addCategory("android.intent.category.BROWSABLE")
            .setData(Uri.fromParts("http", "", null))
        // The http URI with an empty host matches apps that open web links in general, not one
        // site.
        val resolvedActivities = pm.queryIntentActivities(activityIntent, 0)
        val browsers = ArrayList<ResolveInfo>()
        for (info in resolvedActivities) {
            val serviceIntent = Intent()
            // A candidate is kept only if its own package also resolves this Custom Tabs service
            // action; otherwise it is skipped.
            serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
            serviceIntent.setPackage(info.activityInfo.packageName)
            if (pm.resolveService(serviceIntent, 0) != null) {
                browsers.add(info)
            }
        }
        return browsers
    }

    @JvmStatic
    fun ellipsize(text: String, maxLength: Int?): String {
        // A null maxLength disables truncation; otherwise the first maxLength characters are kept
        // and "..." is appended, so "abcdef" with 4 gives "abcd...", seven characters long.
        if (maxLength != null && text.length > maxLength) {
            return "${text.dropLast(text.length - maxLength)}..."
        }
        return text
    }

    @JvmStatic
    fun buildCustomTabsIntent(context: Context): CustomTabsIntent {
        // Only the default toolbar colour is set, resolved from R.color.colorPrimary against the
        // given context.
        val tabBuilder = CustomTabsIntent.Builder()
        val params = CustomTabColorSchemeParams.Builder()
            .setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .build()
        tabBuilder.setDefaultColorSchemeParams(params)
        return tabBuilder.build()
    }

    // Splits epoch millis into year, month (0-based), day of month, day of week (1-7),
    // day of year (1-based) and millis of day.
    @JvmStatic
    fun toDateFields(millis: Long, fields: IntArray?): IntArray {
        // A caller array is reused only if it holds all six fields, so callers must read the
        // returned array rather than the one they passed.
        val result = if (fields == null || fields.size < 6) IntArray(6) else fields
        val millisOfDay = LongArray(1)
        // Flooring keeps millisOfDay in 0..86399999 even before the epoch: -1 gives day -1 and
        // 86399999 millis.
        val days = floorDivMod(millis, 86400000L, millisOfDay)
        val target = if (result.size < 5) IntArray(5) else result
        // With millis 0 this is 719162, which the 400-, 100-, 4- and 1-year cycle lengths below
        // split into n400 4, n100 3, n4 17, n1 1 and rem 0, giving year 1969 before the increment,
        // then 1970 with dayOfYear 0.
        val dayNumber = days + 719162L
        val rem = LongArray(1)
        val n400 = floorDivMod(dayNumber, 146097L, rem)
        val n100 = floorDivMod(rem[0], 36524L, rem)
        val n4 = floorDivMod(rem[0], 1461L, rem)
        val n1 = floorDivMod(rem[0], 365L, rem)
        var year = (n4 * 4L + (100L * n100 + n400 * 400L) + n1).toInt()
        var dayOfYear = rem[0].toInt()
        // n100 or n1 reaches 4 only when the remaining day is the final day of a 400- or 4-year
        // cycle, where rem has wrapped to 0.
        if (n100 != 4L && n1 != 4L) {
            year++
        } else {
            // Last day of a leap year at the end of a cycle.
            dayOfYear = 365
        }
        val leap = isLeapYear(year)
        // The correction makes February count as 30 days so the linear month formula works:
        // common-year dayOfYear 59 gives (61*12+6)/367 = 2 (March) and dayOfMonth 59-59+1 = 1.
        val correction = if (dayOfYear >= (if (leap) 60 else 59)) (if (leap) 1 else 2) else 0
        val month = ((correction + dayOfYear) * 12 + 6) / 367
        val dayOfMonth = dayOfYear - DAYS_BEFORE_MONTH[if (leap) month + 12 else month] + 1
        // Days are numbered 1 for Sunday through 7: the epoch's dayNumber 719162 gives 5, a
        // Thursday, and a remainder of 0 becomes 7.
        val weekday = ((dayNumber + 2L) % 7L).toInt()
        val dayOfWeek = if (weekday < 1) weekday + 7 else weekday
        val dayOfYearOneBased = dayOfYear + 1
        target[0] = year
        target[1] = month
        target[2] = dayOfMonth
        target[3] = dayOfWeek
        target[4] = dayOfYearOneBased
        result[5] = millisOfDay[0].toInt()
        return result
    }

    @JvmStatic
    fun copyToArray(collection: Collection<*>): Array<Any?> {
        // Copies by iterating rather than trusting size, so the result holds exactly the elements
        // the iterator produced, trimmed with copyOf when fewer arrive.
        val size = collection.size
        if (size != 0) {
            val iterator = collection.iterator()
            if (iterator.hasNext()) {
                var result = arrayOfNulls<Any>(size)
                var i = 0
                while (true) {
                    val next = i + 1
                    result[i] = iterator.next()
                    if (next >= result.size) {
                        if (!iterator.hasNext()) {
                            return result
                        }
                        // The collection grew while copying: enlarge by half.
                        var newSize = (next * 3 + 1) ushr 1
                        // newSize can only fail to exceed next once next*3+1 overflows Int; the
                        // size is then capped near Int.MAX_VALUE, and copying throws once that cap
                        // is reached.
                        if (newSize <= next) {
                            if (next >= 2147483645) {
                                throw OutOfMemoryError()
                            }
                            newSize = 2147483645
                        }
                        result = result.copyOf(newSize)
                    } else if (!iterator.hasNext()) {
                        return result.copyOf(next)
                    }
                    i = next
                }
            }
        }
        return EMPTY_ARRAY
    }

    @JvmStatic
    fun copyIntoArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
        // Follows the toArray(T[]) pattern: fill the given array if it is large enough, otherwise
        // a new array of the same runtime element type.
        val size = collection.size
        var i = 0
        if (size == 0) {
            // For an empty collection, only slot 0 is nulled, to mark where the content ends.
            if (array.isNotEmpty()) {
                array[0] = null
            }
        } else {
            val iterator = collection.iterator()
            if (iterator.hasNext()) {
                @Suppress("UNCHECKED_CAST")
                var result: Array<Any?> = if (size <= array.size) {
                    array
                } else {
                    // Reflection keeps the caller's element type, so the result can be cast back
                    // to the caller's array type.
                    java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
                }
                while (true) {
                    val next = i + 1
                    result[i] = iterator.next()
                    if (next >= result.size) {
                        if (!iterator.hasNext()) {
                            return result
                        }
                        // The collection grew while copying: enlarge by half.
                        var newSize = (next * 3 + 1) ushr 1
                        if (newSize <= next) {
                            if (next >= 2147483645) {
                                throw OutOfMemoryError()
                            }
                            newSize = 2147483645
                        }
                        result = result.copyOf(newSize)
                    } else if (!iterator.hasNext()) {
                        // A null is written right after the last element only when the caller's
                        // array was used and has room left.
                        if (result === array) {
                            array[next] = null
                            return array
                        }
                        return result.copyOf(next)
                    }
                    i = next
                }
            }
            // Reached when size reported elements but the iterator produced none; this is treated
            // like an empty collection.
            if (array.isNotEmpty()) {
                array[0] = null
            }
        }
        return array
    }

    fun handleDeepLink(activity: Activity, path: String) {
        // Exact keys are tested before prefixed ones, and prefixes need a following slash, so a
        // "sources" path never reaches the source branch.
        when {
            // Rating and update links both lead to the same store page.
            path == activity.getString(R.string.key_path_app_rate) -> RatingPrompt.openStore(activity)

            path == activity.getString(R.string.key_path_app_update) -> RatingPrompt.openStore(activity)

            path == activity.getString(R.string.key_path_content_trending)
                    || path == activity.getString(R.string.key_path_trending) ->
                openFeed(activity, activity.getString(R.string.trending))

            // Sources and topics pass listing 1 and 2, which openListing sends as 0 and 1.
            path == activity.getString(R.string.key_path_sources) -> openListing(
                activity,
                1
            )

            path == activity.getString(R.string.key_path_topics)
                    || path == activity.getString(R.string.key_path_tags) ->
                openListing(activity, 2)

            // The guard rejects missing, empty and whitespace-only ids, so the !! on the next line
            // cannot fail.
            !path.stripPathPrefix(activity.getString(R.string.key_path_post)).isNullOrBlank() -> {
                val postId = path.stripPathPrefix(activity.getString(R.string.key_path_post))!!
                val appUrl = activity.getString(R.string.app_url)
                // Only the id and a URL are filled in: id "42" gives "<app_url>/content/42", and
                // every other field stays null or zero.
                StoryItem(
                    ContentItem(
                        postId, null, null, null, "$appUrl/content/$postId", null, 0L, null, null, 0, 0,
                        null, null
                    )
                ).showInterstitial(activity)
            }

            !path.stripPathPrefix(activity.getString(R.string.key_path_profile)).isNullOrBlank() -> {
                val username = path.stripPathPrefix(activity.getString(R.string.key_path_profile))
                val intent = Intent(activity, ActivityBase::class.java)
                // Profile links send proxy 1202 and the username exactly as taken from the path.
                intent.putExtra("proxy", 1202)
                intent.putExtra("username", username)
                activity.showAdThenStart(intent)
            }

            !path.stripPathPrefix(activity.getString(R.string.key_path_source)).isNullOrBlank() -> {
                val slug = path.stripPathPrefix(activity.getString(R.string.key_path_source))
                // Each slug branch repeats stripPathPrefix and relies on the guard above for the
                // non-null assertion.
                SourceState(ArticleData(slug!!)).openSourcePage(activity)
            }

            !path.stripPathPrefix(activity.getString(R.string.key_path_topic)).isNullOrBlank() -> {
                val slug = path.stripPathPrefix(activity.getString(R.string.key_path_topic))
                // Topic and tag paths lead to the same TagState page.
                TagState(TagItem(slug!!)).openTopicPage(activity)
            }

            !path.stripPathPrefix(activity.getString(R.string.key_path_tag)).isNullOrBlank() -> {
                val slug = path.stripPathPrefix(activity.getString(R.string.key_path_tag))
                TagState(TagItem(slug!!)).openTopicPage(activity)
            }

            // List links are recognised but nothing is opened for them.
            else -> path.stripPathPrefix(activity.getString(R.string.key_path_list))
        }
    }

    // listing is 1-based; 0 stands for no listing.
    fun openListing(activity: Activity, listing: Int) {
        val intent = Intent(activity, ActivityBase::class.java)
        intent.putExtra("proxy", 120)
        // A listing of 0 throws before any intent is started.
        if (listing == 0) {
            throw NullPointerException()
        }
        intent.putExtra("listing", listing - 1)
        intent.putExtra("action", 2)
        activity.showAdThenStart(intent)
    }

    fun String.stripPathPrefix(prefix: String): String? {
        // "post/42" with prefix "post" gives "42", while "post/", "post" and "postx/1" all give
        // null.
        val prefixWithSlash = "$prefix/"
        if (startsWith(prefixWithSlash))
            return substring(prefixWithSlash.length).takeIf { it.isNotEmpty() }
        return null
    }

    fun openFeed(activity: Activity, title: String?, list: List<FeedItemNode>? = null) {
        val intent = Intent(activity, ActivityBase::class.java)
        intent.putExtra("proxy", 121)
        intent.putExtra("title", title)
        intent.putExtra("feed", 2)
        // A null list leaves the items extra null; nodes whose story data maps to null are dropped
        // before Gson serialises the rest.
        val items = list?.mapNotNull { StoryData.toDomain(it.story?.data as StoryData?) }
        intent.putExtra("items", items?.run { Gson().toJson(this) })
        activity.showAdThenStart(intent)
    }

    @JvmStatic
    fun toEpochDay(year: Int, month: Int, dayOfMonth: Int): Long {
        // month is 0-based and dayOfMonth 1-based; (1970, 0, 1) adds up to 2440588, which the
        // final subtraction turns into 0.
        val prevYear = year - 1
        val y = prevYear.toLong()
        val julianDay = floorDiv(y, 4L) + prevYear * 365 + 1721423L
        return floorDiv(y, 400L) + julianDay - floorDiv(y, 100L) + 2L +
                DAYS_BEFORE_MONTH[month + (if (isLeapYear(year)) 12 else 0)] + dayOfMonth - 2440588L
    }

    @JvmStatic
    fun floorDiv(value: Long, divisor: Long): Long {
        // Rounds toward negative infinity for positive divisors: -1 and 4 give (0)/4-1 = -1.
        return if (value >= 0L) value / divisor else (value + 1L) / divisor - 1L
    }

    @JvmStatic
    fun isLeapYear(year: Int): Boolean {
        // The mask tests divisibility by 4, also for negative years; 1900 is not a leap year and
        // 2000 is.
        return (year and 3) == 0 && (year % 100 != 0 || year % 400 == 0)
    }

    @JvmStatic
    fun daysInMonth(year: Int, month: Int): Int {
        // month is 0-based: (2024, 1) reads the leap half and gives 29.
        return DAYS_IN_MONTH[month + (if (isLeapYear(year)) 12 else 0)]
    }

}
