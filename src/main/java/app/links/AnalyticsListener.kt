package app.links

import android.content.Context
import android.os.Bundle

/**
 * Callable as (name, params); it records nothing.
 */
class AnalyticsListener(context: Context) : (String, Bundle) -> Unit {

    // Events are accepted and dropped.
    override fun invoke(name: String, evennt: Bundle) {
    }

}
