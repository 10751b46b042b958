/*
 * Pairs a profile URL with its hash, both non-null Strings.
 */
package app.profile

import com.google.gson.annotations.SerializedName

data class ProfileUrl(
    @SerializedName("url") val url: String,
    @SerializedName("hash") val hash: String
)
