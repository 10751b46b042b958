/*
 * Creates a SplashController for the launch screen, hands it the platform splash screen and asks
 * it to show it. The controller is exposed through getController, and the other overrides only
 * defer to the superclass.
 */
package ng.catchup.android.activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import controller.BaseController
import controller.ControllerHost

import splash.SplashController

class ActivitySplash : AppCompatActivity(), ControllerHost {
  private var splash: SplashController? = null

  override fun getController(): BaseController? {
    return splash
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    splash = SplashController(this)
    // The splash screen is installed before super.onCreate, which the AndroidX splash screen API
    // requires.
    splash?.splashScreen = installSplashScreen()
    super.onCreate(savedInstanceState)
    splash?.showSplashScreen()
  }

  override fun onDestroy() {
    super.onDestroy()
  }

  public override fun onStart() {
    super.onStart()
  }

  public override fun onResume() {
    super.onResume()
  }

  public override fun onPause() {
    super.onPause()
  }

  override fun onBackPressed() {
    super.onBackPressed()
  }
}
