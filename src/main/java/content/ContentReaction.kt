/*
 * Liked and saved flags of a content entry; both are mutable and are false unless set.
 */
package content

import com.google.gson.annotations.SerializedName

data class ContentReaction(
    @SerializedName("liked") var liked: Boolean = false,
    @SerializedName("saved") var saved: Boolean = false,
)
