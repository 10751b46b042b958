package app.auth

import com.google.gson.annotations.SerializedName

/**
 * Whether a username can be taken.
 */
data class UserCheckResult(
        @SerializedName("available")
        val available: Boolean = false) {
}
