/*
 * Holds loading, password form, image and profile-field values in one immutable record; the
 * password screen uses copy to change only isPosting and the three password fields.
 */
package app.profile2

import android.graphics.Bitmap
import app.image.ImageType
import app.user.follow.ProfileItemState

/**
 * Password fields default to empty strings, so trim and isEmpty in submit need no null checks.
 */
internal data class ProfileState(
    val state: Int = 1,
    val isLoading: Boolean = false,
    val isLoaded: Boolean = false,
    @JvmField
    val profile: ProfileItemState? = null,

    val isPosting: Boolean = false,
    val passwordOld: String = "",
    val passwordNew: String = "",
    val passwordConfirm: String = "",

    val isSavingImage: Boolean = false,
    val isLookingForUserName: Boolean = false,
    val isDirty: Boolean = false,
    val imageType: ImageType? = null,

    val userNameValidated: Boolean = false,
    val avatarUrl: String? = null,
    val avatarHash: String? = null,
    val avatar: Bitmap? = null,
    val backgroundUrl: String? = null,
    val backgroundHash: String? = null,
    val background: Bitmap? = null,
    val fullName: String? = null,
    val userName: String? = null,
    val bio: String? = null,
    val location: String? = null,
    val website: String? = null
)
