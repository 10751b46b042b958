/*
 * Drives the sign-in screens of ActivityBase, chosen by its proxy extra, and ActivityMain under
 * Robolectric. Each provider's step is answered by hand, and the result is checked in the app's
 * shared preferences and in the backend store. Screens are built directly rather than launched, so
 * a test reads the intents a screen started from the shadow queues and opens or answers them
 * itself. settle pumps the main looper while background calls finish, and a non-empty access_token
 * in prefs is taken as the sign that sign-in succeeded. Reads of the server store are made under
 * its lock, as the server's threads use it too.
 */
package ng.catchup.android

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.login.LoginController
import app.ui.signin.SignInOptionsDialog
import com.facebook.AccessTokenSource
import com.facebook.FacebookActivity
import com.facebook.internal.FacebookInitProvider
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import ng.catchup.android.activities.ActivityAuth
import ng.catchup.android.activities.ActivityBase
import ng.catchup.android.activities.ActivityMain
import ng.catchup.android.components.BasicInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import twitter4j.Twitter
import twitter4j.auth.AccessToken
import twitter4j.auth.RequestToken
import java.lang.reflect.Proxy

/** The logged-out landing, provider sign-ins, forgot password, routing after sign-in, session refresh and logout. */
@RunWith(RobolectricTestRunner::class)
class AuthFlowTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds ActivityBase and takes it through create, start and resume; the intent's proxy extra
     * decides which screen it shows.
     */
    private fun open(intent: Intent): Activity {
        return Robolectric.buildActivity(ActivityBase::class.java, intent).setup().get()
    }

    private fun open(proxy: Int) = open(Intent(app, ActivityBase::class.java).putExtra("proxy", proxy))

    /**
     * Runs up to 60 rounds with 50 ms sleeps, about 3 seconds in all. Each round drains the main
     * looper so posted callbacks run, and the loop stops early once until holds. With the default
     * condition it always runs all 60 rounds, which gives background calls time to return.
     */
    private fun settle(until: () -> Boolean = { false }) {
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(50)
        }
    }

    /**
     * Taps the view with this id, then settles so the work started by the tap can finish.
     */
    private fun tap(screen: Activity, id: Int) {
        val view = screen.findViewById<View>(id)
        // A BasicButton's inner button takes the tap.
        (if (view is ViewGroup && view !is BasicInput) view.getChildAt(0) else view).performClick()
        settle()
    }

    /**
     * The preferences file named after the package, where the session tokens, signin_type and
     * user_profile are kept.
     */
    private fun prefs() = app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE)

    /**
     * Pops the next intent started through the application; null once the queue is empty.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity

    /**
     * Depth-first search of the view tree for the first TextView whose text contains part,
     * ignoring case; null if none does.
     */
    private fun findText(view: View, part: String): TextView? {
        if (view is TextView && view.text.toString().contains(part, ignoreCase = true)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), part)?.let { return it }
        return null
    }

    private fun shows(screen: Activity, part: String) = findText(screen.window.decorView, part) != null

    /** Opens the provider sheet on the landing screen and taps one of its buttons. */
    private fun landingSheet(): Pair<Activity, SignInOptionsDialog> {
        val landing = open(103)
        tap(landing, R.id.buttonSignIn)
        // The sheet is read as the latest dialog, so nothing else may open a dialog between the
        // tap and this read.
        return landing to ShadowDialog.getLatestDialog() as SignInOptionsDialog
    }

    @Test
    fun theLandingOpensEmailSignInTheProviderSheetAndTheTerms() {
        val landing = open(103)
        // "Log in with email" (secondary) shows its own white, bordered background, not a primary tint.
        assertNull(landing.findViewById<ViewGroup>(R.id.buttonLogin).getChildAt(0).backgroundTintList)
        tap(landing, R.id.buttonLogin)
        // Email sign-in is started for a result, so it is read from the landing's own queue, not
        // the application's.
        val login = shadowOf(landing).nextStartedActivityForResult
        assertEquals(104, login.intent.getIntExtra("proxy", 0))
        tap(landing, R.id.buttonSignIn)
        val sheet = ShadowDialog.getLatestDialog() as SignInOptionsDialog
        assertTrue(sheet.isShowing)
        for (name in listOf("Google", "Apple", "Facebook", "Twitter")) assertNotNull(findText(sheet.layoutMain, name))
        val terms = landing.findViewById<TextView>(R.id.textTerms).text as Spanned
        val links = terms.getSpans(0, terms.length, URLSpan::class.java).map { it.url }
        // The terms text must carry exactly two links, the terms of service and then the privacy
        // policy, in that order.
        assertEquals(listOf(app.getString(R.string.tos_link), app.getString(R.string.privacy_policy_link)), links)
    }

    @Test
    fun emailSignInWithAnEmptyFieldShowsItsError() {
        val screen = open(104)
        // With both fields empty the email error shows; once an email is entered, the password
        // error shows instead.
        tap(screen, R.id.buttonSignIn)
        assertTrue(shows(screen, app.getString(R.string.email_address_validation_zero)))
        screen.findViewById<BasicInput>(R.id.inputEmail).setInput("ada@example.com")
        tap(screen, R.id.buttonSignIn)
        assertTrue(shows(screen, app.getString(R.string.password_validation_zero)))
        // Neither failed check leaves an access token saved.
        assertEquals("", prefs().getString("access_token", ""))
    }

    @Test
    fun signUpWithAnEmptyPasswordShowsItsError() {
        val screen = open(105)
        screen.findViewById<BasicInput>(R.id.inputEmail).setInput("empty.password@example.com")
        tap(screen, R.id.buttonSignup)
        assertTrue(shows(screen, app.getString(R.string.password_validation_zero)))
        // No account exists on the server for an email that was sent with an empty password.
        synchronized(Backend.server.store()) { assertEquals(null, Backend.server.store().accountByEmail("empty.password@example.com")) }
    }

    @Test
    fun forgotPasswordFromSignInSendsTheRequestAndShowsTheAnswer() {
        val login = open(104)
        tap(login, R.id.textForgot)
        // The forgot-password screen was started through the application, and open builds it from
        // that intent.
        val forgot = open(nextStarted())
        forgot.findViewById<BasicInput>(R.id.inputEmail).setInput("grace@example.com")
        forgot.findViewById<View>(R.id.buttonForgot).performClick()
        // Waits, up to settle's limit, for the answer dialog to be showing.
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(findText(dialog.window!!.decorView, "We sent instructions"))
        synchronized(Backend.server.store()) { assertTrue("grace@example.com" in Backend.server.store().resetRequests) }
    }

    @Test
    fun forgotPasswordForAnUnknownEmailShowsTheServersMessage() {
        val forgot = open(106)
        forgot.findViewById<BasicInput>(R.id.inputEmail).setInput("nobody@example.com")
        forgot.findViewById<View>(R.id.buttonForgot).performClick()
        // The server's own error text must appear on the screen.
        settle { shows(forgot, "No account uses this email address.") }
        assertTrue(shows(forgot, "No account uses this email address."))
    }

    @Test
    fun appleSignInThroughTheWebStepMakesAnAccountAndGoesOnToTheUsername() {
        val (landing, sheet) = landingSheet()
        // The Apple button starts the auth screen for a result under the request code checked
        // below.
        sheet.buttonApple.performClick()
        val request = shadowOf(landing).nextStartedActivityForResult
        assertEquals(1122, request.requestCode)
        // The provider's answer: its redirect back to the app carries the id token.
        val auth = Robolectric.buildActivity(ActivityAuth::class.java, request.intent).setup().get()
        // The auth screen's content is a single WebView, and the redirect is fed straight to its
        // client.
        val web = auth.window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        val redirect = Uri.parse(app.getString(R.string.apple_url_redirect) + "?id_token=apple-identity-1")
        // Calls the client as the WebView would on a redirect; only the URL carries meaning here,
        // and the other answers just fill the interface.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = redirect
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        // Handling the redirect must finish the auth screen.
        assertTrue(auth.isFinishing)
        // Hands the auth screen's result back to the landing, as the system would once it
        // finishes.
        shadowOf(landing).receiveResult(request.intent, shadowOf(auth).resultCode, shadowOf(auth).resultIntent)
        // The first settle waits for the token; the second gives the routing after sign-in time to
        // start its screen.
        settle { prefs().getString("access_token", "")!!.isNotEmpty() }
        settle()
        val next = nextStarted()
        // A newly made account is routed to proxy 107 rather than to the main screen.
        assertEquals(107, next.getIntExtra("proxy", 0))
        assertEquals("apple", prefs().getString("signin_type", ""))
    }

    @Test
    fun googleSignInOfAKnownAccountGoesOnToTheMainScreen() {
        val (landing, sheet) = landingSheet()
        sheet.buttonGoogle.performClick()
        val request = shadowOf(landing).nextStartedActivityForResult
        assertEquals(1002, request.requestCode)
        // The provider's answer: the sign-in activity's result with the account and its id token.
        val account = GoogleSignInAccount.zaa("g-linus", "google-token-linus", "linus@example.com", "Linus Pauling",
            null, null, null, Long.MAX_VALUE / 2000, "g-linus", emptySet())
        // The result carries the account and a success status as extras, standing for the sign-in
        // activity's own result.
        val data = Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
        shadowOf(landing).receiveResult(request.intent, Activity.RESULT_OK, data)
        settle { prefs().getString("access_token", "")!!.isNotEmpty() }
        settle()
        // An existing account goes straight to ActivityMain and the landing finishes, unlike the
        // new-account flows that go on to proxy 107.
        assertEquals(ActivityMain::class.java.name, nextStarted().component!!.className)
        assertTrue(landing.isFinishing)
    }

    @Test
    fun facebookSignInMakesAnAccountAndGoesOnToTheUsername() {
        // Android starts the manifest's providers before the app; Robolectric leaves them to the test.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "ng.catchup.android.FacebookInitProvider")
        val (landing, sheet) = landingSheet()
        sheet.buttonFacebook.performClick()
        val request = shadowOf(landing).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, request.intent.component!!.className)
        // The provider's answer: the login activity's result with the user's token for the request it was given.
        val login = request.intent.getBundleExtra(LoginFragment.REQUEST_KEY)!!
            .getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
        // The token's application id is taken from the request so that it matches what the login
        // client asked for.
        val token = com.facebook.AccessToken("facebook-identity-1", login.applicationId, "fb-1", listOf("email"),
            null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)
        // createTokenResult ties the token to the original request, as the login activity's own
        // result does.
        val data = Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(login, token))
        shadowOf(landing).receiveResult(request.intent, Activity.RESULT_OK, data)
        settle { prefs().getString("access_token", "")!!.isNotEmpty() }
        settle()
        assertEquals(107, nextStarted().getIntExtra("proxy", 0))
        assertEquals("facebook", prefs().getString("signin_type", ""))
    }

    /** Signs in through the email screen (104) and drops the screens that the sign-in started. */
    private fun signIn(email: String, password: String) {
        val screen = open(104)
        screen.findViewById<BasicInput>(R.id.inputEmail).setInput(email)
        screen.findViewById<BasicInput>(R.id.inputPassword).setInput(password)
        tap(screen, R.id.buttonSignIn)
        settle { prefs().getString("access_token", "")!!.isNotEmpty() }
        // Drains every queued intent, so later reads see only what happens after sign-in.
        while (nextStarted() != null) continue
    }

    private fun openMain(): Activity = Robolectric.buildActivity(ActivityMain::class.java).setup().get()

    @Test
    fun anExpiredSessionIsRefreshedBeforeTheNextCall() {
        signIn("ada@example.com", "engine1843")
        val oldRefresh = prefs().getString("refresh_token", "")!!
        // An expiry of 0 makes the saved access token count as expired, so the main screen's first
        // call has to refresh first.
        prefs().edit().putLong("access_expiry", 0L).commit()
        val main = openMain()
        settle { shows(main, "New phone chip promises two-day battery life") }
        assertTrue(shows(main, "New phone chip promises two-day battery life"))
        val newRefresh = prefs().getString("refresh_token", "")!!
        // The refresh rotates the token: the new one differs from the old, and the server has
        // dropped the old one and keeps the new one.
        assertTrue(newRefresh.isNotEmpty() && newRefresh != oldRefresh)
        synchronized(Backend.server.store()) {
            assertFalse(oldRefresh in Backend.server.store().refreshTokens)
            assertTrue(newRefresh in Backend.server.store().refreshTokens)
        }
    }

    @Test
    fun aRefusedRefreshSendsTheUserBackToTheLanding() {
        signIn("grace@example.com", "cobol1959")
        // Removing the saved refresh token from the server's set makes the next refresh be
        // refused.
        synchronized(Backend.server.store()) { Backend.server.store().refreshTokens.remove(prefs().getString("refresh_token", "")) }
        prefs().edit().putLong("access_expiry", 0L).commit()
        openMain()
        var landing: Intent? = null
        settle {
            // Drains the queue until an intent with proxy 103, the landing, turns up, skipping any
            // other started screens.
            generateSequence { nextStarted() }.firstOrNull { it.getIntExtra("proxy", 0) == 103 }?.let { landing = it }
            landing != null
        }
        assertNotNull(landing)
        // The landing is started with a cleared task, and the access token is cleared too.
        assertTrue(landing!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("", prefs().getString("access_token", ""))
    }

    @Test
    fun twitterSignInExchangesTheVerifierAndMakesAnAccount() {
        val (landing, sheet) = landingSheet()
        sheet.buttonTwitter.performClick()
        // Twitter can't be reached from here: the first step (the request token) fails and says so.
        val unreachable = app.getString(R.string.sign_in_unable_to_fetch_token)
        settle { findText(sheet.window!!.decorView, unreachable) != null }
        assertNotNull(findText(sheet.window!!.decorView, unreachable))
        // The provider's answer: the web step's verifier, and the token that Twitter gives for it.
        val controller = (landing as ActivityBase).getController() as LoginController
        // twitterFlow is left in place by the failed first step. Its request token and Twitter
        // client are swapped so that the verifier exchange can be answered here.
        val flow = controller.twitterFlow!!
        flow.requestToken = RequestToken("request-token", "request-secret")
        // A dynamic proxy for the Twitter interface answers only getOAuthAccessToken and throws
        // UnsupportedOperationException on any other call.
        flow.twitter = Proxy.newProxyInstance(Twitter::class.java.classLoader, arrayOf(Twitter::class.java)) { _, method, _ ->
            if (method.name == "getOAuthAccessToken") AccessToken("twitter-identity-1", "twitter-secret", 4242L)
            else throw UnsupportedOperationException(method.name)
        } as Twitter
        // Delivers the web step's verifier straight to the controller, under the request code it
        // takes for that step.
        controller.onActivityResult(1022, Activity.RESULT_OK, Intent().putExtra("verifier", "verifier-1"))
        settle { prefs().getString("access_token", "")!!.isNotEmpty() }
        settle()
        assertEquals(107, nextStarted().getIntExtra("proxy", 0))
        assertEquals("twitter", prefs().getString("signin_type", ""))
    }

    /**
     * Runs on a 400 by 2000 dp screen, so far more of the settings list is laid out at once.
     */
    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    fun logoutFromSettingsEndsTheSessionOnTheServerAndLandsOnTheLandingWithAClearedTask() {
        signIn("grace@example.com", "cobol1959")
        val access = prefs().getString("access_token", "")!!
        // Proxy 1204 opens the settings screen that holds the Log out row.
        val settings = open(1204)
        settings.waitForText("Log out")!!.tap()
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        var landing: Intent? = null
        settle {
            generateSequence { nextStarted() }.firstOrNull { it.getIntExtra("proxy", 0) == 103 }?.let { landing = it }
            landing != null
        }
        assertTrue(landing!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("", prefs().getString("access_token", ""))
        // Logout also drops the cached user_profile, not only the token.
        assertEquals(null, prefs().getString("user_profile", null))
        val store = Backend.server.store()
        // The server may end the session after the local logout, so the test polls until the old
        // access token leaves the store's sessions.
        settle { synchronized(store) { access !in store.sessions } }
        synchronized(store) { assertFalse(access in store.sessions) }
    }
}
