/*
 * Declares the actions this tag contract accepts as one sealed hierarchy, so a `when` over Action
 * can be exhaustive. Parameterless commands are singleton objects, while actions that carry data,
 * such as image type, size, count change or profile, are data classes compared by value.
 */
package app.tags.contract

import app.image.ImageType
import app.user.follow.ProfileItemState

sealed class Action { 
    object Retry : Action()

    object Reset : Action()

    object Back : Action()

    object Close : Action()

    object Open : Action()

    object Cancel : Action()

    object Load : Action()

    object Submit : Action()

    object Save : Action()

    object Dismiss : Action()

    object Refresh: Action()

    /**
     * The profile header's action button (edit own profile, or follow).
     */
    object TriggerLink : Action()

    data class HeaderSize(@JvmField val width: Int, @JvmField val height: Int): Action()

    /**
     * The delta is private and defaults to 0, so outside this class it is visible only through
     * equality, hashing and toString.
     */
    data class FollowerCount(private val delta: Int = 0): Action()
        
    data class FollowingCount(private val delta: Int = 0): Action()

    data class SelectPhoto(val type: ImageType) : Action()

    /**
     * The item is typed Any?, so any payload or null is accepted.
     */
    data class UploadImage(val type: ImageType, val item: Any?) : Action()

    data class Change(val profile: ProfileItemState) : Action()

    data class RemovePhoto(val type: ImageType) : Action()
}
