package app.api

import app.auth.UserCheckResult
import app.network.User

/**
 * Runnable that asks whether a username is free.
 */
internal class UsernameCheckTask(
    private val accountManager: ProfileApi,
    private val username: String,
    private val callback: (User?, UserCheckResult?) -> Unit
) : Runnable {

    override fun run() {
        val params = HashMap<String, String?>()
        params["username"] = username
        accountManager.getWithQuery("/profile/username", accountManager.buildQuery(params), UserCheckResultType().type, callback)
    }
}
