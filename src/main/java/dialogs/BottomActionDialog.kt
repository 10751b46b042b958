/*
 * Builds and shows a bottom sheet of action rows entirely in code. Factory.create lays out an
 * optional title and one styled row per DialogAction, wires each row's tap, then shows the sheet
 * and returns it. show only forwards to create. The companion object is itself a Factory, so
 * callers can call create on the class directly or through the factory field.
 */
package dialogs

import android.app.Activity
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import ng.catchup.android.R

/**
 * A bottom sheet listing actions under an optional title. Tapping a row closes the sheet (unless
 * the action says otherwise) and runs the action; closing the sheet without a choice runs
 * onDismiss.
 */
class BottomActionDialog private constructor() {

    open class Factory {

        fun create(activity: Activity, title: String?, actions: List<DialogAction>, onDismiss: Runnable?): BottomSheetDialog {
            val dialog = BottomSheetDialog(activity, R.style.bottomSheetDialog)
            // Converts the dp values below to pixels; with density 2, 16dp padding becomes 32px.
            val density = activity.resources.displayMetrics.density
            val layout = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(ContextCompat.getColor(activity, R.color.background))
                setPadding(0, (8 * density).toInt(), 0, (16 * density).toInt())
            }
            // A null or empty title adds no header, so the first row is an action.
            if (!title.isNullOrEmpty()) {
                layout.addView(TextView(activity).apply {
                    text = title
                    setTextColor(ContextCompat.getColor(activity, R.color.info))
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    typeface = ResourcesCompat.getFont(activity, R.font.avenir_medium)
                    setPadding((24 * density).toInt(), (12 * density).toInt(), (24 * density).toInt(), (12 * density).toInt())
                })
            }
            for (action in actions) {
                layout.addView(TextView(activity).apply {
                    text = action.text
                    gravity = Gravity.CENTER_VERTICAL
                    minHeight = (52 * density).toInt()
                    setTextColor(ContextCompat.getColor(activity, if (action.enabled) R.color.title else R.color.disabled))
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    // Selected rows get the heavier font and a check icon in the end slot, which
                    // moves to the left in right-to-left layouts.
                    typeface = if (action.selected) ResourcesCompat.getFont(activity, R.font.avenir_heavy) else ResourcesCompat.getFont(activity, R.font.avenir_medium)
                    setPadding((24 * density).toInt(), 0, (24 * density).toInt(), 0)
                    if (action.selected) {
                        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_24, 0)
                    }
                    isEnabled = action.enabled
                    // The sheet is dismissed before the click runs; with dismiss false it stays
                    // open after the action.
                    setOnClickListener {
                        if (action.dismiss) {
                            dialog.dismiss()
                        }
                        action.click?.run()
                    }
                }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            }
            dialog.setContentView(layout)
            // Only a cancel, such as a back press or an outside tap, runs onDismiss. Calling
            // dismiss() after a row tap fires no cancel listener, so picking an action skips it.
            dialog.setOnCancelListener { onDismiss?.run() }
            dialog.show()
            return dialog
        }

        fun show(activity: Activity, title: String?, actions: List<DialogAction>, onDismiss: Runnable?): BottomSheetDialog {
            return create(activity, title, actions, onDismiss)
        }
    }

    companion object : Factory() {
        @JvmField
        val factory: Factory = this
    }
}
