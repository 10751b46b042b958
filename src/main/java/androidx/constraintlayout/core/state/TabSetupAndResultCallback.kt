package androidx.constraintlayout.core.state

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.main.MainController
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import ng.catchup.android.modules.main.views.MainTabIconView

/**
 * The app's merged callbacks; [kind] selects the job.
 * 2: the email sign-in screen (proxy 104) returned: once it signed in, the guest screen closes.
 * 7: the main screen's bottom tabs: each tab shows its icon in a MainTabIconView; the
 * notifications tab's view is kept for its badge.
 */
class TabSetupAndResultCallback(private val target: Any?, private val kind: Int) : ActivityResultCallback<ActivityResult>,
    TabLayoutMediator.TabConfigurationStrategy {

    /**
     * Any kind other than 7 leaves the tab without a custom view.
     */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        when (kind) {
            7 -> {
                val main = target as MainController
                val tabItem = main.adapterMainTab.getTabItem(position)
                val view = MainTabIconView(main.activity, tabItem.icon)
                tab.customView = view
                // The tab item holds the same view that is set on the tab, so changes made through
                // tabItem.tab show on that tab.
                tabItem.tab = view
                // The pager position must equal the notifications tab's index in the adapter, or
                // the badge view is never stored.
                if (position == NOTIFICATIONS_TAB) {
                    main.notificationTab = view
                }
            }
            else -> {
            }
        }
    }

    override fun onActivityResult(result: ActivityResult) {
        when (kind) {
            // Any other result code, such as a cancelled sign-in, leaves the guest screen open.
            2 -> if (result.resultCode == Activity.RESULT_OK) (target as Activity).finish()
            else -> {
            }
        }
    }

    companion object {
        /**
         * The tab of R.drawable.ic_notifications_24 in MainPagerAdapter.
         */
        const val NOTIFICATIONS_TAB = 3
    }
}
