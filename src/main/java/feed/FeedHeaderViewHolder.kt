/*
 * Holds a feed header row whose view is either a SourceFeedHeaderView or a TopicFeedHeaderView.
 * init puts the view into the matching nullable field and leaves the other field null. The
 * sourceHeader and topicHeader accessors force-unwrap, so reading the one that does not match the
 * view throws NullPointerException.
 */
package feed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.events.IntentRelay
import app.search.FeedAction
import ng.catchup.android.views.source.SourceFeedHeaderView
import ng.catchup.android.views.topic.TopicFeedHeaderView

class FeedHeaderViewHolder(view: View, val callbacks: IntentRelay<FeedAction>): RecyclerView.ViewHolder(view) {
  companion object {

  }

  var sourceHeaderView: SourceFeedHeaderView? = null
  var topicHeaderView: TopicFeedHeaderView? = null

  /** The header this holder was made for (FeedHeaderAdapter binds by the same type). */
  val sourceHeader: SourceFeedHeaderView get() = sourceHeaderView!!

  val topicHeader: TopicFeedHeaderView get() = topicHeaderView!!

  /**
   * A view of any other type leaves both fields null.
   */
  init {
    if (view is SourceFeedHeaderView) {
      sourceHeaderView = view
    } else if (view is TopicFeedHeaderView) {
      topicHeaderView = view
    }
  }
}
