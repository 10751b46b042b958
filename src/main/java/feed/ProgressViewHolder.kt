package feed

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import ng.catchup.android.R

/**
 * The feed's "loading more" row (layout adapter_feed_spinner).
 */
class ProgressViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Assigned to a non-null property, so a layout without progressBar fails at construction.
     */
    val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
}
