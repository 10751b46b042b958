package app.api

import android.content.Context
import app.api.model.ProfileResponse
import app.auth.UserForgotResult
import app.network.ApiClient
import app.network.ApiError
import java.util.concurrent.Executors

/**
 * Two constructors; only the two-argument one touches forceSync.
 */
internal class UserApi : ApiClient {
    /**
     * Leaves forceSync at whatever value ApiClient gives it.
     */
    constructor(context: Context) : super(context = context)
    /**
     * isOffline is ignored; forceSync is always set to false here.
     */
    constructor(context: Context, isOffline: Boolean) : super(context = context) {
        forceSync = false
    }
    companion object {
        @JvmField
        val VIEW_TYPE = 0
    }

    /**
     * Renews the stored session when it has expired; the callback gets (null, true) once it is
     * valid.
     */
    fun refreshSession(context: Context, callback: (ApiError?, Boolean?) -> Unit) {
        // The context argument is not used here.
        acquireSession(callback)
    }

    /**
     * Ends the session on the server. The token is taken now, because the caller clears the stored
     * one right after this call.
     */
    fun sendLogout(callback: (ApiError?, ProfileResponse?) -> Unit) {
        // A missing token becomes an empty string and is still set on the connection.
        connection.accessToken = context.getSharedPreferences(context.applicationContext.packageName, Context.MODE_PRIVATE)
            .getString("access_token", "") ?: ""
        Executors.newSingleThreadExecutor().execute {
            request("/user/logout", HashMap(), null, LogoutType().type, callback)
        }
    }

    /**
     * Sends the stored push token of a guest; runs on the calling thread.
     */
    fun syncPushToken(context: Context, callback: (ApiError?, ProfileResponse?) -> Unit) {
        // A missing token is sent as an empty string rather than skipped.
        val token = context.getSharedPreferences(context.applicationContext.packageName, Context.MODE_PRIVATE)
            .getString("push_token", "") ?: ""
        // The callback runs on the caller's thread, because no executor is used here.
        request("/user/push", hashMapOf<String, Any>("token" to token), null, GuestPushTokenType().type, callback)
    }

    /**
     * Asks for a password reset mail; runs on the calling thread.
     */
    fun forgotPassword(email: String, callback: (ApiError?, UserForgotResult?) -> Unit) {
        // email is sent exactly as given. It is not trimmed or checked here.
        request("/user/forgot", hashMapOf<String, Any>("email" to email), null, UserForgotResultType().type, callback)
    }
}
