/*
 * Each test seeds the app's shared preferences, or leaves them empty for a first run, then
 * launch() builds ActivitySplash and follow() builds whatever activity the app starts next, as
 * Android would. The tests then check where routing landed, through the "proxy" int extra of the
 * started intent and the controller that the screen hosts via ControllerHost. Stored tokens,
 * expiry and flags decide the route, so every seeding step must finish before launch().
 */
package ng.catchup.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.login.LoginController
import app.main.MainController
import app.ui.fragment.ControllerHost
import app.username.UsernameController
import com.google.android.material.tabs.TabLayout
import intro.IntroController
import ng.catchup.android.activities.ActivityMain
import ng.catchup.android.activities.ActivitySplash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start: splash, launch routing, intro and the main screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstRunLandsOnTheIntro() {
        val intro = launch()
        assertEquals(102, intro.intent.getIntExtra("proxy", 0))
        assertTrue((intro as ControllerHost).getController() is IntroController)
    }

    @Test
    fun nextOnTheLastIntroPageWithoutTokensLandsOnTheLoggedOutScreen() {
        val intro = launch()
        // The test takes page index 3 as the last intro page; idle() lets the page change run so
        // buttonNext's visibility reflects it.
        intro.findViewById<ViewPager2>(R.id.vpPager).currentItem = 3
        idle()
        val next = intro.findViewById<View>(R.id.buttonNext)
        assertEquals(View.VISIBLE, next.visibility)
        next.performClick()
        val landing = follow()
        assertEquals(103, landing.intent.getIntExtra("proxy", 0))
        assertTrue((landing as ControllerHost).getController() is LoginController)
    }

    @Test
    fun aSignedInUserReachesTheMainScreenWithFiveTabs() {
        // The access expiry is one hour ahead (3_600_000 ms), so the session counts as unexpired;
        // commit() writes at once, before the splash reads it.
        prefs().edit().putLong("run_count", 3).putString("access_token", "a").putString("refresh_token", "r")
            .putLong("access_expiry", System.currentTimeMillis() + 3_600_000)
            .putBoolean("flag_username", true).putBoolean("flag_onboarded", true).commit()
        val main = launch()
        assertTrue(main is ActivityMain)
        val controller = (main as ControllerHost).getController() as MainController
        assertEquals(5, controller.tabLayout.tabCount)
    }

    @Test
    fun aReturningUserWithoutAUsernameGoesToUsernameSetup() {
        // Same session as the main-screen test but without the username and onboarded flags, which
        // is what sends this user to username setup.
        prefs().edit().putLong("run_count", 3).putString("access_token", "a").putString("refresh_token", "r")
            .putLong("access_expiry", System.currentTimeMillis() + 3_600_000).commit()
        val screen = launch()
        assertEquals(107, screen.intent.getIntExtra("proxy", 0))
        assertTrue((screen as ControllerHost).getController() is UsernameController)
    }

    /**
     * Preferences file named after the package, in private mode; the tests seed routing state
     * through it.
     */
    private fun prefs() = RuntimeEnvironment.getApplication().let { it.getSharedPreferences(it.packageName, Context.MODE_PRIVATE) }

    /** Starts the launcher activity and returns the screen that it opens. */
    private fun launch(): Activity {
        // The splash instance itself is dropped: only the activity it starts is returned.
        Robolectric.buildActivity(ActivitySplash::class.java).setup()
        return follow()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the activity that the app started last, as Android would. */
    private fun follow(): Activity {
        // Up to 30 rounds of idling plus 100 ms sleeps give background work about three seconds;
        // nextStartedActivity removes the intent it returns, so each call sees a new start.
        repeat(30) {
            idle()
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { intent: Intent ->
                val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                // Built with the started intent, so extras such as "proxy" reach the new activity.
                return Robolectric.buildActivity(type, intent).setup().get()
            }
            Thread.sleep(100)
        }
        throw AssertionError("no activity was started")
    }
}
