/*
 * Stacks two ProfileInfoItemView rows and fills them from a ProfileViewModel in setConfiguration,
 * hiding each row whose value isNullOrServer() rejects.
 */
package ng.catchup.android.modules.profile.views

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import contactus.ViewClickListener
import ng.catchup.android.R
import ng.catchup.android.utils.UIUtils

/**
 * The profile's location and website rows; a row shows only when its value is there. Tapping the
 * website opens it (ViewClickListener kind 1 reads [website]).
 */
class ProfileInfoView(context: Context) : LinearLayout(context) {

    companion object {
        @JvmField
        val DEFAULT_STATE = 0
    }

    @JvmField
    var website: String? = null

    private val locationRow = ProfileInfoItemView(context)
    private val websiteRow = ProfileInfoItemView(context)

    init {
        orientation = VERTICAL
        val padding = UIUtils.dpToPxRounded(16)
        // Padding is 16 dp on the sides, none on top, and 8 dp below the last row.
        setPadding(padding, 0, padding, padding / 2)
        addView(locationRow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(websiteRow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Built once in init. Each setConfiguration only updates website, the field this listener
        // reads.
        websiteRow.setOnClickListener(ViewClickListener(this, websiteRow, 1))
    }

    fun setConfiguration(model: ProfileViewModel) {
        // Set before the rows so that the field and the website row agree. A value that
        // isNullOrServer() rejects becomes null and hides the row below.
        website = if (model.website.isNullOrServer()) null else model.website
        locationRow.set(R.drawable.ic_location_24, model.location)
        locationRow.visibility = if (model.location.isNullOrServer()) View.GONE else View.VISIBLE
        websiteRow.set(R.drawable.ic_link_24, website)
        websiteRow.visibility = if (website == null) View.GONE else View.VISIBLE
    }
}
