package ng.catchup.android.components.tab.adapters

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import ng.catchup.android.components.tab.objects.TabItem

/**
 * ViewPager2 adapter over a fixed list of tabs; each page is the tab's own fragment.
 */
class AdapterTab(fragment: Fragment, val items: List<TabItem>) : FragmentStateAdapter(fragment) {

    /**
     * Every tab needs a fragment, because a null fragment throws when its page is created.
     */
    override fun createFragment(position: Int): Fragment = items[position].fragment!!

    override fun getItemCount(): Int = items.size
}
