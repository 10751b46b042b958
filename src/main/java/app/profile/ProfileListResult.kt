/*
 * Carries either a page of users with its cursor or a single user; absent keys stay null.
 */
package app.profile

import app.api.model.Pagination
import com.google.gson.annotations.SerializedName

data class ProfileListResult(
    @SerializedName("users") val users: List<ProfileItem>? = null,
    @SerializedName("user") val user: ProfileItem? = null,
    @SerializedName("cursor") val cursor: Pagination? = null
)
