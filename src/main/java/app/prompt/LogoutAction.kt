package app.prompt

import android.content.Context

/**
 * Mode 0 of the prompt tasks: the action of the sign-out confirmations (the settings "logout"
 * dialog and the "session expired" notice) signs the user out.
 */
object LogoutAction {

    @JvmStatic
    fun run(context: Context) {
        // The pending flag is already false by the time logout runs.
        AppContext.logoutPending = false
        AppContext.logout(context)
    }
}
