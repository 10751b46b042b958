package ng.catchup.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import app.ui.fragment.ControllerHost
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): runs the app under Robolectric as Android does. Robolectric creates
 * the Application from the manifest (TestApp, which first starts the stand-in backend and points
 * the base URL at it), then the launcher activity is started; every activity that the app starts after it is
 * started in turn. Each screen shown is written to target/screens/ as a PNG, and its activity,
 * proxy code and controller are printed. It taps nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val dir = File("target/screens").apply { mkdirs() }
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var shown = 0
        // At most 20 screens, so screens that keep starting one another still end the run.
        while (intent != null && shown < 20) {
            val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // Waiting first also idles the looper, so the screenshot shows the screen after its
            // first load.
            val next = waitForNextActivity()
            val proxy = intent.getIntExtra("proxy", 0).takeIf { it != 0 }
            val controller = (activity as? ControllerHost)?.getController()
            // For example the third screen, an ActivityBase with proxy 122, is saved as
            // 03-ActivityBase-122.
            val name = "%02d-%s%s".format(++shown, type.simpleName, proxy?.let { "-$it" } ?: "")
            save(activity, File(dir, "$name.png"))
            println("screen $name: activity ${type.name}, proxy ${proxy ?: "-"}, controller ${controller?.javaClass?.name ?: "-"}")
            intent = next
        }
    }

    /** Runs the main looper and waits a little for background work, until an activity is started. */
    private fun waitForNextActivity(): Intent? {
        // 50 rounds of 100 ms: about five seconds before the chain is taken as ended.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { return it }
            Thread.sleep(100)
        }
        return null
    }

    private fun save(activity: Activity, file: File) {
        val view = activity.window.decorView
        // Before layout the decor view is 0 by 0; then a 1080 by 1920 bitmap is drawn instead.
        val width = view.width.takeIf { it > 0 } ?: 1080
        val height = view.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
