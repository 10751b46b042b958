/*
 * Builds a composite button by stacking a styled Button, a progress spinner, a right icon and a
 * count badge inside a FrameLayout. The type string picks which button layout is inflated. setType
 * removes all children and initializeButton rebuilds them, then reapplies the stored text, font,
 * count, progress and icon to the new views. The three trailing indicators share the same
 * end-aligned slot, so setProgress, setCount and setRightIcon switch visibility to decide which
 * one shows. Clicks on the inner Button are passed on to the listener registered on this view.
 */
package ng.catchup.android.components

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue.COMPLEX_UNIT_SP
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import app.prompt.Styleables
import app.prompt.Styleables.BasicButton_basicButtonFont
import app.prompt.Styleables.BasicButton_basicButtonFontSize
import app.prompt.Styleables.BasicButton_basicButtonRightIcon
import app.prompt.Styleables.BasicButton_basicButtonText
import app.prompt.Styleables.BasicButton_basicButtonType

import ng.catchup.android.R
import ng.catchup.android.utils.UIUtils

/**
 * Implements OnClickListener so the inner Button can report its taps to this container.
 */
class BasicButton : FrameLayout, View.OnClickListener {

    /**
     * Null, or any value other than the three non-primary constants, inflates the primary layout.
     * The fields down to fontSize outlive setType, so a rebuild can reapply them to fresh views.
     */
    private var type: String? = null
    private var text: String? = null
    /**
     * Zero means no icon, because setRightIcon shows the image only for positive ids.
     */
    private var rightIconResId: Int = 0
    private var progress: Boolean = false
    private var badgeCount: Int = 0
    private var fontFamily: Int = 0
    /**
     * Zero keeps the size from the inflated layout. The XML attribute is read as an integer and
     * applied as sp.
     */
    private var fontSize: Float = 0.toFloat()

    private var buttonBase: Button? = null

    private var progressBar: ProgressBar? = null
    private var imageRight: ImageView? = null
    /**
     * lateinit rather than nullable, so setType checks isInitialized before removing it on the
     * first build.
     */
    private lateinit var basicBadge: BasicBadge

    private var clickListener: View.OnClickListener? = null

    /**
     * No attributes are read here, so type is still null and the primary layout is used.
     */
    constructor(context: Context) : super(context) {
        setType(type)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val a = context.obtainStyledAttributes(attrs, Styleables.BasicButton, 0, 0)
        type = a.getString(BasicButton_basicButtonType)
        text = a.getString(BasicButton_basicButtonText)
        rightIconResId = a.getResourceId(BasicButton_basicButtonRightIcon, 0)
        fontFamily = a.getResourceId(BasicButton_basicButtonFont, 0)
        fontSize = a.getInt(BasicButton_basicButtonFontSize, 0).toFloat()
        a.recycle()

        // Both constructors build the children, so setCount and setProgress always find the badge.
        setType(type)
    }

    /**
     * Called by setType after the old children are removed. Calling it directly would add a second
     * set of children on top of the first.
     */
    fun initializeButton() {
        val context = context
        //main item
        if (PLAIN == type) {
            buttonBase = LayoutInflater.from(context).inflate(R.layout.component_basic_button_plain, null) as Button
        } else if (CLEAR == type) {
            buttonBase = LayoutInflater.from(context).inflate(R.layout.component_basic_button_clear, null) as Button
        } else if (SECONDARY == type) {
            buttonBase = LayoutInflater.from(context).inflate(R.layout.component_basic_button_secondary, null) as Button
        } else {
            // default to PRIMARY
            buttonBase = LayoutInflater.from(context).inflate(R.layout.component_basic_button_primary, null) as Button
        }
        // The Button fills the container. The spinner, icon and badge are added after it, so they
        // draw above it at the end edge.
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        addView(buttonBase, layoutParams)
        buttonBase?.setOnClickListener(this)

        val size = UIUtils.dpToPx(20f).toInt()
        progressBar = ProgressBar(context)
        var color = Color.WHITE
        // The spinner is white except for the plain and clear types, which tint it with
        // R.color.primary.
        if (PLAIN == type || CLEAR == type) {
            color = ContextCompat.getColor(progressBar!!.context, R.color.primary)
        }
        progressBar!!.indeterminateTintList = ColorStateList.valueOf(color)
        val progressLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        progressLayoutParams.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        progressLayoutParams.rightMargin = UIUtils.dpToPx(16f).toInt()
        progressLayoutParams.width = size
        progressLayoutParams.height = size
        addView(progressBar, progressLayoutParams)

        val iconSize = UIUtils.dpToPx(20f).toInt()
        imageRight = ImageView(context)
        val imageLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        imageLayoutParams.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        imageLayoutParams.rightMargin = UIUtils.dpToPx(16f).toInt()
        imageLayoutParams.width = iconSize
        imageLayoutParams.height = iconSize
        addView(imageRight, imageLayoutParams)

        basicBadge = BasicBadge(context)
        val badgeLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        badgeLayoutParams.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        badgeLayoutParams.rightMargin = UIUtils.dpToPx(16f).toInt()
        addView(basicBadge, badgeLayoutParams)

        // Reapplies the stored state to the new views, because the freshly inflated Button starts
        // with the layout's own text and font.
        setFont(fontFamily, fontSize)
        setText(text)
        setCount(badgeCount)
        setProgress(progress)
        setRightIcon(rightIconResId)
    }

    fun setCount(count: Int) {
        badgeCount = count
        basicBadge.setCount(count)
        // A positive count hides spinner and icon; zero brings the icon back unless progress shows.
        if (count > 0) {
            progressBar?.visibility = View.GONE
            imageRight?.visibility = View.GONE
        }
        if (count <= 0 && !progress) setRightIcon(rightIconResId)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The inner Button receives the taps, so this passes the enabled flag down to it as well
        // as to the container.
        buttonBase?.isEnabled = enabled
    }

    fun setFont(fontFamily: Int, fontSize: Float) {
        this.fontFamily = fontFamily
        this.fontSize = fontSize

        // Non-positive values are stored but not applied. For example, setFont(0, 14f) sets the
        // size to 14 sp and keeps the current typeface.
        if (this.fontFamily > 0) {
            buttonBase?.typeface = ResourcesCompat.getFont(context, this.fontFamily)
        }
        if (this.fontSize > 0) {
            buttonBase?.setTextSize(COMPLEX_UNIT_SP, this.fontSize)
        }
    }

    /**
     * While true, the spinner replaces the icon and badge. Clearing it shows the icon again, then
     * setCount hides the icon if the count is positive.
     */
    fun setProgress(progress: Boolean) {
        this.progress = progress
        if (this.progress) {
            progressBar?.visibility = View.VISIBLE
            imageRight?.visibility = View.GONE
            basicBadge.visibility = View.GONE
        } else {
            progressBar?.visibility = View.GONE
            setRightIcon(rightIconResId)
            setCount(badgeCount)
        }
    }

    fun setRightIcon(rightIconResId: Int) {
        this.rightIconResId = rightIconResId
        if (this.rightIconResId > 0) {
            imageRight?.setImageResource(this.rightIconResId)
        }
        // Passing 0 hides the image but leaves its previous drawable set.
        imageRight?.visibility = if (this.rightIconResId > 0) View.VISIBLE else View.GONE
    }

    fun setText(text: String?) {
        this.text = text
        buttonBase?.text = text
    }

    fun setType(type: String?) {
        // Rebuilding replaces every child: button, progress bar, right icon and badge.
        if (buttonBase != null) {
            removeView(buttonBase)
            buttonBase = null
        }
        if (progressBar != null) {
            removeView(progressBar)
            progressBar = null
        }
        removeView(imageRight)
        if (::basicBadge.isInitialized) removeView(basicBadge)
        this.type = type
        initializeButton()
    }


    fun setText(stringResId: Int) {
        setText(context.getString(stringResId))
    }

    override fun onClick(view: View) {
        if (clickListener != null) {
            // Passes this BasicButton, not the inner Button, as the clicked view.
            clickListener!!.onClick(this)
        }
    }

    fun setChecked(checked: Boolean) {
        // Unchecking passes 0, which hides the icon and also overwrites any right icon set
        // earlier.
        setRightIcon(if (checked) R.drawable.ic_check_24 else 0)
    }

    override fun setOnClickListener(listener: View.OnClickListener?) {
        // The listener is stored instead of passed to super, so the FrameLayout itself is not made
        // clickable. Only taps on the inner Button reach the listener.
        clickListener = listener
    }

    fun setTextColor(color: Int) {
        // The colour is not kept in a field, so a later setType rebuild returns to the layout's
        // text colour.
        buttonBase?.setTextColor(color)
    }

    companion object {

        /**
         * These values are compared with the basicButtonType attribute string and with the
         * argument of setType.
         */
        const val PRIMARY = "primary"
        const val PLAIN = "plain"
        const val CLEAR = "clear"
        const val SECONDARY = "secondary"
    }
}
