/*
 * Gson model for one subscription; a missing id or title stays null and a missing subscriber count
 * stays 0.
 */
package app.subscription.model

import com.google.gson.annotations.SerializedName

data class SubscriptionResult(
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("subscribers")
        val subscribers: Int = 0) {
}
