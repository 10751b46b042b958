package app.api

import app.auth.UserCheckResult
import app.network.ApiError

/**
 * Runnable that asks whether a username is free.
 */
internal class UsernameCheckTask(
    private val accountManager: AccountManager,
    private val username: String,
    private val callback: (ApiError?, UserCheckResult?) -> Unit
) : Runnable {

    override fun run() {
        val params = HashMap<String, String?>()
        params["username"] = username
        accountManager.getWithQuery("/profile/username", accountManager.buildQuery(params), SearchResultType().type, callback)
    }
}
