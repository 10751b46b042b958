package app.api

import android.content.Context
import app.network.ApiClient
import app.network.ApiError
import app.subscription.model.SubscriptionResult

/**
 * The source calls.
 */
internal class SourceApi(context: Context) : ApiClient(context) {
    companion object {
        @JvmField
        val VIEW_TYPE = 0
    }

    /**
     * Subscribes to one source; runs on the calling thread.
     */
    fun subscribe(id: String, callback: (ApiError?, SubscriptionResult?) -> Unit) {
        // id goes into the path unescaped, and the body map carries no fields.
        postJson("/source/subscribe/$id", HashMap(), SourceSubscribeResultType().type, callback)
    }

    /**
     * Unsubscribes from one source; runs on the calling thread.
     */
    fun unsubscribe(id: String, callback: (ApiError?, SubscriptionResult?) -> Unit) {
        // Mirrors subscribe, using its own type token for the same result type.
        postJson("/source/unsubscribe/$id", HashMap(), SourceUnsubscribeResultType().type, callback)
    }
}
