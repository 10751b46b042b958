/*
 * Robolectric tests for the email sign-in and sign-up forms, both run on ActivityBase with screen
 * codes 104 and 105. submit builds the form, fills in both inputs, taps the button and then waits
 * a fixed time while idling the main looper. After that, the tests check the stored access token,
 * the next started activity, the error text on the screen and the accounts in the server store.
 */
package ng.catchup.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ng.catchup.android.activities.ActivityBase
import ng.catchup.android.activities.ActivityMain
import ng.catchup.android.components.BasicInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Email sign-in (ActivityBase 104) and sign-up (105) against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    /**
     * A sign-in is the shared submit with screen code 104 and the sign-in button.
     */
    private fun signIn(email: String, password: String) = submit(104, R.id.buttonSignIn, email, password)

    /** Opens ActivityBase with the form's proxy code, types the email and password and taps the button. */
    private fun submit(proxy: Int, button: Int, email: String, password: String): Activity {
        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(ActivityBase::class.java,
            Intent(app, ActivityBase::class.java).putExtra("proxy", proxy)).setup().get()
        screen.findViewById<BasicInput>(R.id.inputEmail).setInput(email)
        screen.findViewById<BasicInput>(R.id.inputPassword).setInput(password)
        // A BasicButton's inner button takes the tap.
        screen.findViewById<ViewGroup>(button).getChildAt(0).performClick()
        // A fixed wait of 50 rounds of idle plus 50 ms sleep, about 2.5 seconds, with no early
        // exit, so the server's reply is handled before any check runs.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return screen
    }

    /**
     * The app keeps its session in the prefs file named after its package.
     */
    private fun prefs() = RuntimeEnvironment.getApplication().let { it.getSharedPreferences(it.packageName, Context.MODE_PRIVATE) }

    @Test
    fun emailSignInStoresTheSessionAndGoesOnToTheMainScreen() {
        signIn("ada@example.com", "engine1843")
        assertTrue(prefs().getString("access_token", "")!!.isNotEmpty())
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ActivityMain::class.java.name, next.component!!.className)
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        val screen = signIn("ada@example.com", "wrong")
        // A wrong password stores no token and starts no activity; the server's message is shown
        // on the form.
        assertEquals("", prefs().getString("access_token", ""))
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertNotNull(findText(screen.window.decorView, "The password is incorrect."))
    }

    @Test
    fun signUpMakesAnAccountAndGoesOnToSignIn() {
        val screen = submit(105, R.id.buttonSignup, "new@example.com", "secret99")
        synchronized(Backend.server.store()) { assertNotNull(Backend.server.store().accountByEmail("new@example.com")) }
        // Sign-up closes its form and opens the sign-in form (104), where the new password must
        // then work.
        assertTrue(screen.isFinishing)
        assertEquals(104, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getIntExtra("proxy", 0))
        signIn("new@example.com", "secret99")
        assertTrue(prefs().getString("access_token", "")!!.isNotEmpty())
    }

    @Test
    fun signUpWithATakenEmailShowsTheServersMessage() {
        val screen = submit(105, R.id.buttonSignup, "grace@example.com", "secret99")
        assertNotNull(findText(screen.window.decorView, "already exists"))
    }

    /**
     * Unlike the package-level findText, this ignores visibility and case and matches any
     * substring, so the server message can be found wherever it appears.
     */
    private fun findText(view: View, part: String): TextView? {
        if (view is TextView && view.text.toString().contains(part, ignoreCase = true)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), part)?.let { return it }
        return null
    }
}
