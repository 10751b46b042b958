/*
 * Runnable that sends one username as a query to the profile username path and hands the
 * availability result or the error to the callback.
 */
package app.api

import app.auth.UserCheckResult
import app.network.ApiError

/**
 * Runnable that asks whether a username is free.
 */
internal class UsernameCheckTask(
    private val profileApi: ProfileApi,
    private val username: String,
    private val callback: (ApiError?, UserCheckResult?) -> Unit
) : Runnable {

    override fun run() {
        val params = HashMap<String, String?>()
        params["username"] = username
        // The reply is parsed as an ApiResponse carrying a UserCheckResult.
        profileApi.getWithQuery("/profile/username", profileApi.buildQuery(params), UserCheckResultType().type, callback)
    }
}
