/*
 * Wraps an EmptyView as a list row and keeps a typed reference to it in emptyView.
 */
package feed

import androidx.recyclerview.widget.RecyclerView
import ng.catchup.android.views.EmptyView

class EmptyViewHolder(emptyView: EmptyView): RecyclerView.ViewHolder(emptyView) {
  companion object {

  }

  var emptyView: EmptyView = emptyView
}
