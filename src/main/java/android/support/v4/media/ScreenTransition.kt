package android.support.v4.media

import android.app.Activity

/**
 * Closes a screen with the given enter and exit animations.
 */
object ScreenTransition {
    /**
     * [kind] names what is being closed ("activity"); only activities are closed here.
     */
    @JvmStatic
    fun finishWithTransition(activity: Activity, kind: String, enterAnim: Int, exitAnim: Int) {
        activity.finish()
        // Must follow finish so the given animations replace the default closing transition.
        activity.overridePendingTransition(enterAnim, exitAnim)
    }
}
