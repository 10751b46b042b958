/*
 * Shows one loading-skeleton row that repeats rowLayout and stretches from topOffset to the bottom
 * of the screen. The screen height is read once when the adapter is built. setVisible inserts or
 * removes the row at position 0 and ignores repeated values. rowLayout and topOffset are applied
 * on each bind.
 */
package app.feed.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import feed.ShimmerViewHolder
import ng.catchup.android.R
import ng.catchup.android.views.shimmer.ShimmerView

@SuppressLint("NotifyDataSetChanged")
class ShimmerAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
	private var visible = true
	var rowLayout = R.layout.adapter_content
	var topOffset = 0
	var screenHeight = 0

	init
	{
		val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
		val display = wm.defaultDisplay
		val size = Point()
		display.getSize(size)
		screenHeight = size.y
	}

	fun setVisible(visible: Boolean)
	{
		if (this.visible == visible) return
		this.visible = visible
		if (visible) notifyItemInserted(0)
		else notifyItemRemoved(0)
	}

	override fun getItemCount() = if (visible) 1 else 0

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
	{
		val shimmerHolder = holder as ShimmerViewHolder
		val newRowLayout = rowLayout
		// For example, screenHeight 1800 and topOffset 1500 give 300, which is raised to a third
		// of the screen, 600.
		val height = Math.max(screenHeight / 3, screenHeight - topOffset)
		shimmerHolder.shimmer.setRowResource(newRowLayout)
		shimmerHolder.shimmer.layoutParams.height = height
		// The animation runs only for a positive layout resource id, so a zero id leaves the
		// skeleton still.
		shimmerHolder.shimmer.setShimming(newRowLayout > 0)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ShimmerViewHolder(context, ShimmerView(context).apply {
		layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
	})
}
