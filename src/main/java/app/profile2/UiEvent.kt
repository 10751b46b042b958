package app.profile2

import app.image.ImageType
import app.profile.ProfileItem
import state.AppState

/**
 * One-shot effects of the profile screens (edit profile, change password, profile tab).
 */
sealed class UiEvent {
    /** Done: leave the screen. */
    object Back : UiEvent()

    /** Leaving would drop unsaved edits: ask first. */
    object Dismiss : UiEvent()

    /**
     * [message] may be null; the event carries no fallback text of its own.
     */
    data class Error(val message: String?) : UiEvent()

    data class Alert(val title: String?, val message: String?) : UiEvent()

    /** [id] is the field's key string id. */
    data class InputError(val id: Int, val message: String?) : UiEvent()

    /** Move the focus to the field with key [id]. */
    data class InputNext(val id: Int) : UiEvent()

    data class SelectPhoto(val type: ImageType, val hasImage: Boolean) : UiEvent()

    data class Nav(@JvmField val profile: AppState<ProfileItem>?) : UiEvent()

    data class Toast(@JvmField val message: String?) : UiEvent()
}
