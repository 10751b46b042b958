package ng.catchup.android.activities

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import app.delete.DeleteAccountController
import app.feed.FeedController
import app.login.EmailLoginController
import app.login.LoginController
import app.notifications.options.NotificationsOptionsController
import app.profile2.ChangePasswordController
import app.settings.SettingsScreen
import app.signup.SignupController
import app.source.SourceFeedController
import app.ui.feed.SearchController
import app.username.UsernameController

import controller.BaseController
import controller.ControllerHost

import forgotpassword.ForgotPasswordController
import intro.IntroController
import onboarding.selection.SelectionPresenter
import profile.EditProfilePage
import profile.FollowListController
import profile.ProfileController
import update.UpdateView

/**
 * Hosts one screen controller, chosen by the Int extra "proxy", and hands it the activity's
 * lifecycle, results, back presses and new intents. An unknown code closes the activity.
 */
class ActivityBase : AppCompatActivity(), ControllerHost {
  /**
   * Created at most once per activity instance; it stays null when the "proxy" code is unknown.
   */
  private var controller: BaseController? = null

  override fun getController(): BaseController? {
    return controller
  }

  /**
   * The controller for a "proxy" code.
   */
  private fun createController(proxy: Int): BaseController? {
    // Codes 122 and 123 get the same controller class. Any code not listed gives null, and
    // onCreate then closes the activity.
    return when (proxy) {
      102 -> IntroController(this)
      103 -> LoginController(this)
      104 -> EmailLoginController(this)
      105 -> SignupController(this)
      106 -> ForgotPasswordController(this)
      107 -> UsernameController(this)
      120 -> SelectionPresenter(this)
      121 -> FeedController(this)
      122, 123 -> SourceFeedController(this)
      124 -> SearchController(this)
      1202 -> ProfileController(this)
      1203 -> EditProfilePage(this)
      1204 -> SettingsScreen(this)
      1205 -> ChangePasswordController(this)
      1206 -> FollowListController(this)
      1207 -> DeleteAccountController(this)
      1208 -> NotificationsOptionsController(this)
      UPDATE -> UpdateView(this)
      else -> null
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (controller == null) {
      // A missing "proxy" extra reads as 0, which matches no controller.
      controller = createController(intent.getIntExtra("proxy", 0))
    }
    if (controller == null) {
      // Returns before the controller's onCreate; the later callbacks use ?. and do nothing when
      // there is no controller.
      finish()
      return
    }
    // Runs after super.onCreate, so the activity is already set up when the controller builds its
    // views.
    controller?.onCreate()
  }

  public override fun onStart() {
    super.onStart()
    controller?.onStart()
  }

  public override fun onResume() {
    super.onResume()
    controller?.onResume()
  }

  override fun onDestroy() {
    super.onDestroy()
    // The controller is told after the activity's own teardown.
    controller?.onDestroy()
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    controller?.onNewIntent(intent)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    controller?.onActivityResult(requestCode, resultCode, data)
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Only the request code and the grant results reach the controller; the permission names are
    // dropped.
    controller?.onRequestPermissionsResult(requestCode, grantResults)
  }

  /**
   * A controller that returns true has handled the back press itself (it closes the screen when
   * it means to); otherwise the activity goes back as usual.
   */
  override fun onBackPressed() {
    // A null controller counts as not handled, so the default back runs.
    if (controller?.onBackPressed() == true) {
      return
    }
    super.onBackPressed()
  }

  companion object {
    /**
     * The update screen; ApiClient opens it when a response carries an "update" entry.
     */
    const val UPDATE = 1209
  }
}
