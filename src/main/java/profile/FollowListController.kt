/*
 * Shows a user's followers or followings as a full-screen page. The page is a vertical layout with
 * a nav bar on top and a frame under it that takes all remaining height. A FeedFragment goes into
 * that frame, with the proxy, feed and username arguments taken from the intent. The type extra
 * picks both the title and the feed number, so the two always agree. Back, whether from the system
 * or from the nav bar's left icon, finishes the activity with a slide-out animation.
 */
package profile

import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.base.BaseController
import app.base.FeedFragment
import eventstream.Observer
import ng.catchup.android.R
import ng.catchup.android.components.header.view.NavView
import ng.catchup.android.components.nav.intent.NavAction

/**
 * A user's followers ("type" 0) or followings ("type" 1), for the "username" extra (proxy 1206):
 * a nav bar over the profile list feed (FeedFragment 1609, feed 6 or 7).
 */
class FollowListController(activity: AppCompatActivity) : BaseController(activity) {

    /**
     * Null when the intent has no username extra; it is handed to the fragment as is.
     */
    private val username: String? = activity.intent.getStringExtra("username")
    /**
     * A missing extra gives 0, so followers; any value other than 0 gives the followings title and
     * feed 7.
     */
    private val type: Int = activity.intent.getIntExtra("type", 0)

    override fun onBackPressed(): Boolean {
        activity.finish()
        activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_out)
        return true
    }

    override fun onCreate() {
        // The slide-in here pairs with the slide-out that onBackPressed plays when the page
        // closes.
        activity.overridePendingTransition(R.anim.slide_in, R.anim.fade_out)
        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(context, R.color.background))
        }
        val navView = NavView(activity).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.background))
            setTitle(if (type == 0) R.string.followers_title else R.string.following)
            setIconLeft(R.drawable.ic_arrow_back_24)
            setDivider(true)
        }
        navView.subscribe(object : Observer<NavAction> {
            override fun onEvent(event: NavAction) {
                // Only the left icon is handled, and it goes through onBackPressed, so both back
                // paths play the same exit animation.
                if (event is NavAction.LeftClick) onBackPressed()
            }
        })
        layout.addView(navView, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        // The frame is built in code, so it needs a generated id before the fragment transaction
        // can target it.
        val frame = FrameLayout(activity).apply { id = View.generateViewId() }
        // A height of 0 with weight 1 lets the frame fill whatever height the nav bar leaves.
        layout.addView(frame, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        activity.setContentView(layout)

        val fragment = FeedFragment().apply {
            arguments = Bundle().apply {
                putInt("proxy", 1609)
                putInt("feed", if (type == 0) 6 else 7)
                putString("username", username)
            }
        }
        // commitAllowingStateLoss lets the commit run even after state was saved, at the cost that
        // this fragment may be missing on restore.
        activity.supportFragmentManager.beginTransaction().replace(frame.id, fragment).commitAllowingStateLoss()
    }

    override fun onStart() {
    }

    override fun onDestroy() {
    }
}
