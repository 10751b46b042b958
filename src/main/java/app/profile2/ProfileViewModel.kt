/*
 * Pairs an optional state snapshot with an optional one-time UI effect.
 */
package app.profile2

internal data class ProfileViewModel(
    @JvmField
    val state: ProfileState? = null,
    @JvmField
    val effect: UiEvent? = null
)
