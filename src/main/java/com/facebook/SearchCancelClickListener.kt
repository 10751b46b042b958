package com.facebook

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.ui.feed.SearchController
import ng.catchup.android.R

/**
 * The app's merged click listeners; [kind] selects the job.
 * 3: the search screen's Cancel button: hides the keyboard and closes the screen the way back does.
 */
class SearchCancelClickListener(private val target: Any?, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Kinds other than 3 ignore the click.
        when (kind) {
            3 -> {
                val c = target as SearchController
                val imm = c.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is hidden before finish, while the layout's window token is still
                // attached.
                imm.hideSoftInputFromWindow(c.layoutMain.windowToken, 0)
                c.activity.finish()
                c.activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_out)
            }
            else -> {
            }
        }
    }
}
