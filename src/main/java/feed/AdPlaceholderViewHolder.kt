/*
 * Holds an ad placeholder row's view and has no binding logic of its own.
 */
package feed

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class AdPlaceholderViewHolder(view: View): RecyclerView.ViewHolder(view) {
  companion object {

  }
}
