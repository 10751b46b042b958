/*
 * A plain view that paints its whole background in the divider colour resource, set from both
 * constructors.
 */
package ng.catchup.android.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import ng.catchup.android.R

class DividerView : View {
    constructor(context: Context) : super(context) { initialize() }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) { initialize() }

    fun initialize() {

        // set color
        setBackgroundColor(ContextCompat.getColor(context, R.color.divider))
    }
}
