/*
 * Builds placeholder row holders: at creation, every ImageView and TextView found anywhere in the
 * inflated row is blanked and painted with the shim color.
 */
package ng.catchup.android.views.shimmer.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ng.catchup.android.R

class AdapterShimHolder(val view: View) : RecyclerView.ViewHolder(view) {
    init {
        // Painting happens once, when the holder is created, not on each bind.
        shimChildren(view)
    }

    // Clears leaf views and paints them with the placeholder color
    private fun shimChildren(view: View) {
        // ViewGroups are only walked, never painted, and leaf views that are neither images nor
        // text stay unchanged. ImageView is checked first, so a view that is both is treated as an
        // image.
        if (view is ViewGroup) {
            for (i in 0 ..< view.childCount) {
                shimChildren(view.getChildAt(i))
            }
        } else if (view is ImageView) {
            view.setBackgroundResource(R.color.shim)
            view.setImageBitmap(null)
        } else if (view is TextView) {
            view.text = ""
            view.setBackgroundResource(R.color.shim)
        }
    }

    fun configure() {
    }
}
