/*
 * Renders one explore-feed section as a title above a content area that is rebuilt on each bind.
 * create builds the outer vertical LinearLayout, and init adds the title and the content container
 * once. bind clears the content, sets the title and adds one carousel or list view built from the
 * node's children. The bound node is kept so that a title tap can send it as TapOnSectionMore.
 */
package feed

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.events.IntentRelay
import app.feed3.FeedItemNode
import app.search.FeedAction
import ng.catchup.android.R
import ng.catchup.android.utils.UIUtils
import ng.catchup.android.views.content.ContentCarouselView
import ng.catchup.android.views.source.SourceCarouselView
import ng.catchup.android.views.tag.TagCarouselView
import ng.catchup.android.views.tag.TagListView

/**
 * A section of the explore feed ("carousel" or "list"): its title and its children, shown as a
 * carousel of stories or sources, or as tags (a list for "list", a carousel otherwise). A
 * section with a "more" link opens it on a tap of the title (TapOnSectionMore).
 */
class FeedSectionViewHolder private constructor(
    private val layout: LinearLayout,
    private val listener: IntentRelay<FeedAction>
) : RecyclerView.ViewHolder(layout) {

    private val titleView = TextView(layout.context)
    private val content = LinearLayout(layout.context)
    /**
     * bind sets it and the title's click listener reads it, so a tap refers to the node bound at
     * that moment.
     */
    private var node: FeedItemNode? = null

    init {
        // The title gets 16dp padding on three sides and half that below, so it sits closer to its
        // content.
        val padding = UIUtils.dpToPxRounded(16)
        titleView.setTextColor(ContextCompat.getColor(layout.context, R.color.title))
        titleView.textSize = 18f
        titleView.setPadding(padding, padding, padding, padding / 2)
        titleView.setOnClickListener {
            // A title with no more link ignores the tap and sends nothing.
            if (node?.item?.more != null) listener.produce(FeedAction.TapOnSectionMore(node))
        }
        layout.addView(titleView, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        content.orientation = LinearLayout.VERTICAL
        layout.addView(content, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun bind(node: FeedItemNode?) {
        this.node = node
        // Holders are recycled, so without this clear, views from an earlier section would pile up
        // under the new one.
        content.removeAllViews()
        titleView.text = node?.text
        // A null node, or one without children, leaves just the title and an empty content area.
        val children = node?.item?.children ?: return
        val stories = children.mapNotNull { it.story }
        val sources = children.mapNotNull { it.source }
        val tags = children.mapNotNull { it.tag }
        val context = layout.context
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Only the first non-empty kind is shown, in the order stories, sources, tags; a section
        // mixing stories and tags shows only its stories.
        when {
            stories.isNotEmpty() -> content.addView(ContentCarouselView(context).apply { configure(stories, listener) }, params)
            sources.isNotEmpty() -> content.addView(SourceCarouselView(context).apply { configure(sources, listener) }, params)
            tags.isNotEmpty() && node.type == "list" -> content.addView(TagListView(context).apply { configure(tags, listener) }, params)
            tags.isNotEmpty() -> content.addView(TagCarouselView(context).apply { configure(tags, listener) }, params)
        }
    }

    companion object {
        @JvmStatic
        fun create(context: Context, parent: ViewGroup, listener: IntentRelay<FeedAction>): FeedSectionViewHolder {
            val layout = LinearLayout(context)
            layout.orientation = LinearLayout.VERTICAL
            layout.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return FeedSectionViewHolder(layout, listener)
        }
    }
}
