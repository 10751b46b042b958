/*
 * Bridges the Facebook LoginManager to the shared sign-in flow. Results come in through this
 * handler's callback manager. Cancels and errors go straight to the callback. A usable current
 * access token is passed to completeLogin under the type "facebook".
 */
package login2

import android.app.Activity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import ng.catchup.android.R

/**
 * Facebook login handler; receives the LoginManager results through [callbackManager]
 */
class FacebookLogin(
    val activity: Activity,
    callback: LoginHandler.LoginCallback?
) : LoginHandler(activity, callback),
    FacebookCallback<LoginResult> {

    val callbackManager = CallbackManager.Factory.create()

    /**
     * Registered at construction, so LoginManager results can reach this handler as soon as it
     * exists.
     */
    init { LoginManager.getInstance().registerCallback(callbackManager, this) }

    /* Cancelled. Report the failure without an error message */
    override fun onCancel() { callback?.onFailure(null) }

    override fun onError(error: FacebookException) {
        callback?.onFailure(activity.getString(R.string.facebook_unable_to_sign_in))
    }

    override fun onSuccess(result: LoginResult) {
        val token = AccessToken.getCurrentAccessToken()
        // The token is read from the SDK's current token, not from the result. A null or expired
        // token counts as a failure.
        if(token == null || token.isExpired)
            callback?.onFailure(activity.getString(R.string.sign_in_unable_to_fetch_token))
        else{
            // complete signin flow here
            completeLogin("facebook", token.token, null, token.userId, null)
        }
    }
}
