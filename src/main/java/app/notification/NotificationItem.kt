/*
 * Describes one notification as read from JSON, with each field keyed by its serialized name. Only
 * id is required. The text, link, type, action, timestamp, the two related profiles, the source
 * and the tag are nullable and default to null.
 */
package app.notification

import app.source.SourceItem
import app.profile.ProfileItem
import app.tags.model.TagItem
import com.google.gson.annotations.SerializedName

data class NotificationItem (
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String? = null,
    @SerializedName("body") val body: String? = null,
    @SerializedName("image") val image: String? = null,

    @SerializedName("link") val link: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("action") val action: String? = null,
    @SerializedName("stamp") val stamp: Long? = null,

    @SerializedName("from") val from: ProfileItem? = null,
    @SerializedName("user") val user: ProfileItem? = null,

    @SerializedName("source") val source: SourceItem? = null,
    @SerializedName("tag") val tag: TagItem? = null
)
