/*
 * Builds a twitter4j client for OAuth sign-in from consumer credentials kept in resources. It also
 * has a slot for the request token of a pending login, which clearPendingRequest empties along
 * with the callback.
 */
package login2

import android.app.Activity
import app.util.decode
import ng.catchup.android.R
import twitter4j.Twitter
import twitter4j.TwitterFactory
import twitter4j.auth.RequestToken
import twitter4j.conf.ConfigurationBuilder

class TwitterLogin(
    val activity: Activity,
    callback: LoginHandler.LoginCallback?
) : LoginHandler(activity, callback) {

    val callbackUrl = "${activity.getString(R.string.twitter_login_protocol_scheme)}://"
    var requestToken: RequestToken? = null
    var twitter: Twitter

    init {
        val builder = ConfigurationBuilder()
        // Both the key and the secret are passed through decode before they are set on the
        // builder.
        builder.setOAuthConsumerKey(activity.getString(R.string.twitter_key).decode())
        builder.setOAuthConsumerSecret(activity.getString(R.string.twitter_secret).decode())
        val configuration = builder.build()
        twitter = TwitterFactory(configuration).instance
    }

    /**
     * With the callback set to null, later callback?.… calls do nothing, so no result is reported.
     */
    fun clearPendingRequest(){
        this.callback = null
        this.requestToken = null
    }
}
