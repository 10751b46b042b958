/*
 * Shows a placeholder panel with a title and a body text, built from an inflated layout. Both
 * constructors end in initialize, which inflates the layout, attaches it to fill this view, and
 * copies the stored title and body into the two text views. The attribute constructor reads those
 * strings first, so they exist by the time initialize runs. The later setters write straight to
 * the text views and leave the stored title and body fields unchanged.
 */
package ng.catchup.android.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import app.prompt.Styleables
import app.prompt.Styleables.EmptyView_emptyBody
import app.prompt.Styleables.EmptyView_emptyTitle

import ng.catchup.android.R

class EmptyView : FrameLayout
{
    constructor(context: Context) : super(context)
    {
        initialize()
    }

    constructor(context: Context, set: AttributeSet?) : super(context, set)
    {
        // Either string is null when its attribute is missing from the XML, which leaves that text
        // view empty.
        val array = context.obtainStyledAttributes(set, Styleables.EmptyView, 0, 0)
        title = array.getString(EmptyView_emptyTitle)
        body = array.getString(EmptyView_emptyBody)
        array.recycle()
        initialize()
    }

    // Each constructor calls this once. Every call inflates the layout again and adds another
    // child view.
    fun initialize()
    {
        layoutMain = LayoutInflater.from(context)
            .inflate(R.layout.content_empty, this, false)
        addView(layoutMain, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        textTitle = layoutMain?.findViewById(R.id.textTitle)
        textBody = layoutMain?.findViewById(R.id.textBody)
        textTitle?.text = title
        textBody?.text = body
    }

    fun setVisible(visible: Boolean) {
        // GONE also removes the panel from layout, so it takes up no space, unlike INVISIBLE.
        this.visibility = if(visible) View.VISIBLE else View.GONE
    }

    fun setBody(body: String?) { textBody?.text = body }
    fun setTitle(title: String?) { textTitle?.text = title }
    // Resolves the string resource through the context. An unknown id throws
    // Resources.NotFoundException.
    fun setBody(strId: Int) { setBody(context.getString(strId)) }
    fun setTitle(strId: Int) { setTitle(context.getString(strId)) }

    // The field initializers run before each constructor body, so the title and body read from
    // attributes are not reset to null.
    private var layoutMain: View? = null
    private var textTitle: TextView? = null
    private var textBody: TextView? = null
    private var title: String? = null
    private var body: String? = null
}
