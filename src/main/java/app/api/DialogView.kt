package app.api

import android.content.Context
import app.network.ApiClient

/**
 * Two constructors; only the two-argument one touches forceSync.
 */
internal class DialogView : ApiClient {
    constructor(context: Context) : super(context = context)
    /**
     * isOffline is ignored; forceSync is always set to false here.
     */
    constructor(context: Context, isOffline: Boolean) : super(context = context) {
        forceSync = false
    }
    companion object {
        @JvmField
        val VIEW_TYPE = 0
    }
}
