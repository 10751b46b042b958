package app.ui.launch

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Animator listener that hides the view when animation ends
 */
class HideOnAnimationEnd(val view: View) : AnimatorListenerAdapter() {
    /**
     * Hides with GONE, so the view also gives up its layout space after the animation.
     */
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
    }
}
