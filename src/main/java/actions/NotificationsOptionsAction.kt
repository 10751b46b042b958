package actions

import entries.ListEntry

/**
 * What the notification options screen asks of its view model.
 */
sealed class NotificationsOptionsAction {
    /** Load the options and the saved flags. */
    object FetchOptions : NotificationsOptionsAction()

    /** The screen is leaving: a failure that arrives later shows nothing. */
    object AbortLoading : NotificationsOptionsAction()

    /** The switch of [entry] (at [position]) was tapped. */
    data class Toggle(val entry: ListEntry, val position: Int) : NotificationsOptionsAction()

    /** The screen closes: changed flags are saved. */
    object Close : NotificationsOptionsAction()
}
