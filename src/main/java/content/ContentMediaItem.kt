/*
 * Media entry read by Gson; since every parameter has a default, the class gets a no-argument
 * constructor, so keys missing from the JSON stay null or zero.
 */
package content

import com.google.gson.annotations.SerializedName

data class ContentMediaItem(
    @SerializedName("id") val id: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("width") val width: Int = 0,
    @SerializedName("height") val height: Int = 0,
)
