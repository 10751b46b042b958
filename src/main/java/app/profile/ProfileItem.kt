/*
 * Holds one user profile, with each field read from the JSON key of the same name through Gson.
 * Only id is a non-null String; followers, followings and followed are var so counts and follow
 * state can be changed in place.
 */
package app.profile

import com.google.gson.annotations.SerializedName

data class ProfileItem(
    @SerializedName("id") val id: String,
    @SerializedName("username") val username: String?,
    @SerializedName("fullname") val fullname: String?,
    @SerializedName("avatar") val avatar: String?,
    @SerializedName("background") val background: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("bio") val bio: String?,
    @SerializedName("location") val location: String?,
    @SerializedName("followers") var followers: Long,
    @SerializedName("followings") var followings: Long,
    @SerializedName("followed") var followed: Boolean,
    @SerializedName("following") val following: Boolean
)
