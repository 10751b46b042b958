/*
 * Shows one progress-spinner row while loading is true and nothing otherwise. setLoading always
 * refreshes the whole adapter, even when the value is unchanged, unlike the single-row inserts and
 * removals the other adapters here send.
 */
package app.feed.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import feed.ProgressViewHolder
import ng.catchup.android.R

class SpinnerAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
	private var loading = false

	@SuppressLint("NotifyDataSetChanged")
	fun setLoading(loading: Boolean)
	{
		this.loading = loading
		notifyDataSetChanged()
	}

	override fun getItemCount() = if (loading) 1 else 0

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
	{
		val progressHolder = holder as ProgressViewHolder
		// The progress bar is made visible again on every bind, whatever state the inflated layout
		// starts in.
		progressHolder.progressBar.visibility = View.VISIBLE
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ProgressViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_feed_spinner, parent, false))
}
