/*
 * Builds a header bar by inflating a layout into itself, with an optional title and up to two icon
 * buttons taken from XML attributes, and passes icon taps to a listener. The attribute constructor
 * reads title and icon ids before calling initialize(), which applies them once to the inflated
 * views. With the context-only constructor the title stays null and both ids stay 0, so no icon
 * gets an image or click handler. Taps go through onClick to whatever listener setListener stored,
 * and are dropped while none is set.
 */
package ng.catchup.android.components

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import app.prompt.Styleables
import app.prompt.Styleables.HeaderBar_headerLeftIcon
import app.prompt.Styleables.HeaderBar_headerRightIcon
import app.prompt.Styleables.HeaderBar_headerTitle
import ng.catchup.android.R

class HeaderBar : FrameLayout, View.OnClickListener {

    /**
     * All view references stay null until initialize() inflates the layout and looks them up.
     */
    private var layoutMain: View? = null
    private var textTitle: TextView? = null
    private var iconLeft: ImageButton? = null
    private var iconRight: ImageButton? = null

    /**
     * Drawable resource ids, where 0 means the attribute was absent; they are only read inside
     * initialize(), so changing them later has no visible effect.
     */
    private var leftIcon: Int = 0
    private var rightIcon: Int = 0
    private var title: String? = null

    private var listener: HeaderBarListener? = null

    interface HeaderBarListener {

        fun onHeaderLeftButton()
        fun onHeaderRightButton()
    }

    constructor(context: Context): super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        // With defStyleAttr and defStyleRes both 0, only values from the XML attributes and the
        // theme are resolved.
        val a = context.obtainStyledAttributes(attrs, Styleables.HeaderBar, 0, 0)
        // attribute indices: 0 = left icon, 1 = right icon, 2 = title
        title = a.getString(HeaderBar_headerTitle)
        leftIcon = a.getResourceId(HeaderBar_headerLeftIcon, 0)
        rightIcon = a.getResourceId(HeaderBar_headerRightIcon, 0)
        // Recycling must follow every read from the array, because it is not valid after
        // recycle().
        a.recycle()

        // This has to run after the attributes are read, because initialize() pushes title and
        // icons into the views.
        initialize()
    }

    fun initialize() {

        // Passing false for attachToRoot returns the layout's own root, which is then added below
        // with explicit match-parent width and centred gravity.
        layoutMain = LayoutInflater.from(context).inflate(R.layout.component_header_bar, this, false)

        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)

        layoutParams.gravity = Gravity.CENTER

        addView(layoutMain, layoutParams)

        textTitle = layoutMain?.findViewById(R.id.textTitle)
        iconLeft = layoutMain?.findViewById(R.id.iconLeft)
        iconRight = layoutMain?.findViewById(R.id.iconRight)

        textTitle?.text = title

        // Only a positive id counts as set, so an icon without the attribute keeps its layout
        // default and never calls the listener.
        if (leftIcon > 0) {

            iconLeft?.visibility = View.VISIBLE
            iconLeft?.setImageResource(leftIcon)
            iconLeft?.setOnClickListener(this)

        }

        if (rightIcon > 0) {

            iconRight?.visibility = View.VISIBLE
            iconRight?.setImageResource(rightIcon)
            iconRight?.setOnClickListener(this)

        }

    }

    override fun onClick(view: View) {

        when {
            // Each icon gets its own callback, and a tap on any other view does nothing.
            view == iconLeft -> listener?.onHeaderLeftButton()
            view == iconRight -> listener?.onHeaderRightButton()
        }

    }

    fun setTitle(title: String?) {
        textTitle?.text = title
    }

    /**
     * The id is resolved with getString, so it must name an existing string resource.
     */
    fun setTitle(title: Int) {
        setTitle(context.getString(title))
    }

    fun setListener(listener: HeaderBarListener?) {
        this.listener = listener
    }

}
