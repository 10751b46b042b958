/*
 * Shows the launch screen and then routes onward. A session refresh starts on a one-off background
 * thread, and routing never waits for it. Routing opens either a first-run screen or home, then
 * finishes the splash activity. splashScreen must be assigned before showSplashScreen runs below
 * Android 12, because only that path reads it.
 */
package splash

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen
import app.api.UserApi
import app.ui.BaseController
import app.prompt.AppContext
import ng.catchup.android.R
import ng.catchup.android.activities.ActivityBase
import java.util.concurrent.Executors
import kotlin.math.roundToInt

class SplashController(activity: AppCompatActivity) : BaseController(activity) {

    lateinit var splashScreen: SplashScreen

    /**
     * Shows the splash screen. Below Android 12 a placeholder layout with the logo is built
     * and the next screen is opened after a delay; otherwise the next screen is opened at once.
     */
    override fun showSplashScreen() {
        // From Android 12 on, the system splash is used, so no layout is built and routing happens
        // at once.
        if(Build.VERSION.SDK_INT <  Build.VERSION_CODES.S) {
            val layout = FrameLayout(activity).apply {
                setBackgroundColor(ContextCompat.getColor(activity, R.color.gray0))
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            // Converts 160dp to pixels. For example, a densityDpi of 480 gives 160 * 3 = 480 px.
            // It uses the system display metrics, not the activity's.
            val px = (160 * (Resources.getSystem().displayMetrics.densityDpi / 160f)).roundToInt()
            val logo = ImageView(activity).apply {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                setImageResource(R.drawable.ic_logo_160)
                layout.addView(this, FrameLayout.LayoutParams(px, px).apply {
                    gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                })
            }
            activity.setContentView(layout)

            // The condition is always true, so the compat splash stays up for as long as this
            // activity shows it.
            splashScreen.setKeepOnScreenCondition { true }
            val appContext = activity.applicationContext
            val store = UserApi(appContext)
            // The refresh result is ignored in both arguments, and nothing waits for it to finish.
            val task = Runnable { store.refreshSession(appContext) { _, _ -> } }

            // shutdown lets the queued task finish and then releases the thread.
            Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
            // Adds a fixed one-second pause on the app handler before routing, whatever state the
            // refresh is in.
            AppContext.handler.postDelayed({ routeToNextScreen() }, 1000)
        } else {
            val appContext = activity.applicationContext
            val store = UserApi(appContext)
            val task = Runnable { store.refreshSession(appContext) { _, _ -> } }

            Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
            routeToNextScreen()
        }
    }

    /**
     * Route to the next [activity] view depending on fresh install or returning
     * user
     */
    fun routeToNextScreen(){
        activity.apply {
            val prefs = getSharedPreferences(applicationContext.packageName, Context.MODE_PRIVATE)
            // A missing key reads as 0, so a fresh install goes to ActivityBase instead of home.
            val runCount = prefs.getLong("run_count", 0L)
            if(runCount == 0L)
                startActivity(Intent(this, ActivityBase::class.java).apply {
                    putExtra("proxy", 102)
                    putExtra("home", true)
                })
            else AppContext.openHome(activity)
            // Called after starting the next screen, so the fade applies to this transition.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            // The splash is left behind, so back from the next screen does not return to it.
            finish()
        }
    }

    /**
     * Nothing to set up; all the splash work happens in showSplashScreen.
     */
    override fun onSetup() { }

}
