package app.auth

import app.profile.ProfileItem
import com.google.gson.annotations.SerializedName

/**
 * The session given by sign-in and token refresh. expiresIn is in seconds.
 */
data class UserLoginResult(
        @SerializedName("access_token")
        val accessToken: String? = null,
        @SerializedName("refresh_token")
        val refreshToken: String? = null,
        @SerializedName("expires_in")
        val expiresIn: Int = 0,
        @SerializedName("has_username")
        val hasUsername: Boolean = false,
        @SerializedName("has_onboarded")
        val hasOnboarded: Boolean = false,
        @SerializedName("has_ad")
        val hasAd: Boolean = false,
        @SerializedName("ad_count")
        val adCount: Int = 0,
        @SerializedName("max_source")
        val maxSource: Int = 0,
        @SerializedName("max_topic")
        val maxTopic: Int = 0,
        @SerializedName("user")
        val user: ProfileItem? = null) {
}
