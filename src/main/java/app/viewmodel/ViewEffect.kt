/*
 * Defines a closed set of singleton view effects, so a when over them can be exhaustive.
 */
package app.viewmodel

sealed class ViewEffect {
    object Refresh : ViewEffect()

    object Dismiss : ViewEffect()
}
