package login2

import android.content.Context
import app.analytics.Analytics
import app.api.UserApi
import app.api.SignInTask
import app.auth.UserLoginResult
import app.network.ApiError
import storage.SessionStore
import app.prompt.AppContext
import com.google.firebase.analytics.ktx.logEvent
import ng.catchup.android.R
import java.util.concurrent.Executors

/**
 * Login actuator for social login services. Completes the sign in with the
 * given credentials and reports the outcome through [callback].
 */
open class LoginHandler(
    var context: Context,
    var callback: LoginCallback?
){
    /**
     * A null message means failure without text, as Facebook cancellation reports it.
     */
    interface LoginCallback { fun onSuccess(); fun onFailure(msg: String?) }

    /**
     * One UserApi per handler, passed to every SignInTask it starts.
     */
    internal val store = UserApi(context)

    /**
     * Runs the sign in off the main thread; each call starts its own executor.
     */
    fun completeLogin(type: String, token: String, secret: String?, id: String?, name: String?) {
        // A non-null user is read as a rejection carrying a message; a result means success;
        // neither is a generic failure.
        val task = SignInTask(type, token, secret, id, name, store){ user: ApiError?, result: UserLoginResult? ->
            if(user != null){
                // sign in was rejected: show the message and log it
                val message = user.message ?: context.getString(R.string.looks_like_something_is_not_working)
                showError(message)
                Analytics.firebaseAnalytics.logEvent("signin_error") {
                    param("error", message)
                }
            }
            else if(result != null){
                // Stored before onSuccess so the callback can read the saved login state.
                SessionStore.setUserId(context, id)
                SessionStore.setLoginType(context, type)
                AppContext.saveLoginResult(context, result)
                // Called on the executor thread, unlike failures, which showError posts to the UI
                // thread.
                callback?.onSuccess()
            }
            else showError(null)
        }
        Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
    }

    /**
     * Safe to call from any thread, because delivery is posted to the UI thread.
     */
    fun showError(message: String?) {
        AppContext.runOnUiThread { callback?.onFailure(message) }
    }
}
