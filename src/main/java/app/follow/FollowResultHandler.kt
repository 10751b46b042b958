/*
 * Handles a follow request's reply for one TagState: an error marks the tag not followed and
 * snackbars its message or a fallback, while a result snackbars the tag title and posts event code
 * 5 with the TagState.
 */
package app.follow

import android.view.View
import app.common.EventMessage
import app.events.EventBus
import app.network.ApiError
import app.subscription.model.SubscriptionResult
import ng.catchup.android.R
import ng.catchup.android.utils.UIUtils

class FollowResultHandler(
    private val controller: TagState,
    private val view: View
) : (ApiError?, SubscriptionResult?) -> Unit {

    override fun invoke(response: ApiError?, result: SubscriptionResult?) {
        response?.let {
            controller.setFollowing(false)
            UIUtils.showSnackbar(view, response.message ?: view.context.getString(R.string.looks_like_something_is_not_working))
            // With both arguments set, only the error branch runs.
            return
        }
        result?.let {
            controller.value?.title?.let { title -> UIUtils.showSnackbar(view, String.format(view.context.getString(R.string.follow_message_format), title)) }
            EventBus.getDefault().post(EventMessage(5, controller))
        }
    }
}
