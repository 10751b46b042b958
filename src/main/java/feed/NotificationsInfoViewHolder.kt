/*
 * Builds a NotificationsInfoView in code during init and adds it to the given LinearLayout at full
 * width and wrap-content height, with 24dp top and 12dp bottom margins. The view is exposed as
 * infoView.
 */
package feed

import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import ng.catchup.android.modules.notifications.views.NotificationsInfoView
import ng.catchup.android.utils.UIUtils

class NotificationsInfoViewHolder(val container: LinearLayout): RecyclerView.ViewHolder(container) {
  companion object {

  }

  var infoView: NotificationsInfoView

  init {
    val ctx = container.context
    val view = NotificationsInfoView(ctx)

    val layoutParams = LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    )
    layoutParams.topMargin = UIUtils.dpToPxRounded(24)
    layoutParams.bottomMargin = UIUtils.dpToPxRounded(12)

    // Added only in init, so the container gains exactly one info view per holder.
    container.addView(view, layoutParams)

    infoView = view
  }


}
