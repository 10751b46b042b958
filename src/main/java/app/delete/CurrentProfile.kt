package app.delete

import android.content.Context
import app.user.follow.UserFollowController
import shared.Globals

/**
 * The signed-in user's profile, read back from the stored one when the app was restarted.
 */
fun currentProfile(context: Context): UserFollowController? {
    Globals.prepareMain(context)
    return Globals.currentUser
}
