/*
 * Builds the contact screen in code, with no layout file. It is a centred vertical layout holding
 * the contact title and a button labelled with the app's URL. The button's clicks go to
 * ViewClickListener kind 0, which gets the button and this controller.
 */
package contactus

import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.ui.fragment.BaseController
import ng.catchup.android.R

/**
 * Contact us: a title and a button that opens the app's site (ViewClickListener kind 0).
 */
class ContactUsScreen(activity: AppCompatActivity) : BaseController(activity) {

    override fun setupViews() {
        val layoutMain = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(ContextCompat.getColor(context, R.color.background))
        }
        layoutMain.addView(TextView(activity).apply { setText(R.string.contact_us) })
        val button = Button(activity).apply { text = getStringRes(R.string.app_url) }
        button.setOnClickListener(ViewClickListener(button, this, 0))
        layoutMain.addView(button)
        // The built layout replaces the activity's whole content view.
        activity.setContentView(layoutMain)
    }
}
