/*
 * Builds mail intents for feedback and support, and shortens large counts for display. Both mail
 * entry points read their address and subject from string resources and pass an empty body to
 * sendEmail, which wraps a mailto intent in a chooser. formatCount picks a bucket by magnitude and
 * hands the scaled value to shorten, which keeps one truncated decimal.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import ng.catchup.android.R
import java.util.Locale

/**
 * Support and feedback mail, and the short form of counts shown on buttons and headers.
 */
object AppSetup {

    /**
     * The feedback prompt's "Yes": a mail to the feedback address.
     */
    @JvmStatic
    fun sendFeedback(context: Context) {
        sendEmail(context, context.getString(R.string.app_feedback_email),
            context.getString(R.string.suggestions_and_feedback), "")
    }

    @JvmStatic
    fun openSupport(context: Context) {
        sendEmail(context, context.getString(R.string.app_email), context.getString(R.string.support), "")
    }

    @JvmStatic
    fun sendEmail(context: Context, to: String, subject: String, body: String) {
        // ACTION_SENDTO with a bare mailto: URI offers only mail handlers; the recipient must go
        // in EXTRA_EMAIL as an array.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
            putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
        }
        val chooser = Intent.createChooser(intent, subject)
        // NEW_TASK lets a non-activity Context, such as the application context, start the
        // chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }

    /**
     * 950 -> "950", 1200 -> "1.2K", 3400000 -> "3.4M".
     */
    @JvmStatic
    fun formatCount(count: Long): String {
        return when {
            count < 1_000L -> count.toString()
            count < 1_000_000L -> shorten(count / 1_000.0, "K")
            count < 1_000_000_000L -> shorten(count / 1_000_000.0, "M")
            else -> shorten(count / 1_000_000_000.0, "B")
        }
    }

    @JvmStatic
    fun formatCount(count: Int): String = formatCount(count.toLong())

    private fun shorten(value: Double, suffix: String): String {
        // Floors instead of rounding: 1999 gives 1.999, floored to 1.9, so "1.9K"; 1000 gives
        // "1.0", trimmed to "1K". Locale.US keeps the dot.
        val text = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10)
        return text.removeSuffix(".0") + suffix
    }
}
