package app.api

import android.content.Context
import app.network.ApiClient
import app.network.ApiError
import app.subscription.model.SubscriptionResult

/**
 * The tag calls.
 */
internal class TagApi(context: Context) : ApiClient(context) {
    companion object {
        @JvmField
        val VIEW_TYPE = 0
    }

    /**
     * Subscribes to one tag; runs on the calling thread. Unsubscribing is TagUnsubscribeTask.
     */
    fun subscribe(id: String, callback: (ApiError?, SubscriptionResult?) -> Unit) {
        // id goes into the path unescaped. No body fields are sent, only the id in the path.
        postJson("/tag/subscribe/$id", HashMap(), TagSubscribeResultType().type, callback)
    }
}
