/*
 * Shows a bottom sheet with four sign-in provider buttons and a cancel button, inflated from a
 * layout in init. A provider click records its index in selected, locks the sheet with
 * setLoading(true) and then calls the matching listener method. Nothing in here unlocks the sheet,
 * so the caller must call setLoading(false). Cancel just cancels the dialog.
 */
package app.ui.signin

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import ng.catchup.android.R

class SignInOptionsDialog(context: Context) : BottomSheetDialog(
    context,
    R.style.bottomSheetDialog
), View.OnClickListener {

    val layoutMain: ViewGroup

    val buttonGoogle: Button

    val buttonApple: Button

    val buttonFacebook: Button

    val buttonTwitter: Button

    val progressGoogle: ProgressBar

    val progressFacebook: ProgressBar

    val progressApple: ProgressBar

    val progressTwitter: ProgressBar

    val buttonCancel: Button

    /**
     * Each spinner shows only when loading is true and selected matches its index (1 to 4). For
     * example, loading with selected 3 shows only the third spinner, while setLoading(false) hides
     * all four whatever selected holds.
     */
    fun setLoading(loading: Boolean) {
        progressGoogle.visibility = if (loading && selected == 1) {
            View.VISIBLE
        } else {
            View.GONE
        }
        progressApple.visibility = if (loading && selected == 2) {
            View.VISIBLE
        } else {
            View.GONE
        }
        progressFacebook.visibility = if (loading && selected == 3) {
            View.VISIBLE
        } else {
            View.GONE
        }
        progressTwitter.visibility = if (loading && selected == 4) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // While loading, all four provider buttons are disabled together and their text turns to
        // the disabled color.
        buttonGoogle.isEnabled = !loading
        buttonApple.isEnabled = !loading
        buttonFacebook.isEnabled = !loading
        buttonTwitter.isEnabled = !loading
        val color = ContextCompat.getColor(
            context,
            if (loading) R.color.disabled else R.color.gray8
        )
        buttonGoogle.setTextColor(color)
        buttonApple.setTextColor(color)
        buttonFacebook.setTextColor(color)
        buttonTwitter.setTextColor(color)
    }

    /**
     * 0 means no provider has been picked yet; loading in that state disables the buttons but
     * shows no spinner.
     */
    var selected = 0

    override fun onClick(v: View) {
        if (v === buttonGoogle) {
            selected = 1
            // The sheet locks before the listener runs, so later taps cannot start another sign-in
            // until setLoading(false) is called.
            setLoading(true)
            listener?.onGoogleClick()
        } else if (v === buttonApple) {
            selected = 2
            setLoading(true)
            listener?.onAppleClick()
        } else if (v === buttonFacebook) {
            selected = 3
            setLoading(true)
            listener?.onFacebookClick()
        } else if (v === buttonTwitter) {
            selected = 4
            setLoading(true)
            listener?.onTwitterClick()
        } else if (v === buttonCancel) {
            // Cancel leaves selected and the loading state as they are.
            cancel()
        }
    }

    var listener: SignInListener? = null

    interface SignInListener {
        fun onGoogleClick()

        fun onAppleClick()

        fun onFacebookClick()

        fun onTwitterClick()
    }

    init {
        // The layout is inflated without a parent and then set as the sheet's content; the ids
        // looked up below must exist in this layout.
        val view = LayoutInflater.from(context).inflate(
            R.layout.dialog_sign_in_options,
            null
        )
        this.setContentView(view)
        layoutMain = view.findViewById(R.id.layoutMain)
        buttonGoogle = view.findViewById(R.id.buttonGoogle)
        buttonApple = view.findViewById(R.id.buttonApple)
        buttonFacebook = view.findViewById(R.id.buttonFacebook)
        buttonTwitter = view.findViewById(R.id.buttonTwitter)
        progressGoogle = view.findViewById(R.id.progressGoogle)
        progressApple = view.findViewById(R.id.progressApple)
        progressTwitter = view.findViewById(R.id.progressTwitter)
        progressFacebook = view.findViewById(R.id.progressFacebook)
        buttonCancel = view.findViewById(R.id.buttonCancel)
        buttonGoogle.setOnClickListener(this)
        buttonApple.setOnClickListener(this)
        buttonFacebook.setOnClickListener(this)
        buttonTwitter.setOnClickListener(this)
        buttonCancel.setOnClickListener(this)
    }

    companion object
}
