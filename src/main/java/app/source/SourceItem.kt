package app.source

import com.google.gson.annotations.SerializedName

data class SourceItem(
  @SerializedName("id") val id: String,
  @SerializedName("title") val title: String? = null,
  @SerializedName("desc") val desc: String? = null,
  @SerializedName("url") val url: String? = null,
  @SerializedName("avatar") val avatar: String? = null,
  @SerializedName("subscribers") var subscribers: Long = 0L,
  @SerializedName("updated") val updated: Long = 0L,
  @SerializedName("subscribed") var subscribed: Boolean = false
)
