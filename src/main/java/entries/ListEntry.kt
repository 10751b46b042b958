package entries

import app.notification.NotificationOptionItem

/**
 * One row of the notification options list: a group title (type "header") or a switch.
 */
class ListEntry(val value: NotificationOptionItem) {

    /** 1 for a group title, 2 for a switch row. */
    fun kind(): Int = if (value.type == "header") 1 else 2

    fun viewType(): Int = kind()
}
