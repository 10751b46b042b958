package profile

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import app.base.BaseController
import app.base.FeedFragment
import ng.catchup.android.R

/**
 * Shows the profile of the user named by the "username" intent extra.
 */
class ProfileController(activity: AppCompatActivity): BaseController(activity) {

	/**
	 * Assigned only after the username check in onCreate passes, so reading it before onCreate or
	 * after an early finish throws.
	 */
	private lateinit var fragmentProfile: FeedFragment

	private val username: String? = activity.intent.getStringExtra("username")

	override fun onBackPressed(): Boolean {
		// Returning true means the press is reported as handled.
		activity.finish()
		activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_out)
		return true
	}

	override fun onCreate() {
		// No username supplied, close the screen.
		if (username == null) {
			// Returning right after finish keeps the layout and fragment from being built for a
			// screen that is closing.
			activity.finish()
			return
		}

		activity.overridePendingTransition(R.anim.slide_in, R.anim.fade_out)
		activity.setContentView(R.layout.controller_profile)

		// Prepare fragment arguments.
		val arguments = Bundle().apply {
			putString("username", username)
			putInt("proxy", 1607)
		}

		// Initialize and load fragment.
		fragmentProfile = FeedFragment().apply {
			this.arguments = arguments
		}

		// Show the profile fragment.
		val transaction: FragmentTransaction = activity.supportFragmentManager.beginTransaction()
		transaction.replace(R.id.fragment_frame, fragmentProfile)
		// State loss is accepted, so the fragment may not be restored if the activity state was
		// already saved.
		transaction.commitAllowingStateLoss()
	}

	override fun onStart() {
	}

	override fun onDestroy() {
	}

}
