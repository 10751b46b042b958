/*
 * Gson model for the raw subscriptions array; an absent field stays null.
 */
package app.subscription.model

import com.google.gson.annotations.SerializedName

data class SubscriptionListResult(
        @SerializedName("subscriptions")
        val subscriptions: List<Any>? = null) {
}
