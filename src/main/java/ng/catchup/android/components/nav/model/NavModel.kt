/*
 * Holds mutable navigation-bar settings; icons and texts are Int values defaulting to 0, and alpha
 * defaults to 1.
 */
package ng.catchup.android.components.nav.model

data class NavModel (
    var rightIcon: Int = 0,
    var leftIcon: Int = 0,
    var leftText: Int = 0,
    var rightText: Int = 0,
    var divider: Boolean = false,
    var alpha: Float = 1.toFloat(),
    var title: String? = null,
    var avatar: String? = null
)
