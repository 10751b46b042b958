package enums

/**
 * The options list's row kinds as adapter view types: 1 is a header row, every other kind a
 * switch row.
 */
fun kindToViewType(kind: Int): Int = if (kind == 1) 1 else 2
