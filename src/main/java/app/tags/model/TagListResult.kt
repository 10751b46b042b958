/*
 * Gson model of a tag list response, holding tags, subscriptions and a pagination cursor, each
 * null by default.
 */
package app.tags.model

import app.api.model.Pagination
import com.google.gson.annotations.SerializedName

data class TagListResult(

	@field:SerializedName("tags") val tags: List<TagItem>? = null,

	@field:SerializedName("subscriptions") val subscriptions: List<TagItem>? = null,

	@field:SerializedName("cursor") val cursor: Pagination? = null
)
