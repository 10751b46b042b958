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
) {
  /** A source is shown under its title; the callers name it as a followed account. */
  val username: String? get() = title

  val name: String? get() = title

  val imageUrl: String? get() = avatar

  val link: String? get() = url

  var followers: Long
    get() = subscribers
    set(v) { subscribers = v }

  var followed: Boolean
    get() = subscribed
    set(v) { subscribed = v }

  val isFollowed: Boolean get() = subscribed

  /* The source header reads the source through functions. */
  fun imageUrl(): String? = avatar

  fun title(): String? = title

  fun info(): String? = desc

  fun link(): String? = url

  fun isFollowing(): Boolean = subscribed

  fun followerCount(): Long = subscribers
}
