/*
 * Receives named events through the ResponseHandler callback and discards them, always returning
 * null.
 */
package app.links

import android.content.Context
import eventstream.ResponseHandler

class AnalyticsListener(context: Context) : ResponseHandler {

    // Events are accepted and dropped.
    override fun invoke(name: String, params: Any?): Any? {
        return null
    }

}
