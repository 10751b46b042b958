/*
 * Drives the guest screen of a login activity. setupViews inflates the layout and wires the
 * buttons, and the sign-in button opens a SignInOptionsDialog whose choices land in the provider
 * click methods. Each click method creates a provider flow, stores it in a field and starts that
 * provider's sign-in. Results return through onActivityResult, which routes them by request code
 * to the stored flow, and the flows report through onSuccess and onFailure, which act on the open
 * dialog. release detaches each flow's callback and unregisters the result launcher.
 */
package app.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.core.state.TabSetupAndResultCallback
import androidx.core.view.isVisible
import login2.BasicLogin
import login2.FacebookLogin
import login2.GoogleLogin
import login2.LoginHandler
import login2.TwitterLogin
import com.facebook.login.LoginManager
import com.facebook.PushTokenOrAppleLoginTask
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import controller.BaseController
import app.ui.signin.SignInOptionsDialog
import java.util.UUID
import java.util.concurrent.Executors
import ng.catchup.android.R
import ng.catchup.android.activities.ActivityAuth
import ng.catchup.android.activities.ActivityBase
import ng.catchup.android.components.BasicButton
import ng.catchup.android.utils.UIUtils
import app.prompt.AppContext

class LoginController(activity: AppCompatActivity) : BaseController(activity), View.OnClickListener, LoginHandler.LoginCallback, SignInOptionsDialog.SignInListener {

    /**
     * The view fields stay null until setupViews runs; every use of them goes through safe calls.
     */
    var rootLayout: ViewGroup? = null
    var loginButton: BasicButton? = null
    var signInButton: BasicButton? = null
    var signUpButton: BasicButton? = null
    var termsText: TextView? = null
    /**
     * Holds the most recently shown options dialog, which onFailure and onSuccess act on; it stays
     * null until the sign-in button is first pressed.
     */
    var dialog: SignInOptionsDialog? = null

    /**
     * Each flow is created on its provider's click and kept so onActivityResult can route the
     * matching result. A flow stays set after use, so the request codes, not these fields, decide
     * which branch runs.
     */
    var googleFlow: GoogleLogin? = null
    var facebookFlow: FacebookLogin? = null
    var twitterFlow: TwitterLogin? = null
    var appleFlow: BasicLogin? = null

    /**
     * Registered during construction because activity result launchers must be registered before
     * the activity reaches STARTED. Only the login button's launch returns here.
     */
    val launcher: ActivityResultLauncher<Intent> = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            TabSetupAndResultCallback(activity, 2))

    override fun onGoogleClick() {
        val flow = GoogleLogin(activity, this)
        googleFlow = flow
        // Requests an ID token for the app's Google client id plus the email address; without
        // requestIdToken, the idToken checked in onActivityResult would be null.
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(flow.activity.getString(R.string.google_client_id))
                .requestEmail()
                .build()
        val client = GoogleSignIn.getClient(flow.activity, options)
        val intent = client.signInIntent

        // Uses the activity's own result path rather than launcher, so the outcome arrives in
        // onActivityResult under code 1002.
        flow.activity.startActivityForResult(intent, 1002)
    }

    override fun onFailure(message: String?) {
        // While the dialog is up, the snackbar is anchored to the dialog's window, because one on
        // rootLayout would sit behind it. A null message only clears the loading state.
        val showing = dialog?.isShowing == true
        if (showing) {
            dialog?.setLoading(false)
        }
        message?.let {
            UIUtils.showSnackbar(if (showing) dialog?.window?.decorView else rootLayout, it)
        }
    }

    override fun onSuccess() {
        dialog?.setLoading(false)
        // The dialog is dismissed before the activity finishes, so its window is not left attached
        // to a finishing activity.
        dialog?.dismiss()
        AppContext.onLoginSuccess(activity)
        activity.finish()
    }

    override fun onAppleClick() {
        val flow = BasicLogin(activity, this)
        appleFlow = flow
        val state = UUID.randomUUID().toString()
        val url = flow.context.getString(R.string.apple_oauth_url_format)
        // The format string receives, in order, the authorization endpoint, the service id, a
        // fresh random state and the redirect URL.
        val result = String.format(url,
                flow.context.getString(R.string.apple_url_auth),
                flow.context.getString(R.string.apple_service_id),
                state,
                flow.activity.getString(R.string.apple_url_redirect)
        )
        // onActivityResult reads the result from an "id_token" extra under request code 1122.
        val intent = Intent(flow.activity, ActivityAuth::class.java)
        intent.putExtra("type", "apple")
        intent.data = Uri.parse(result)
        flow.activity.startActivityForResult(intent, 1122)
    }

    override fun onFacebookClick() {
        val flow = FacebookLogin(activity, this)
        facebookFlow = flow
        // Only the email read permission is requested. The result reaches the SDK through the
        // callbackManager forwarding at the end of onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(flow.activity, listOf("email"))
    }

    override fun onTwitterClick() {
        val flow = TwitterLogin(activity, this)
        twitterFlow = flow
        // The task runs on a one-off single-thread executor that is shut down at once; the queued
        // task still completes, and then the thread ends.
        val dispatch = androidx.core.app.RateOrTwitterTokenTask(flow, 6)
        val executor = Executors.newSingleThreadExecutor()
        executor.execute(dispatch)
        executor.shutdown()
    }

    /**
     * Each branch needs both its flow and its own request code, so several stored flows never
     * handle the same result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        twitterFlow?.let {
            if (requestCode == 1022) {
                if (resultCode == Activity.RESULT_OK) {
                    val verifier = data?.getStringExtra("verifier")
                    // A successful return without a usable verifier is reported as a missing
                    // token, and a non-OK return shows the flow's error with a null message.
                    if (verifier != null && !verifier.isBlank()) {
                        val dispatch = androidx.constraintlayout.motion.widget.ScreenTaskDispatcher(it, verifier, 7)
                        val executor = Executors.newSingleThreadExecutor()
                        executor.execute(dispatch)
                        executor.shutdown()
                    } else {
                        it.showError(it.activity.getString(R.string.sign_in_no_token_returned))
                    }
                } else {
                    it.showError(null)
                }
            }
        }

        appleFlow?.let {
            if (requestCode == 1122) {
                if (resultCode == Activity.RESULT_OK) {
                    val idToken = data?.getStringExtra("id_token")
                    // A missing or empty id_token counts as failure even when the result is OK. A
                    // non-OK result reports failure with a null message, which onFailure turns
                    // into no snackbar.
                    if (idToken != null && !idToken.isEmpty()) {
                        val task = PushTokenOrAppleLoginTask(it, idToken, 6)
                        val executor = Executors.newSingleThreadExecutor()
                        executor.execute(task)
                        executor.shutdown()
                    } else {
                        it.callback?.onFailure(it.activity.getString(R.string.sign_in_no_token_returned))
                    }
                } else {
                    it.callback?.onFailure(null)
                }
            }
        }

        googleFlow?.let {
            if (requestCode == 1002) {
                // getResult throws ApiException when sign-in failed or was cancelled; the catch
                // below puts the status code into the message.
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                try {
                    val account = task.getResult(ApiException::class.java)
                    if (account != null) {
                        val token = account.idToken
                        if (token != null && !token.isEmpty()) {
                            val id = account.id
                            val name = account.displayName
                            it.completeLogin("google", token, null, id, name)
                            // This leaves only the Google branch and skips the fallback failure;
                            // the Facebook forwarding below still runs.
                            return@let
                        }
                    }
                    // Reached when there is no account, or when its ID token is null or empty.
                    it.callback?.onFailure(it.activity.getString(R.string.sign_in_unable_to_fetch_token))
                } catch (e: ApiException) {
                    it.callback?.let { callback ->
                        val format = it.activity.getString(R.string.error_occurred_format)
                        val message = String.format(format, e.statusCode)
                        callback.onFailure(message)
                    }
                }
            }
        }

        // Forwarded for every request code, since the Facebook SDK's callback manager picks out
        // its own results.
        facebookFlow?.callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    override fun setupViews() {
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        activity.setContentView(R.layout.controller_guest)
        rootLayout = activity.findViewById(R.id.layoutMain)
        loginButton = activity.findViewById(R.id.buttonLogin)
        signInButton = activity.findViewById(R.id.buttonSignIn)
        signUpButton = activity.findViewById(R.id.buttonSignUp)
        termsText = activity.findViewById(R.id.textTerms)
        loginButton?.setOnClickListener(this)
        signInButton?.setOnClickListener(this)
        // Sign-up is hidden but still has its listener, so making it visible is enough to enable
        // it.
        signUpButton?.isVisible = false
        signUpButton?.setOnClickListener(this)

        val agreement = localizedString(R.string.agreement)
        val terms = localizedString(R.string.terms_of_service)
        val privacy = localizedString(R.string.privacy_policy)
        val termsLink = localizedString(R.string.tos_link)
        val privacyLink = localizedString(R.string.privacy_policy_link)
        // Wraps every occurrence of the localized terms and privacy phrases in links, with a line
        // break before the privacy link. A phrase not found in the agreement simply gets no link.
        // For example, "Accept Terms and Privacy" becomes "Accept <a href=…>Terms</a> and <br/><a
        // href=…>Privacy</a>".
        var text = agreement.replace(terms, "<a href=\"$termsLink\">$terms</a>")
        text = text.replace(privacy, "<br/><a href=\"$privacyLink\">$privacy</a>")
        // FROM_HTML_MODE_LEGACY exists only from API 24; older versions use the one-argument form.
        val html = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(text)
        }

        // LinkMovementMethod makes the link spans in the TextView respond to taps.
        termsText?.let { it.movementMethod = LinkMovementMethod.getInstance() }

        termsText?.let {
            // The cast relies on Html.fromHtml returning a mutable spannable object, so spans can
            // be swapped in place.
            val spannable = html as Spannable
            val spans = spannable.getSpans(0, spannable.length, URLSpan::class.java)
            // Each URLSpan is replaced by an underline-free span over the same range with the same
            // URL, so the links still work without underlines. getSpans returns a fixed array, so
            // the new spans are not revisited.
            for (current in spans) {
                val start = spannable.getSpanStart(current)
                val end = spannable.getSpanEnd(current)
                spannable.removeSpan(current)
                spannable.setSpan(UIUtils.URLSpanNoUnderline(current.url), start, end, 0)
            }
            it.text = spannable
        }
    }

    private fun localizedString(id: Int): String = getString(id)

    override fun release() {
        // Unregistering the launcher and nulling the callbacks keeps late results from reaching a
        // controller whose screen is gone.
        launcher.unregister()
        googleFlow?.callback = null
        facebookFlow?.callback = null
        twitterFlow?.clearPendingRequest()
        appleFlow?.callback = null
    }

    override fun onClick(view: View) {
        if (view == signInButton) {
            // Showing a dialog on a destroyed activity fails, so taps that arrive during teardown
            // are ignored.
            if (!activity.isDestroyed) {
                val dialog = SignInOptionsDialog(activity)
                dialog.listener = this
                dialog.show()
                this.dialog = dialog
            }
        } else {
            if (view == loginButton) {
                val intent = Intent(activity, ActivityBase::class.java)
                // The login screen goes through launcher so its result reaches the registered
                // callback. Sign-up is started without expecting a result.
                intent.putExtra("proxy", 104)
                launcher.launch(intent)
            } else if (view == signUpButton) {
                val intent = Intent(activity, ActivityBase::class.java)
                intent.putExtra("proxy", 105)
                activity.startActivity(intent)
            }
        }
    }

}
