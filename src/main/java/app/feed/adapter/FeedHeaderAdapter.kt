/*
 * Shows at most one header row, chosen by the runtime type of data: a source header for
 * SourceState, a topic header for TagState, and a bare View for any other non-null value. The same
 * type check runs when the holder is created and when it is bound. configure receives the holder's
 * callbacks so the header can report actions through the listener.
 */
package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.events.IntentRelay
import app.follow.TagState
import app.search.FeedAction
import app.user.viewmodel.SourceState
import feed.FeedHeaderViewHolder
import ng.catchup.android.R
import ng.catchup.android.views.source.SourceFeedHeaderView
import ng.catchup.android.views.topic.TopicFeedHeaderView

class FeedHeaderAdapter(var context: Context, var data: Any?, var listener: IntentRelay<FeedAction>) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
	/**
	 * Null data means no header row at all.
	 */
	override fun getItemCount() = if (data == null) 0 else 1

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
	{
		val headerHolder = holder as FeedHeaderViewHolder
		// Copying to a local lets the smart casts below hold, since the mutable property could
		// change between checks.
		val data = this.data
		if (data is SourceState) headerHolder.sourceHeader.configure(data, headerHolder.callbacks)
		else if (data is TagState) headerHolder.topicHeader.configure(data, headerHolder.callbacks)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (data)
	{
		is SourceState -> FeedHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_header_source, parent, false) as SourceFeedHeaderView, listener)
		is TagState -> FeedHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_header_topic, parent, false) as TopicFeedHeaderView, listener)
		else -> FeedHeaderViewHolder(View(context), listener)
	}
}
