/*
 * Handles an unfollow request's reply for one TagState: an error marks the tag followed again and
 * snackbars its message or a fallback, while a result snackbars the tag title and posts event code
 * 6 with the TagState.
 */
package app.follow

import android.view.View
import app.common.EventMessage
import app.events.EventBus
import app.network.ApiError
import app.subscription.model.SubscriptionResult
import ng.catchup.android.R
import ng.catchup.android.utils.UIUtils

class UnfollowResultHandler(
    private val controller: TagState,
    private val view: View
) : (ApiError?, SubscriptionResult?) -> Unit {

    override fun invoke(response: ApiError?, result: SubscriptionResult?) {
        response?.let {
            controller.setFollowing(true)
            UIUtils.showSnackbar(view, response.message ?: view.context.getString(R.string.looks_like_something_is_not_working))
            return
        }
        result?.let {
            // A null title skips only the snackbar; the event is still posted.
            controller.value?.title?.let { title -> UIUtils.showSnackbar(view, String.format(view.context.getString(R.string.unfollow_message_format), title)) }
            EventBus.getDefault().post(EventMessage(6, controller))
        }
    }

}
