package shared

import android.content.Context
import app.profile.ProfileItem
import app.user.follow.ProfileItemState
import com.google.gson.Gson

/**
 * Process-wide state of the signed-in user.
 */
object Globals {

    /**
     * The signed-in user's profile; set by AppContext.saveLoginResult, cleared on logout.
     */
    var currentUser: ProfileItemState? = null

    /**
     * Runs before ActivityMain starts: after a restart currentUser is empty, so it is read back from
     * the "user_profile" entry that saveLoginResult stored.
     */
    fun prepareMain(context: Context) {
        // A user already in memory is kept; the stored copy is not read again.
        if (currentUser != null) return
        val json = context.getSharedPreferences(
            context.applicationContext.packageName, Context.MODE_PRIVATE)
            .getString("user_profile", null) ?: return
        // A stored profile that Gson cannot parse is ignored, so currentUser stays null and
        // startup goes on.
        val profile = try {
            Gson().fromJson(json, ProfileItem::class.java)
        } catch (e: Exception) {
            null
        }
        if (profile != null) {
            currentUser = ProfileItemState(profile)
        }
    }
}
