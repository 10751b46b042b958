/*
 * Defines the one-shot actions the settings model can ask its view to perform; the view matches on
 * the subtype, and the object cases carry no data.
 */
package settings

sealed class SettingsEffect {
    /**
     * Holds a string resource id to resolve and open, not a ready URL.
     */
    data class Link(val id: Int) : SettingsEffect()
    data class UpdateIndex(val position: Int) : SettingsEffect()
    /**
     * Carries a fixed default message; sent when the cache is cleared.
     */
    data class Toast(val message: String = "Cache cleared!") : SettingsEffect()
    object OpenNotifications : SettingsEffect()
    object OpenOtherApps : SettingsEffect()
    object ChangePassword : SettingsEffect()
    object DeleteAccount : SettingsEffect()
    object Logout : SettingsEffect()
    object OpenSupport : SettingsEffect()
    object OpenFeedback : SettingsEffect()
    object InviteFriends : SettingsEffect()
    object OpenRateApp : SettingsEffect()
    object FollowTwitter : SettingsEffect()
    object LikeFacebook : SettingsEffect()
}
