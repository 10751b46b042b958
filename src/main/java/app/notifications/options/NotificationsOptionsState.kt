/*
 * Snapshot the view model emits; flags below zero mean none are loaded, and isAborted is changed
 * in place.
 */
package app.notifications.options

import entries.ListEntry

data class NotificationsOptionsState(
    @JvmField
    val flags: Long,
    @JvmField
    val items: List<ListEntry>,
    var showSettings: Boolean,
    var isLoading: Boolean,
    var isLoaded: Boolean,
    var isAborted: Boolean
)
