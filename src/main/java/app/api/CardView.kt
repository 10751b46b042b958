package app.api

import android.content.Context
import app.network.ApiClient

/**
 * Adds nothing to ApiClient beyond a VIEW_TYPE constant.
 */
internal class CardView(context: Context) : ApiClient(context) {
    companion object {
        @JvmField
        val VIEW_TYPE = 0
    }
}
