package app.list

/** The list entry of the options and navigation lists is entries.ListEntry. */
typealias ListEntry = entries.ListEntry
