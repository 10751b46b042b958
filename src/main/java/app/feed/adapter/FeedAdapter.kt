/*
 * Renders a mixed feed from a list of FeedItemNode, picking a row kind for each node from its type
 * string or its isSource/isTag checks and building a matching holder. Binding either passes the
 * node's payload to the holder or, for source, tag and notification rows, swaps the item the
 * holder observes. The old observer is removed by its stored key before a new one is added, so a
 * reused holder stops listening to the item it showed before. items is a plain mutable list, so
 * callers that change it must notify the adapter themselves.
 */
package app.feed.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.NotificationHelper
import app.events.IntentRelay
import app.pelverix.Resettable
import app.feed3.FeedItemNode
import app.search.FeedAction
import feed.AdPlaceholderViewHolder
import feed.AdViewHolder
import feed.NotificationChangeListener
import feed.FeedItemViewHolder
import feed.NotificationViewHolder
import feed.FeedSectionViewHolder
import feed.ListRowViewHolder
import feed.NotificationsInfoViewHolder
import feed.RowChangeListener
import feed.SelectableRowChangeListener
import feed.SelectableRowViewHolder
import feed.TitleViewHolder
import feed.UserViewHolder
import ng.catchup.android.R

@SuppressLint("NotifyDataSetChanged")
class FeedAdapter(var context: Context, var listener: IntentRelay<FeedAction>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Resettable
{
	// Every callback indexes this list directly by position, so it must match the count last
	// reported to the RecyclerView.
	var items = ArrayList<FeedItemNode>()
	// Applies to all source and tag rows at once; when true they get the foreground colour as
	// background.
	var highlighted = false

	override fun reset()
	{
	}

	// Ids equal positions, so an item keeps its id only while it stays at the same index.
	override fun getItemId(position: Int) = position.toLong()

	// Order matters: "ad" and "content" are tested before isSource and isTag, so those types win
	// even if a source or tag check would also pass. Unknown types fall to 10, which builds an
	// empty placeholder view.
	override fun getItemViewType(position: Int) = when
	{
		items[position].type == "ad" -> 9
		items[position].type == "content" -> 0
		items[position].isSource() -> 1
		items[position].isTag() -> 2
		items[position].type == "profile" -> 3
		items[position].type == "carousel" -> 4
		items[position].type == "list" -> 5
		items[position].type == "notification_info" -> 8
		items[position].type == "notification_header" -> 7
		items[position].type == "notification" -> 6
		else -> 10
	}

	override fun getItemCount() = items.size

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
	{
		// Branches test the holder's class, not the view type, so the first matching is-check
		// wins; the placeholder holder matches none and is left unbound.
		if (holder is FeedSectionViewHolder) holder.bind(items[position])
		else if (holder is AdViewHolder) holder.bind(items[position].item?.ad, position, this)
		else if (holder is FeedItemViewHolder) holder.bind(items[position].story)
		else if (holder is ListRowViewHolder)
		{
			val newItem = items[position].source
			val newSelected = highlighted
			// Detach from the previous item before observing the new one
			holder.item?.removeObserver(holder.observerKey)
			holder.item = newItem
			holder.selected = newSelected
			if (newSelected) holder.layoutRow.setBackgroundColor(ContextCompat.getColor(holder.context, R.color.foreground))
			holder.bind()
			// The key from addObserver is kept so the next bind or recycle can remove exactly this
			// listener; it is null when the node has no source.
			holder.observerKey = newItem?.addObserver(RowChangeListener(holder))
		}
		else if (holder is SelectableRowViewHolder)
		{
			// Same observer swap as for source rows, using the node's tag and a
			// SelectableRowChangeListener.
			val newItem = items[position].tag
			val newSelected = highlighted
			holder.item?.removeObserver(holder.observerKey)
			holder.item = newItem
			holder.selected = newSelected
			if (newSelected) holder.layoutRow.setBackgroundColor(ContextCompat.getColor(holder.context, R.color.foreground))
			holder.bind()
			holder.observerKey = newItem?.addObserver(SelectableRowChangeListener(holder))
		}
		else if (holder is UserViewHolder) holder.bind(items[position].item?.profile)
		else if (holder is NotificationsInfoViewHolder)
		{
			holder.infoView.refresh()
			// The info container is hidden only when notificationState equals 2; any other value
			// shows it.
			holder.container.visibility = if (NotificationHelper.notificationState != 2) View.VISIBLE else View.GONE
		}
		else if (holder is TitleViewHolder) holder.titleView.text = items[position].subtitle
		else if (holder is NotificationViewHolder)
		{
			// The notification row observes its item the same way, without a highlight step.
			val newItem = items[position].item?.notification
			holder.item?.removeObserver(holder.observerKey)
			holder.item = newItem
			holder.bind()
			holder.observerKey = newItem?.addObserver(NotificationChangeListener(holder))
		}
	}

	// Each view type maps to one holder; carousel (4) and list (5) share FeedSectionViewHolder,
	// and the three LinearLayout rows are built in code at full width and wrapped height instead
	// of inflated.
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = if (viewType == 9) AdViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_feed_ad, parent, false))
	else if (viewType == 0) FeedItemViewHolder(context, LayoutInflater.from(context).inflate(R.layout.adapter_content, parent, false), listener)
	else if (viewType == 1) ListRowViewHolder(context, LayoutInflater.from(context).inflate(R.layout.adapter_source_select, parent, false), listener)
	else if (viewType == 2) SelectableRowViewHolder(context, LayoutInflater.from(context).inflate(R.layout.adapter_topic_select, parent, false), listener)
	else if (viewType == 3) UserViewHolder(context, LayoutInflater.from(context).inflate(R.layout.adapter_profile, parent, false), listener)
	else if (viewType == 4) FeedSectionViewHolder.create(context, parent, listener)
	else if (viewType == 5) FeedSectionViewHolder.create(context, parent, listener)
	else if (viewType == 8) NotificationsInfoViewHolder(LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) })
	else if (viewType == 7) TitleViewHolder(LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) })
	else if (viewType == 6) NotificationViewHolder(context, LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; clipChildren = true; clipToPadding = true; layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }, listener)
	else AdPlaceholderViewHolder(View(context))

	// Binding null lets parked holders let go of feed data; notification rows also unregister and
	// clear their key so a later bind has nothing stale to remove.
	override fun onViewRecycled(holder: RecyclerView.ViewHolder)
	{
		super.onViewRecycled(holder)
		// The ad holder gets a null ad, position -1 and no adapter.
		if (holder is AdViewHolder) holder.bind(null, -1, null)
		else if (holder is FeedItemViewHolder) holder.bind(null)
		else if (holder is FeedSectionViewHolder) holder.bind(null)
		else if (holder is UserViewHolder) holder.bind(null)
		else if (holder is NotificationViewHolder)
		{
			holder.item?.removeObserver(holder.observerKey)
			holder.item = null
			holder.observerKey = null
		}
	}
}
