/*
 * Feeds a ViewPager2 with five FeedFragment pages, one for each icon tab. The tabs list fixes both
 * the page count and the page order. createFragment stores each page's fragment on its
 * MainTabItem, so a caller of getTabItem also reaches that page's fragment.
 */
package app.ui.tabs

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import feed.FeedFragment
import ng.catchup.android.R
import tabs.MainTabItem

/**
 * ViewPager2 adapter for main navigation tabs
 */
class MainPagerAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {
    
    /**
     * Index order matters: position n in createFragment picks the proxy argument for tabs[n].
     */
    val tabs = arrayListOf<MainTabItem>().apply {
        add(MainTabItem(R.drawable.ic_home_24))
        add(MainTabItem(R.drawable.ic_explore_24))
        add(MainTabItem(R.drawable.ic_rss_feed_24))
        add(MainTabItem(R.drawable.ic_notifications_24))
        add(MainTabItem(R.drawable.ic_person_24))
    }
    
    override fun createFragment(position: Int): Fragment {
        val tabItem = tabs[position]
        
        // The fragment is kept on the tab item; a page that the pager removed gets a new one.
        if (tabItem.fragment?.isAdded != true) {
            // Each position gets its own proxy value, and the values are not in index order:
            // position 2 takes 1605 and position 3 takes 1604.
            tabItem.fragment = when (position) {
                0 -> FeedFragment().apply {
                    arguments = Bundle().apply { putInt("proxy", 1601) }
                }
                1 -> FeedFragment().apply {
                    arguments = Bundle().apply { putInt("proxy", 1602) }
                }
                2 -> FeedFragment().apply {
                    arguments = Bundle().apply { putInt("proxy", 1605) }
                }
                3 -> FeedFragment().apply {
                    arguments = Bundle().apply { putInt("proxy", 1604) }
                }
                4 -> FeedFragment().apply {
                    arguments = Bundle().apply { putInt("proxy", 1607) }
                }
                else -> FeedFragment()
            }
        }
        
        // Not null here: either the stored fragment was already added, or the branch above has
        // just set one.
        return tabItem.fragment!!
    }
    
    override fun getItemCount(): Int = tabs.size
    
    fun getTabItem(position: Int): MainTabItem = tabs[position]
}
