/*
 * Holds one TagItem as AppState keyed by its tagId and edits it in place. setFollowing changes the
 * subscriber count and subscribed flag, then calls notifyChanged; openTopicPage serializes the tag
 * with Gson into an intent extra and starts ActivityBase through showAdThenStart.
 */
package app.follow

import android.app.Activity
import android.content.Intent
import app.state.AppState
import app.tags.model.TagItem
import app.ui.launch.showAdThenStart
import com.google.gson.Gson
import ng.catchup.android.activities.ActivityBase

class TagState(value: TagItem) : AppState<TagItem>(value.tagId, value) {

    fun setFollowing(isFollowing: Boolean) {
        value?.let { tag ->
            tag.subscriberCount = if (isFollowing) tag.subscriberCount + 1L else Math.max(0L, tag.subscriberCount - 1L)
            tag.isSubscribed = isFollowing
            notifyChanged()
        }
    }

    fun openTopicPage(activity: Activity) {
        val intent = Intent(activity, ActivityBase::class.java)
        intent.putExtra("proxy", 123)
        intent.putExtra("topic", FollowJsonSerializer.toJson(this))
        activity.showAdThenStart(intent)
    }

    override fun castValue(value: Any?): TagItem? = value as? TagItem

    companion object FollowJsonSerializer {
        fun toJson(tagState: TagState?): String? {
            return tagState?.value?.let { Gson().toJson(it) }
        }
    }
}
