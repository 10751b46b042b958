package app.profile2

/**
 * Either a new state, a one-shot effect, or both.
 */
internal data class ProfileViewModel(
    val state: ProfileState? = null,
    val effect: UiEvent? = null
)
