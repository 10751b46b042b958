package androidx.core.widget

import forgotpassword.ForgotPasswordController

/**
 * The app's merged runnables; [kind] selects the job.
 * 3: the password-recovery dialog was confirmed: leave the forgot-password screen.
 */
class LeaveForgotPasswordTask(private val target: Any?, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            // Leaving runs through the controller's own back handling rather than closing the
            // screen directly.
            3 -> (target as ForgotPasswordController).onBackPressed()
            else -> {
            }
        }
    }
}
