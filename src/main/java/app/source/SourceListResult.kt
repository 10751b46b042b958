package app.source

import app.api.model.Pagination
import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so callers must handle any of the three keys being absent.
 */
data class SourceListResult(
  @SerializedName("sources") val sources: List<SourceItem>? = null,
  @SerializedName("subscriptions") val subscriptions: List<SourceItem>? = null,
  @SerializedName("cursor") val cursor: Pagination? = null
) {
  /** The listed sources, as the feed mappers name them. */
  val articles: List<SourceItem>? get() = sources
}
