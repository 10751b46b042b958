/*
 * Shows a loading placeholder: a ShimmerFrameLayout fills this view and holds a RecyclerView of
 * placeholder rows from AdapterShim. The constructors may read a row layout id, and initialize
 * then builds the hierarchy once. setShimming(true) gives the chosen row layout to the adapter,
 * which rebuilds its rows, then shows this view and starts the shimmer. setShimming(false) hides
 * the view and stops the shimmer. A row layout changed through resource or setRowResource only
 * takes effect on the next setShimming(true).
 */
package ng.catchup.android.views.shimmer

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.content.withStyledAttributes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import app.prompt.Styleables
import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerFrameLayout
import ng.catchup.android.R
import ng.catchup.android.controls.NoScrollLinearLayoutManager
import ng.catchup.android.views.shimmer.adapter.AdapterShim

class ShimmerView : FrameLayout {
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewShimmer: ShimmerFrameLayout
    private lateinit var adapterShim: AdapterShim

    var resource = 0

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        context.withStyledAttributes(attrs, Styleables.ShimmerView) {
            // Reads only index 0 of the ShimmerView styleable; 0 means no row layout was given,
            // and setShimming(true) then fills the rows with adapter_content.
            resource = getResourceId(0, 0)
        }
        initialize()
    }

    private fun initialize() {
        setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))

        // The alpha highlight sweeps across the rows every 2000 ms, between half and full opacity.
        val shimmer = Shimmer
            .AlphaHighlightBuilder()
            .setDuration(2000)
            .setBaseAlpha(0.5f)
            .setHighlightAlpha(1.0f)

        viewShimmer = ShimmerFrameLayout(context)
        viewShimmer.setShimmer(shimmer.build())
        run {
            val params = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
            )
            addView(viewShimmer, params)
        }

        // The adapter starts with an empty item list, so no rows appear until setShimming(true)
        // calls configure.
        adapterShim = AdapterShim(context, R.layout.adapter_content)
        val layoutManager = NoScrollLinearLayoutManager(context)
        recyclerView = RecyclerView(context)
        recyclerView.run {
            itemAnimator = DefaultItemAnimator()
            this.layoutManager = layoutManager
            adapter = adapterShim
            // Nested scrolling and overscroll effects are off, so the placeholder list does not
            // react to or pass on scroll gestures.
            isNestedScrollingEnabled = false
            overScrollMode = OVER_SCROLL_NEVER
            clipToPadding = false
        }
        run {
            val params = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
            )
            params.gravity = Gravity.START or Gravity.TOP
            // The RecyclerView goes inside the shimmer layout so that the shimmer animation draws
            // over the placeholder rows.
            viewShimmer.addView(recyclerView, params)
        }
    }

    fun setShimming(value: Boolean) {
        if (value) {
            // A resource of 0 falls back to adapter_content. Every call with true refills the
            // adapter, so repeated calls reset the rows.
            adapterShim.configure(if (resource != 0) resource else R.layout.adapter_content)
            isVisible = true
            viewShimmer.showShimmer(true)
        } else {
            isVisible = false
            viewShimmer.hideShimmer()
        }
    }

    fun setRowResource(value: Int) {
        resource = value
    }
}
