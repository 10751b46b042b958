/*
 * Body of a profile update: every field is optional and mutable, so a caller can set only what
 * changes, and Gson leaves null fields out by default.
 */
package app.profile

import com.google.gson.annotations.SerializedName

data class ProfileRequest(
    @SerializedName("username")
    var username: String? = null,
    @SerializedName("fullname")
    var fullname: String? = null,
    @SerializedName("avatar")
    var avatar: String? = null,
    @SerializedName("background")
    var background: String? = null,
    @SerializedName("bio")
    var bio: String? = null,
    @SerializedName("url")
    var url: String? = null,
    @SerializedName("location")
    var location: String? = null
)
