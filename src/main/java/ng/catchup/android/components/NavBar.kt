/*
 * Builds a navigation bar by inflating a layout into itself, with a left and a right control, a
 * centre area holding a title and an avatar, and a divider. On each side an icon or a text button
 * can be shown, and the icon wins when XML supplies both. Attributes are read in the second
 * constructor and applied once by initialize(). After that, public setters change the text
 * buttons, title, centre alpha, divider visibility and avatar image. Taps on either control of a
 * side go through onClick to the same listener callback.
 */
package ng.catchup.android.components

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import app.prompt.Styleables
import app.prompt.Styleables.NavBar_navLeftIcon
import app.prompt.Styleables.NavBar_navLeftText
import app.prompt.Styleables.NavBar_navRightIcon
import app.prompt.Styleables.NavBar_navRightText
import app.prompt.Styleables.NavBar_navTitle
import ng.catchup.android.R

class NavBar : FrameLayout, View.OnClickListener {

    private var layoutMain: View? = null
    private var textTitle: TextView? = null
    private var buttonLeft: Button? = null
    private var buttonRight: Button? = null
    private var iconLeft: ImageButton? = null
    private var iconRight: ImageButton? = null
    private var navBarCenter: LinearLayout? = null
    private var navBarAvatar: BasicAvatar? = null
    private var dividerView: View? = null

    /**
     * Resource ids for the side controls, where 0 means none.
     */
    private var leftIcon: Int = 0
    private var rightIcon: Int = 0
    private var leftText: Int = 0
    private var rightText: Int = 0

    private var title: String? = null

    private var listener: NavBarListener? = null

    interface NavBarListener {

        fun onNavLeftButton()
        fun onNavRightButton()
    }

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        val a = context.obtainStyledAttributes(attrs, Styleables.NavBar, 0, 0)

        // attribute indices: 0 = left icon, 1 = left text, 2 = right icon, 3 = right text, 4 = title
        title = a.getString(NavBar_navTitle)

        leftIcon = a.getResourceId(NavBar_navLeftIcon, 0)
        rightIcon = a.getResourceId(NavBar_navRightIcon, 0)

        // getResourceId returns the default 0 when the value is not a resource reference, so a
        // literal string in XML leaves the text button unused.
        leftText = a.getResourceId(NavBar_navLeftText, 0)
        rightText = a.getResourceId(NavBar_navRightText, 0)

        a.recycle()

        initialize()
    }

    fun initialize() {

        // With attachToRoot false the returned view is the layout root, which is then added with
        // match-parent width and centred gravity.
        layoutMain = LayoutInflater.from(context).inflate(R.layout.component_nav_bar, this, false)

        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)

        layoutParams.gravity = Gravity.CENTER

        addView(layoutMain, layoutParams)

        navBarCenter = layoutMain?.findViewById(R.id.navBarCenter)
        navBarAvatar = layoutMain?.findViewById(R.id.navBarAvatar)
        textTitle = layoutMain?.findViewById(R.id.navBarTitle)
        iconLeft = layoutMain?.findViewById(R.id.navBarLeftIcon)
        iconRight = layoutMain?.findViewById(R.id.navBarRightIcon)
        buttonLeft = layoutMain?.findViewById(R.id.navBarLeftText)
        buttonRight = layoutMain?.findViewById(R.id.navBarRightText)
        dividerView = layoutMain?.findViewById(R.id.navBarDivider)

        textTitle?.text = title

        // Icon takes precedence: with both a left icon and left text set, the icon shows, the text
        // button is GONE and the text is never applied.
        if (leftIcon > 0) {

            iconLeft?.visibility = View.VISIBLE
            iconLeft?.setImageResource(leftIcon)
            iconLeft?.setOnClickListener(this)

            buttonLeft?.visibility = View.GONE

        } else if (leftText > 0) {

            // This also hides the left icon and makes the text button the tappable control.
            setTextLeft(leftText)
        }

        if (rightIcon > 0) {

            iconRight?.visibility = View.VISIBLE
            iconRight?.setImageResource(rightIcon)
            iconRight?.setOnClickListener(this)

            buttonRight?.visibility = View.GONE

        } else if (rightText > 0) {

            setTextRight(rightText)
        }

    }

    override fun onClick(view: View) {

        // The icon and text button on one side are alternatives, so both map to that side's single
        // callback.
        when (view) {

            (iconLeft) -> listener?.onNavLeftButton()
            (buttonLeft) ->  listener?.onNavLeftButton()
            (iconRight) ->  listener?.onNavRightButton()
            (buttonRight) ->  listener?.onNavRightButton()
        }

    }

    /**
     * The id is stored even when it is 0, but only a positive id shows the button and hides the
     * icon, so a later call can replace an icon with text.
     */
    fun setTextLeft(text: Int) {

        leftText = text

        if (text > 0) {

            buttonLeft?.setText(leftText)
            buttonLeft?.visibility = VISIBLE

            buttonLeft?.setOnClickListener(this)

            iconLeft?.visibility = GONE
        }

    }

    /**
     * Mirrors setTextLeft for the right side.
     */
    fun setTextRight(text: Int) {

        rightText = text

        if (rightText > 0) {

            buttonRight?.visibility = VISIBLE
            buttonRight?.setText(rightText)
            buttonRight?.setOnClickListener(this)

            iconRight?.visibility = GONE
        }
    }

    fun setTitle(title: String?) {
        textTitle?.text = title
        // Only this setter passes the title to the avatar, since initialize() sets just the title
        // text.
        navBarAvatar?.setLetter(title)
    }

    fun setTitle(title: Int) {
        setTitle(context.getString(title))
    }

    /**
     * The value goes straight to View.alpha, so 0f makes the whole centre area transparent and 1f
     * opaque.
     */
    fun setCenterAlpha(percentage: Float) {
        navBarCenter?.alpha = percentage
    }

    fun setDivider(visible: Boolean) {
        // GONE also removes the divider's space from the layout.
        dividerView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setTitleImageUrl(url: String?) {
        navBarAvatar?.setImageUrl(url)
    }

    fun setListener(listener: NavBarListener?) {
        this.listener = listener
    }

}
