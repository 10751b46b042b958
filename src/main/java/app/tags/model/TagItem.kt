/*
 * Gson model of one tag, with JSON keys bound by SerializedName. Its alias properties read, and
 * where mutable write, the same backing fields.
 */
package app.tags.model

import com.google.gson.annotations.SerializedName

data class TagItem(

	@field:SerializedName("id") val id: String,

	@field:SerializedName("title") val title: String? = null,

	@field:SerializedName("desc") val desc: String? = null,

	@field:SerializedName("subscribers") var subscribers: Long = 0L,

	@field:SerializedName("subscribed") var subscribed: Boolean = false,

	@field:SerializedName("updated") val updated: Long = 0L,

	@field:SerializedName("items") val items: Int = 0
) {
	val tagId: String get() = id

	val description: String? get() = desc

	val itemCount: Int get() = items

	var subscriberCount: Long
		get() = subscribers
		set(v) { subscribers = v }

	var isSubscribed: Boolean
		get() = subscribed
		/**
		 * Without this name, the Java setter for isSubscribed would be setSubscribed, which
		 * clashes with the setter generated for subscribed.
		 */
		@JvmName("updateSubscribed") set(v) { subscribed = v }
}
