/*
 * Builds a map from the profile form and posts it as JSON to the profile update path; the parsed
 * profile or the error goes to the callback.
 */
package app.api

import app.network.ApiError
import app.profile.ProfileItem
import app.profile.ProfileRequest

/**
 * Runnable that saves the profile form; only the fields that are set are sent.
 */
internal class ProfileUpdateTask(
    private val request: ProfileRequest,
    private val profileApi: ProfileApi,
    private val callback: (ApiError?, ProfileItem?) -> Unit
) : Runnable {

    override fun run() {
        val body = HashMap<String, Any>()
        // Null fields are left out, so only set values are sent; a form with nothing set posts an
        // empty map.
        request.username?.let { body["username"] = it }
        request.fullname?.let { body["fullname"] = it }
        request.avatar?.let { body["avatar"] = it }
        request.background?.let { body["background"] = it }
        request.bio?.let { body["bio"] = it }
        request.url?.let { body["url"] = it }
        request.location?.let { body["location"] = it }
        // The token's type describes the reply as an ApiResponse carrying a ProfileItem.
        profileApi.postJson("/profile/update", body, ProfileUpdateItemType().type, callback)
    }
}
