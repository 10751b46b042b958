/*
 * Runs the signup screen: onCreate inflates the layout, binds the navigation bar and inputs, and
 * sends clicks to onClick. A signup tap validates email then password, stops at the first null,
 * hides the keyboard, disables the form and runs ReactionOrSignupTask on a single-thread executor.
 * The task's callback is posted back to the UI thread, which re-enables the form and either shows
 * the error or opens ActivityBase with proxy 104 and finishes. onDestroy cancels the UserApi
 * repository that every task uses.
 */
package app.signup

import android.content.Context
import android.content.Intent
import android.support.v4.media.ScreenTransition
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.api.UserApi
import app.api.ReactionOrSignupTask
import app.auth.UserSignupResult as SignupResult
import app.controller.BaseController
import app.network.ApiError
import java.util.concurrent.Executors
import ng.catchup.android.R
import ng.catchup.android.activities.ActivityBase
import ng.catchup.android.components.BasicButton
import ng.catchup.android.components.BasicInput
import ng.catchup.android.utils.UIUtils

class SignupController(activity: AppCompatActivity) : BaseController(activity), View.OnClickListener {
    private var titleView: TextView? = null
    private var mainLayout: LinearLayout? = null
    private var leftIconButton: ImageButton? = null

    private var emailInput: BasicInput? = null
    private var passwordInput: BasicInput? = null
    private var signupButton: BasicButton? = null

    private val repository = UserApi(activity)

    /**
     * Returning true consumes the back press; it finishes with the same transition as the back
     * icon.
     */
    override fun onBackPressed(): Boolean {
        ScreenTransition.finishWithTransition(activity, "activity", R.anim.fade_in, R.anim.slide_out)
        return true
    }

    /**
     * Views are bound only here, so before onCreate every view field is null and the safe calls in
     * setLoading and onClick do nothing.
     */
    override fun onCreate() {
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        activity.setContentView(R.layout.controller_signup)

        titleView = activity.findViewById(R.id.navBarTitle)
        mainLayout = activity.findViewById(R.id.layoutMain)
        leftIconButton = activity.findViewById(R.id.navBarLeftIcon)

        emailInput = activity.findViewById(R.id.inputEmail)
        passwordInput = activity.findViewById(R.id.inputPassword)
        signupButton = activity.findViewById(R.id.buttonSignup)

        titleView?.setText(R.string.signup)
        leftIconButton?.visibility = View.VISIBLE
        leftIconButton?.setImageResource(R.drawable.ic_arrow_back_24)
        leftIconButton?.setOnClickListener(this)
        signupButton?.setOnClickListener(this)
    }

    /**
     * Inputs and button are switched together, so a second tap cannot start another task while one
     * runs; the flag also goes to setProgress.
     */
    fun setLoading(isLoading: Boolean) {
        emailInput?.isEnabled = !isLoading
        passwordInput?.isEnabled = !isLoading
        signupButton?.isEnabled = !isLoading
        signupButton?.setProgress(isLoading)
    }

    override fun onClick(view: View) {
        if (view === leftIconButton) {
            ScreenTransition.finishWithTransition(activity, "activity", R.anim.fade_in, R.anim.slide_out)
        } else if (view === signupButton) {
            // validate gives null for input it rejects, so the password is only checked once the
            // email has passed.
            val email = emailInput?.validate()
            if (email == null) return
            val password = passwordInput?.validate()
            if (password == null) return

            mainLayout?.let { layout ->
                val inputMethodManager = layout.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(layout.windowToken, 0)
            }
            this.setLoading(true)

            // A new single-thread executor is created on every tap and shut down once its task
            // ends.
            val executor = Executors.newSingleThreadExecutor()
            // The callback's first argument is the error and the second the result. The result
            // carries no session, so a made account goes on to the email sign-in (104).
            executor.execute(ReactionOrSignupTask(email, password, repository, { error: ApiError?, result: SignupResult? ->
                // The result arrives on a worker thread; handle it on the UI thread
                mainLayout?.post {
                    // Runs before the branches so the form is re-enabled after both an error and a
                    // success.
                    setLoading(false)
                    // An error wins even if a result is also present; with both null the form is
                    // only re-enabled.
                    if (error != null) {
                        mainLayout?.let { layout ->
                            UIUtils.showSnackbar(
                                layout,
                                error.message ?: layout.context.getString(R.string.looks_like_something_is_not_working)
                            )
                        }
                    } else if (result != null) {
                        activity.startActivity(Intent(activity, ActivityBase::class.java).putExtra("proxy", 104))
                        // Finishing removes the signup screen so back does not return to it.
                        activity.finish()
                    }
                }
            }, 1))
            executor.shutdown()
        }
    }

    override fun onDestroy() {
        // Cancels the repository's outstanding work when the screen is destroyed.
        repository.cancel()
    }

}
