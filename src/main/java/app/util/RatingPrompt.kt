/*
 * Sends the user to the app's store listing, or shows a yes or not-really rating dialog; events
 * passed to consume are ignored. openStore fills the package name into a market URL template and
 * starts a view intent. If starting that intent throws, it builds a second store URL the same way
 * and starts that intent without a guard.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.net.Uri

import ng.catchup.android.R
import eventstream.EventConsumer
import dialogs.CenterDialog
import app.prompt.FeedbackPromptTask

object RatingPrompt: EventConsumer {

    override fun consume(o: Any?) {
        // Noop
    }

    @JvmStatic
    fun openStore(context: Context) {

        val appPackageName = context.packageName

        // format substitutes the package name into the URL template held in the string resource.
        val appMarketUrl = context.getString(
            R.string.app_rater_market_url).format(appPackageName)

        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(appMarketUrl))

            context.startActivity(intent)
        } catch (e: Exception) {
            // This is reached only when the first startActivity throws; an exception here reaches
            // the caller.
            val appPlayStoreUrl = context.getString(
                R.string.app_rater_play_store_url).format(appPackageName)

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(appPlayStoreUrl))

            context.startActivity(intent)
        }
    }

    fun showRatingDialog(context: Context) {
        CenterDialog.factory.createWithTwoActions(
            context,
            null,
            context.getString(R.string.do_you_like),
            context.getString(R.string.yes),
            context.getString(R.string.not_really),
            androidx.core.app.RateOrTwitterTokenTask(context, 5),
            FeedbackPromptTask(context, 1))
    }

}
