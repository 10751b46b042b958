package app.auth

import com.google.gson.annotations.SerializedName

/**
 * The answer to a password reset request: a text to show.
 */
data class UserForgotResult(
        @SerializedName("message")
        val message: String? = null) {
}
