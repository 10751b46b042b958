/*
 * Shows the email sign-in form, checks both fields, hides the keyboard and starts a sign-in with
 * the typed values; LoginHandler reports back through onSuccess or onFailure. setupViews must run
 * before any click, because it binds the view fields that onClick compares against by identity.
 * While a sign-in runs, setLoading(true) locks the inputs and shows progress on the button, and
 * both outcomes unlock them. release clears the handler's callback and cancels its store.
 */
package app.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.media.ScreenTransition
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.controller.BaseController
import app.prompt.AppContext
import login2.LoginHandler
import ng.catchup.android.R
import ng.catchup.android.activities.ActivityBase
import ng.catchup.android.components.BasicButton
import ng.catchup.android.components.BasicInput
import ng.catchup.android.utils.UIUtils

/**
 * Sign in with email and password (proxy 104). Signs in through LoginHandler with type "email";
 * on success the guest screen that opened this one for a result closes too.
 */
class EmailLoginController(activity: AppCompatActivity) : BaseController(activity), View.OnClickListener, LoginHandler.LoginCallback {
    private var mainLayout: LinearLayout? = null
    private var leftIconButton: ImageButton? = null

    private var emailInput: BasicInput? = null
    private var passwordInput: BasicInput? = null
    private var signInButton: BasicButton? = null
    private var forgotText: TextView? = null

    /**
     * The handler is built with this controller as its callback, which release clears later.
     */
    private val handler = LoginHandler(activity, this)

    /**
     * Back closes the screen with the same fade-in/slide-out pair as the nav bar's back icon, and
     * returning true marks the press as handled.
     */
    override fun onBackPressed(): Boolean {
        ScreenTransition.finishWithTransition(activity, "activity", R.anim.fade_in, R.anim.slide_out)
        return true
    }

    override fun setupViews() {
        // Runs before setContentView: this screen slides in and the one below fades out, the
        // reverse of the exit animation.
        activity.overridePendingTransition(R.anim.slide_in, R.anim.fade_out)
        activity.setContentView(R.layout.controller_login)

        mainLayout = activity.findViewById(R.id.layoutMain)
        leftIconButton = activity.findViewById(R.id.navBarLeftIcon)
        emailInput = activity.findViewById(R.id.inputEmail)
        passwordInput = activity.findViewById(R.id.inputPassword)
        signInButton = activity.findViewById(R.id.buttonSignIn)
        forgotText = activity.findViewById(R.id.textForgot)

        activity.findViewById<TextView>(R.id.navBarTitle)?.setText(R.string.sign_in)
        leftIconButton?.visibility = View.VISIBLE
        leftIconButton?.setImageResource(R.drawable.ic_arrow_back_24)
        leftIconButton?.setOnClickListener(this)
        signInButton?.setOnClickListener(this)
        forgotText?.setOnClickListener(this)
    }

    /**
     * All three views change together, so the fields and button are never enabled while the button
     * shows progress.
     */
    fun setLoading(isLoading: Boolean) {
        emailInput?.isEnabled = !isLoading
        passwordInput?.isEnabled = !isLoading
        signInButton?.isEnabled = !isLoading
        signInButton?.setProgress(isLoading)
    }

    override fun onClick(view: View) {
        // Views are matched by reference (===) against the fields bound in setupViews, so a click
        // from any other view does nothing.
        if (view === leftIconButton) {
            ScreenTransition.finishWithTransition(activity, "activity", R.anim.fade_in, R.anim.slide_out)
        } else if (view === forgotText) {
            // Forgot password is proxy 106.
            activity.startActivity(Intent(activity, ActivityBase::class.java).putExtra("proxy", 106))
        } else if (view === signInButton) {
            // A null from validate(), or a missing input, ends the click before the keyboard is
            // hidden or loading starts; the email is checked first, so a bad email returns before
            // the password is validated.
            val email = emailInput?.validate() ?: return
            val password = passwordInput?.validate() ?: return
            mainLayout?.let { layout ->
                val inputMethodManager = layout.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(layout.windowToken, 0)
            }
            setLoading(true)
            // Sign-in type "email" with the validated email and password; the last two arguments
            // are null here.
            handler.completeLogin("email", email, password, null, null)
        }
    }

    /**
     * Called on the sign-in thread; the screen work is posted to the UI thread.
     */
    override fun onSuccess() {
        // setResult(RESULT_OK) comes before finish(), because Android delivers only the result set
        // before the activity finishes; the opener gets it and can close as well.
        AppContext.post(Runnable {
            setLoading(false)
            activity.setResult(Activity.RESULT_OK)
            AppContext.onLoginSuccess(activity)
            activity.finish()
        })
    }

    override fun onFailure(msg: String?) {
        setLoading(false)
        // A null message falls back to the generic "something is not working" string.
        UIUtils.showSnackbar(mainLayout, msg ?: activity.getString(R.string.looks_like_something_is_not_working))
    }

    override fun release() {
        // The callback is cleared first, then the handler's store is cancelled.
        handler.callback = null
        handler.store.cancel()
    }
}
