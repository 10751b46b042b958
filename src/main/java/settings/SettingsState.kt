/*
 * Settings rows in display order, and whether they are built.
 */
package settings

import items.ValueItem

data class SettingsState(
    val items: List<ValueItem> = emptyList(),
    val isLoaded: Boolean = false
)
