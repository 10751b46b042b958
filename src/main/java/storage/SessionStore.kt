package storage

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * The session store: tokens, their expiry and the signed-in user's flags, kept in the
 * SharedPreferences named after the package (which ApiConnectionBase and ApiClient read).
 */
object SessionStore {

    /**
     * Every call opens the same private file, so all keys below share one store.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(context.applicationContext.packageName, Context.MODE_PRIVATE)

    fun setUserId(context: Context, id: String?) {
        // A null id removes the entry, as putString with null does.
        prefs(context).edit { putString("user_id", id) }
    }

    /**
     * The sign-in provider: facebook, google, twitter, apple or email.
     */
    fun setLoginType(context: Context, type: String?) {
        prefs(context).edit { putString("signin_type", type) }
    }

    fun saveAccessToken(context: Context, token: String?) {
        // edit applies asynchronously; reads on this process see the new value at once.
        prefs(context).edit { putString("access_token", token) }
    }

    fun saveRefreshToken(context: Context, token: String?) {
        prefs(context).edit { putString("refresh_token", token) }
    }

    /**
     * Time in milliseconds after which the access token counts as expired.
     */
    fun saveTokenExpiry(context: Context, expiry: Long) {
        prefs(context).edit { putLong("access_expiry", expiry) }
    }

    fun saveUsernameFlag(context: Context, hasUsername: Boolean) {
        prefs(context).edit { putBoolean("flag_username", hasUsername) }
    }

    fun saveOnboardedFlag(context: Context, hasOnboarded: Boolean) {
        prefs(context).edit { putBoolean("flag_onboarded", hasOnboarded) }
    }

    fun saveUsername(context: Context, username: String?) {
        prefs(context).edit { putString("username", username) }
    }

    fun saveDisplayName(context: Context, name: String?) {
        prefs(context).edit { putString("display_name", name) }
    }

    /**
     * A missing token reads as an empty string, never null.
     */
    fun getAccessToken(context: Context): String = prefs(context).getString("access_token", "") ?: ""

    fun getRefreshToken(context: Context): String = prefs(context).getString("refresh_token", "") ?: ""

    /**
     * Drops what a sign-in stored about the user.
     */
    fun clearUserData(context: Context) {
        // Tokens, their expiry, username and display name are not removed here.
        prefs(context).edit {
            remove("user_id")
            remove("signin_type")
            remove("user_profile")
            remove("flag_username")
            remove("flag_onboarded")
        }
    }
}
