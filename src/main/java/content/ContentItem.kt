/*
 * Gson model for one content entry, with each property filled from the JSON key named in its
 * SerializedName annotation. ContentItemListToken uses it to read a JSON array of entries, and
 * source, tags, media and reactions are nested models that may be null.
 */
package content

import app.tags.model.TagItem
import app.source.SourceItem
import com.google.gson.annotations.SerializedName

data class ContentItem(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String?,
    @SerializedName("summary") val summary: String?,
    @SerializedName("body") val body: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("permalink") val permalink: String?,
    @SerializedName("date") val date: Long,
    @SerializedName("source") val source: SourceItem?,
    @SerializedName("tags") val tags: List<TagItem>?,
    @SerializedName("comments") val comments: Int,
    @SerializedName("likes") val likes: Int,
    @SerializedName("media") val media: List<ContentMediaItem>?,
    @SerializedName("reactions") val reactions: ContentReaction?,
)
