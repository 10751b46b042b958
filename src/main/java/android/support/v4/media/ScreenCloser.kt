package android.support.v4.media

import android.app.Activity

/**
 * Closing a screen: the hosting activity finishes and plays the given enter/exit animation pair.
 */
object ScreenCloser {
    /** [name] is the parameter name the callers pass along for [activity]; it is not used. */
    @JvmStatic
    fun finishWithTransition(activity: Activity, name: String, enterAnim: Int, exitAnim: Int) {
        activity.finish()
        // Must follow finish so the given animations replace the default closing transition.
        activity.overridePendingTransition(enterAnim, exitAnim)
    }
}
