/*
 * Gson model for one feed entry. It holds optional links to a tag, source, content, profile or
 * notification, plus a nested list of child entries.
 */
package model.feed

import app.source.SourceItem
import app.notification.NotificationItem
import app.profile.ProfileItem
import app.tags.model.TagItem
import com.google.gson.annotations.SerializedName
import content.ContentItem

/**
 * Every field is nullable with a null default, so missing JSON keys stay null. body is private, so
 * only code inside this class can read it.
 */
data class FeedItem(
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("type")
        val type: String? = null,
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("body")
        private val body: String? = null,
        @SerializedName("more")
        var more: String? = null,
        @SerializedName("link")
        var link: String? = null,
        @SerializedName("tag")
        val tag: TagItem? = null,
        @SerializedName("source")
        val source: SourceItem? = null,
        @SerializedName("content")
        val content: ContentItem? = null,
        @SerializedName("profile")
        val profile: ProfileItem? = null,
        @SerializedName("notification")
        val notification: NotificationItem? = null,
        @SerializedName("items")
        val items: List<FeedItem>? = null
)
