/*
 * Builds one intro page in code from the IntroItem that the hosting IntroController lists at this
 * fragment's index. readArguments sets the index from the "index" argument. createView then looks
 * the page up and, if it is found, stacks a 240dp picture, a 24sp heavy title and a 16sp medium
 * body in a centered, padded column. If the host is not a ControllerHost with an IntroController,
 * or the index is out of range, createView returns null and builds no view.
 */
package app.proxy

import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.intro.IntroItem
import app.ui.fragment.BaseFragmentPresenter
import app.ui.fragment.ControllerHost
import app.ui.fragment.FeedFragment
import intro.IntroController
import ng.catchup.android.R
import ng.catchup.android.utils.UIUtils

/**
 * One intro page (FeedFragment proxy 1600): the picture, title and text of the IntroController
 * page at the "index" argument.
 */
class IntroPagePresenter(fragment: FeedFragment) : BaseFragmentPresenter(fragment) {

    /**
     * Stays 0 until readArguments runs, and also when the arguments bundle or the "index" key is
     * missing.
     */
    private var index = 0

    override fun readArguments() {
        index = fragment.arguments?.getInt("index", 0) ?: 0
    }

    /**
     * The page as the hosting IntroController lists it.
     */
    private fun page(): IntroItem? {
        // Each as? cast gives null on a mismatch instead of throwing.
        val controller = (requiredActivity as? ControllerHost)?.getController() as? IntroController
        // getOrNull returns null for an index outside the list, for example index 3 when there are
        // three pages.
        return controller?.pages?.getOrNull(index)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View? {
        // No page means no view.
        val item = page() ?: return null
        val context = requireContext()
        // 32dp, converted to rounded pixels, pads all four sides; the picture's bottom margin also
        // uses 32dp.
        val padding = UIUtils.dpToPxRounded(32)

        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            setBackgroundColor(ContextCompat.getColor(context, R.color.background))
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        // A 240dp square box for the picture; FIT_CENTER scales the icon to fit inside it and
        // keeps its aspect ratio.
        val size = UIUtils.dpToPxRounded(240)
        val image = ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setImageResource(item.icon)
        }
        layout.addView(image, LinearLayout.LayoutParams(size, size).apply {
            bottomMargin = UIUtils.dpToPxRounded(32)
        })

        val title = TextView(context).apply {
            gravity = Gravity.CENTER
            setText(item.title)
            typeface = ResourcesCompat.getFont(context, R.font.avenir_heavy)
            setTextColor(ContextCompat.getColor(context, R.color.title))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f)
        }
        layout.addView(title, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            bottomMargin = UIUtils.dpToPxRounded(12)
        })

        val desc = TextView(context).apply {
            gravity = Gravity.CENTER
            setText(item.desc)
            typeface = ResourcesCompat.getFont(context, R.font.avenir_medium)
            setTextColor(ContextCompat.getColor(context, R.color.body))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
        }
        layout.addView(desc, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        return layout
    }
}
