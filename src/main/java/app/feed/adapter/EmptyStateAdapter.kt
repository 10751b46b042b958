/*
 * Shows one placeholder row with a title and body, sized to fill most of the screen below and
 * above the given offsets. The screen height is read once when the adapter is built. The offsets
 * and text are read on each bind, so changes to them show only after the row is bound again.
 * setVisible adds or removes the row at position 0, and compact mode also needs hasMore before the
 * row is counted.
 */
package app.feed.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import feed.EmptyViewHolder
import ng.catchup.android.views.EmptyView

@SuppressLint("NotifyDataSetChanged")
class EmptyStateAdapter(var context: Context, var title: String, var body: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
	private var visible = true
	var hasMore = false
	var compact = false
	var topOffset = 0
	var bottomOffset = 0
	var screenHeight = 0

	init
	{
		// Height comes from the default display's size at construction and is not read again
		// later.
		val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
		val display = windowManager.defaultDisplay
		val size = Point()
		display.getSize(size)
		screenHeight = size.y
	}

	fun setVisible(visible: Boolean)
	{
		// Returning early on an unchanged value keeps an insert or removal from being announced
		// twice in a row.
		if (this.visible == visible) return
		this.visible = visible
		if (visible) notifyItemInserted(0)
		else notifyItemRemoved(0)
	}

	/**
	 * In compact mode the row needs both visible and hasMore; otherwise visible alone decides, so
	 * compact=true, visible=true, hasMore=false gives 0 rows.
	 */
	override fun getItemCount() = if (compact) if (visible && hasMore) 1 else 0 else if (visible) 1 else 0

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
	{
		val emptyHolder = holder as EmptyViewHolder
		val newTitle = title
		val newBody = body
		// Screen height minus both offsets, never below a third of the screen: 1800 - 600 - 900 =
		// 300 is raised to 600.
		val height = Math.max(screenHeight / 3, screenHeight - topOffset - bottomOffset)
		val view = emptyHolder.emptyView
		view.setTitle(newTitle)
		view.setBody(newBody)
		view.setVisible(true)
		view.layoutParams.height = height
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return EmptyViewHolder(EmptyView(this.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        })
	}
}
