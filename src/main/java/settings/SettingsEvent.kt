/*
 * Wraps either a new screen state or a one-shot effect.
 */
package settings

data class SettingsEvent(
    val state: SettingsState? = null,
    @JvmField
    val effect: SettingsEffect? = null
)
