/*
 * A single Robolectric test signs in through the app's sign-in task, saves the result into
 * AppContext, opens the main screen and polls the whole window's texts until a known story title
 * appears.
 */
package ng.catchup.android

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.api.UserApi
import app.api.SignInTask
import app.auth.UserLoginResult
import app.network.ApiError
import app.prompt.AppContext
import ng.catchup.android.activities.ActivityMain
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The home tab of a signed-in user shows the stories that the backend serves. */
@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {

    @Test
    fun theHomeFeedShowsTheServersStories() {
        val app = RuntimeEnvironment.getApplication()
        SignInTask("email", "ada@example.com", "engine1843", null, null, UserApi(app)) { _: ApiError?, result: UserLoginResult? ->
            AppContext.saveLoginResult(app, result!!)
        }.run()
        // Runs work that sign-in posted back before the screen opens.
        shadowOf(Looper.getMainLooper()).idle()
        val main = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        var titles = emptyList<String>()
        // Up to 60 rounds of idling plus a 100 ms sleep.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idle()
            titles = texts(main.window.decorView)
            // return inside repeat's inline lambda leaves the whole test, so the failing assert
            // below is reached only if the title never showed.
            if ("New phone chip promises two-day battery life" in titles) return
            Thread.sleep(100)
        }
        assertTrue("home feed shows no story: $titles", false)
    }

    /**
     * Unlike Feeds.texts, this one also collects the texts of hidden views.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
