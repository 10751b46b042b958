package app.delete

import android.content.Context
import app.user.follow.ProfileItemState
import shared.Globals

/**
 * The signed-in user's profile, read back from the stored one when the app was restarted.
 */
fun currentProfile(context: Context): ProfileItemState? {
    // Runs first so currentUser is restored after a restart. The result may still be null.
    Globals.prepareMain(context)
    return Globals.currentUser
}
