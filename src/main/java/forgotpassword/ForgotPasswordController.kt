/*
 * Runs the password recovery screen. onCreate sets the layout, binds the views and routes both
 * buttons' clicks here. A submit validates the email, hides the keyboard, enters the loading state
 * and runs a recovery task on a background executor. The task's callback leaves the loading state,
 * then shows a snackbar on an error or a missing result, or a dialog with the result message
 * otherwise. The view fields stay null until onCreate, and onDestroy cancels the recovery service.
 */
package forgotpassword

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.api.UserApi as UserApi
import app.auth.UserForgotResult
import app.links.DeepLinkRouter
import app.network.ApiError
import com.facebook.bolts.UnfollowOrForgotPasswordTask
import com.google.firebase.analytics.ktx.ParametersBuilder
import controller.BaseController
import dialogs.CenterDialog
import java.util.Objects
import java.util.concurrent.Executors
import ng.catchup.android.R
import ng.catchup.android.components.BasicInput
import ng.catchup.android.utils.UIUtils

/**
 * The controller is its own click listener, so onClick tells the back and submit buttons apart by
 * reference.
 */
class ForgotPasswordController(activity: AppCompatActivity) : BaseController(activity), View.OnClickListener {
    /**
     * These views are unset until onCreate binds them, which is why most uses go through ?. calls.
     */
    var layoutMain: LinearLayout? = null
    var backButton: ImageButton? = null
    var emailInput: BasicInput? = null
    var progressBar: ProgressBar? = null
    var submitButton: Button? = null

    /**
     * Built once from the activity, shared by every submit, and cancelled in onDestroy.
     */
    internal val recoveryService: UserApi

    init {
        this.recoveryService = UserApi(activity)
    }

    /**
     * Finishes with the same exit animation as the back button in onClick, then returns true.
     */
    override fun onBackPressed(): Boolean {
        activity.finish()
        activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_out)
        return true
    }

    override fun onCreate() {
        activity.overridePendingTransition(R.anim.slide_in, R.anim.fade_out)
        activity.setContentView(R.layout.controller_forgot)

        layoutMain = activity.findViewById(R.id.layoutMain)
        val navbarTitle = activity.findViewById<TextView>(R.id.navBarTitle)
        backButton = activity.findViewById(R.id.navBarLeftIcon)
        emailInput = activity.findViewById(R.id.inputEmail)
        progressBar = activity.findViewById(R.id.progressForgot)
        submitButton = activity.findViewById(R.id.buttonForgot)

        navbarTitle.setText(R.string.recover_password)

        backButton?.setImageResource(R.drawable.ic_arrow_back_24)
        backButton?.setVisibility(View.VISIBLE)
        backButton?.setOnClickListener(this)
        // The screen starts out not loading, which matches what setLoading(false) would leave.
        progressBar?.setVisibility(View.GONE)
        submitButton?.setOnClickListener(this)
    }

    /**
     * Input and submit are enabled exactly when the progress bar is hidden. For example, true
     * disables both and shows the bar, so a second submit cannot start while a request is running.
     */
    fun setLoading(loading: Boolean) {
        this.emailInput?.setEnabled(!loading)
        this.submitButton?.setEnabled(!loading)
        this.progressBar?.setVisibility(if (loading) View.VISIBLE else View.GONE)
    }

    override fun onClick(view: View) {
        if (view === backButton) {
            activity.finish()
            activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_out)
        } else if (view === submitButton) {
            // When validate yields null, the submit stops here and loading is never entered.
            val email = emailInput?.validate()

            if (email != null) {

                val layout = layoutMain
                if (layout != null) {
                    // Hides the soft keyboard through the bound layout's window token; this step
                    // is skipped if the layout is not bound.
                    val imm = layout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(layout.getWindowToken(), 0)
                }

                // Loading is turned on before the task starts, and only the task's callback turns
                // it off.
                setLoading(true)

                // A failure result is shown and logged; otherwise the recovery message goes to a dialog
                val task = UnfollowOrForgotPasswordTask(
                        email,
                        Objects.requireNonNull(recoveryService),
                        { error: ApiError?, result: UserForgotResult? ->
                            setLoading(false)
                            // A non-null error marks a failure. Its message field carries the
                            // error text, with a generic message used when it is null.
                            if (error != null) {
                                UIUtils.showSnackbar(layoutMain, error.message ?: activity.getString(R.string.looks_like_something_is_not_working))
                                // When the analytics instance is null, logging is skipped. The
                                // logged text matches the snackbar text.
                                val analytics = DeepLinkRouter.firebaseAnalytics
                                val builder = ParametersBuilder()
                                builder.param("error", error.message ?: activity.getString(R.string.looks_like_something_is_not_working))
                                analytics?.logEvent("forgot_error", builder.bundle)
                            } else if (result == null) {
                                UIUtils.showSnackbar(layoutMain, activity.getString(R.string.looks_like_something_is_not_working))
                            } else {
                                // A returned result means success, and its message is shown in a
                                // dialog.
                                CenterDialog.factory
                                        .show(activity,
                                                getStringRes(R.string.password_recovery),
                                                result.message,
                                                androidx.core.widget.LeaveForgotPasswordTask(this@ForgotPasswordController, 3)
                                        )
                            }
                            // Makes the lambda return Unit instead of the value of the if
                            // expression.
                            Unit
                        },
                        3
                )

                // A new single-thread executor is created for each submit and shut down once its
                // task ends. The client posts the callback to the main thread.
                Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
            }
        }
    }

    /**
     * Only the recovery service is cancelled here; the view fields are left as they are.
     */
    override fun onDestroy() {
        recoveryService.cancel()
    }
}
