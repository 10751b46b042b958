/*
 * Hosts a MainController for the main screen. The activity creates the controller on the first
 * onCreate or onNewIntent and forwards creation, new intents and destruction to it. It also
 * exposes the controller through getController, while the other lifecycle overrides only defer to
 * the superclass.
 */
package ng.catchup.android.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import controller.BaseController
import controller.ControllerHost

import main.MainController

class ActivityMain : AppCompatActivity(), ControllerHost {
  private var main: MainController? = null

  override fun onBackPressed() {
    super.onBackPressed()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if(main != null) {
      return super.onOptionsItemSelected(item)
    }
    return super.onOptionsItemSelected(item)
  }

  /**
   * Returning true lets the options menu be displayed, although no items are inflated here.
   */
  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    return true
  }

  override fun getController(): BaseController? {
    return main
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The null check lets onCreate and onNewIntent share one controller, whichever of them runs
    // first.
    if(main == null) {
      main = MainController(this)
    }
    main?.onCreate()
  }

  override fun onDestroy() {
    super.onDestroy()
    main?.onDestroy()
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    if(main == null) {
      main = MainController(this)
    }
    main?.onNewIntent(intent)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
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
}
