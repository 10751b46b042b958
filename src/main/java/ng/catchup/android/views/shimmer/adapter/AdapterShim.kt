/*
 * Supplies placeholder rows that all inflate the same layout. items holds only zeros, and its size
 * is the row count. configure must run before anything shows, because items starts empty.
 */
package ng.catchup.android.views.shimmer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class AdapterShim(
    private val context: Context,
    private var rowResource: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items: MutableList<Int> = mutableListOf()

    fun configure(rowResource: Int) {
        this.rowResource = rowResource
        items.clear()
        // Fixed number of placeholder rows
        repeat(20) { items.add(0) }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is AdapterShimHolder) {
            viewHolder.configure()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each row inflates the layout most recently passed to configure or to the constructor.
        val view = LayoutInflater.from(context).inflate(rowResource, parent, false)
        return AdapterShimHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long {
        // Ids are the positions themselves: 0 to 19 map to 0 to 19, and anything outside the list
        // maps to NO_ID.
        return if (position in 0..<items.size) {
            position.toLong()
        } else {
            RecyclerView.NO_ID
        }
    }
}
