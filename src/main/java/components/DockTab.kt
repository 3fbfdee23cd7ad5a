/*
 * As a data class, two tabs with the same icon, key and title are equal.
 */
package components

data class DockTab(val iconRes: Int, val key: String, val title: String)
