package ng.catchup.android.modules.profile.views

import app.profile.ProfileItem

/**
 * What the profile header shows. profileName is the full name, profileDisplayName the
 * "@username", images the avatar URL and cover the background URL; counts are display text.
 */
data class ProfileViewModel(
    val profileName: String? = null,
    val profileDisplayName: String? = null,
    val images: String? = null,
    val cover: String? = null,
    val bio: String? = null,
    val location: String? = null,
    val website: String? = null,
    val company: String? = null,
    val language: String? = null,
    val lastActive: Long? = null,
    val following: String? = null,
    val follower: String? = null,
    val isOwner: Boolean = false,
    val followed: Boolean = false
) {
    companion object {
        /**
         * The name falls back to the username. The display name is null when there is no username,
         * and a missing avatar becomes "". Counts become text, e.g. 12 becomes "12".
         */
        fun from(item: ProfileItem, isOwner: Boolean): ProfileViewModel = ProfileViewModel(
            profileName = item.fullname ?: item.username,
            profileDisplayName = item.username?.let { "@$it" },
            images = item.avatar ?: "",
            cover = item.background,
            bio = item.bio,
            location = item.location,
            website = item.url,
            following = item.followings.toString(),
            follower = item.followers.toString(),
            isOwner = isOwner,
            followed = item.followed
        )
    }
}

/**
 * Null, blank, or the text "null" a server may send for a missing value.
 */
fun String?.isNullOrServer(): Boolean = this == null || this.isBlank() || this == "null"

/**
 * The inverse of isNullOrServer: "null" gives false and "x" gives true.
 */
fun String?.isNotNullOrServer(): Boolean = !isNullOrServer()
