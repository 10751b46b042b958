package feed

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import ng.catchup.android.views.shimmer.ShimmerView

/**
 * The feed's placeholder row, shimmering while the first page loads.
 */
class ShimmerViewHolder(val context: Context, val shimmer: ShimmerView) : RecyclerView.ViewHolder(shimmer)
