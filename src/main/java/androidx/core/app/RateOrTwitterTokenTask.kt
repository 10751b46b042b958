package androidx.core.app

import android.content.Intent
import android.content.Context
import android.net.Uri
import app.prompt.RateClickedTask
import login2.TwitterLogin
import ng.catchup.android.R
import ng.catchup.android.activities.ActivityAuth
import twitter4j.TwitterException

/**
 * The app's merged runnables; [kind] selects the job.
 * 5: the rating prompt's "Yes": opens the store and records that rating was clicked.
 * 6: Twitter sign-in, first step: gets a request token and opens its authentication page in
 * ActivityAuth (request code 1022); LoginController takes the verifier from the result.
 */
class RateOrTwitterTokenTask(private val target: Any?, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            5 -> RateClickedTask(target as Context, 1).run()
            6 -> {
                val flow = target as TwitterLogin
                try {
                    // getOAuthRequestToken makes a blocking network request, so this task has to
                    // run off the main thread.
                    val token = flow.twitter.getOAuthRequestToken(flow.callbackUrl)
                    // The request token is kept on the flow because the later access-token
                    // exchange pairs it with the verifier.
                    flow.requestToken = token
                    val intent = Intent(flow.activity, ActivityAuth::class.java)
                    intent.putExtra("type", "twitter")
                    intent.data = Uri.parse(token.authenticationURL)
                    // startActivityForResult is posted to the UI thread because this task runs on
                    // a background thread.
                    flow.activity.runOnUiThread { flow.activity.startActivityForResult(intent, 1022) }
                } catch (e: TwitterException) {
                    // On failure requestToken keeps its previous value and no authentication page
                    // opens.
                    flow.showError(flow.activity.getString(R.string.sign_in_unable_to_fetch_token))
                }
            }
            else -> {
            }
        }
    }
}
