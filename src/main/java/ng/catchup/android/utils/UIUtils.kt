/*
 * Holds view helpers: dp-to-pixel conversion from the system display metrics, hiding the soft
 * keyboard, showing a styled snackbar, and a link span drawn without an underline.
 */
package ng.catchup.android.utils

import android.content.Context
import android.content.res.Resources
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.snackbar.Snackbar
import ng.catchup.android.R
import kotlin.math.roundToInt

object UIUtils {
    /**
     * The scale is densityDpi/160, so at 480 dpi, 16dp becomes 3 × 16 = 48px.
     * Resources.getSystem() uses the system display metrics, not those of any particular Context.
     */
    fun dpToPx(dp: Float): Float {
        return Resources.getSystem().displayMetrics.densityDpi / 160f * dp
    }

    fun dpToPxRounded(dp: Int): Int {
        // The value is rounded to the nearest pixel; at 420 dpi, 16dp is 42px exactly and 1dp is
        // 2.625, which rounds to 3.
        return (Resources.getSystem().displayMetrics.densityDpi / 160f * dp).roundToInt()
    }

    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showSnackbar(rootView:View?,text:String?){
        if(rootView != null && text != null) {
            val snackbar =   Snackbar.make(
                    rootView,
                    text,
                    Snackbar.LENGTH_LONG
                ).apply {
                    this.setBackgroundTint(
                        ContextCompat.getColor(
                            rootView.context,
                            R.color.gray7
                        )
                    )
                    this.setTextColor(
                        ContextCompat.getColor(
                            rootView.context,
                            R.color.gray0
                        )
                    )

            }
            snackbar.view.findViewById<TextView>(R.id.snackbar_text).typeface = ResourcesCompat.getFont(rootView.context, R.font.avenir_medium)
            snackbar.show()
        }

    }



    class URLSpanNoUnderline(url:String?): URLSpan(url){
        /**
         * super sets the link color first; only the underline is then turned off.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }
}
