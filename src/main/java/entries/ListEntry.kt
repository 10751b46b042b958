package entries

import app.notification.NotificationOptionItem

/**
 * One row of the notification options list: a group title (type "header") or a switch.
 */
class ListEntry(val value: NotificationOptionItem) {

    /** 1 for a group title, 3 for a switch row (the kinds SwitchViewHolder draws: 3 shows the switch). */
    fun kind(): Int = if (value.type == "header") 1 else 3

    /**
     * Returns the same value as kind(), used as the adapter's view type.
     */
    fun viewType(): Int = kind()
}
