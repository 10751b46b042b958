/*
 * Gson model for one page of feed results. It pairs the entries with optional source, tag and user
 * context and a pagination cursor.
 */
package model.feed

import app.api.model.Pagination
import app.source.SourceItem
import app.profile.ProfileItem
import app.tags.model.TagItem
import com.google.gson.annotations.SerializedName

/**
 * All fields are mutable and nullable, so callers can fill or replace parts of a page after it is
 * parsed.
 */
data class FeedListResult(
        @SerializedName("feed") var feed: List<FeedItem>? = null,
        @SerializedName("source") var source: SourceItem? = null,
        @SerializedName("tag") var tag: TagItem? = null,
        @SerializedName("user") var user: ProfileItem? = null,
        @SerializedName("cursor") var cursor: Pagination? = null
) {
        /** One page of plain entries with the cursor of the next page. */
        constructor(feed: List<FeedItem>?, cursor: Pagination?) : this(feed, null, null, null, cursor)
}
