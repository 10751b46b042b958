package story

import android.view.View
import app.api.model.ProfileResponse
import app.network.ApiError
import app.common.EventMessage
import ng.catchup.android.R
import ng.catchup.android.utils.UIUtils

/**
 * Handles a service response: on error the item is marked as saved and a snackbar is shown,
 * otherwise an event is posted
 */
class UnsaveResultCallback(val item: StoryItem, val fragmentView: View) : ((ApiError?, ProfileResponse?) -> Unit) {

	/**
	 * A non-null error is the error path and takes precedence over result. When both are null,
	 * nothing happens.
	 */
	override fun invoke(error: ApiError?, result: ProfileResponse?) {
		// On success the item is left as it is; only the event is posted.
		if (error != null) {
			// Sets the saved flag back to true before showing the error.
			item.setSaved(true)

			// display snackbar
			var errorMessage: String? = error.message
			// Falls back to a generic message when message is null.
			if (errorMessage == null) {
				errorMessage = fragmentView.context.getString(R.string.looks_like_something_is_not_working)
			}

			UIUtils.showSnackbar(fragmentView, errorMessage)
		} else if (result != null) {
			// The event code 14 is posted only on a non-null result.
			val event = EventMessage(14, item)
			// Listeners tell the story callbacks apart by code alone: 11 like, 12 unlike, 13 save,
			// 14 unsave.
			org.greenrobot.eventbus.EventBus.getDefault().post(event)
		}
	}

}
