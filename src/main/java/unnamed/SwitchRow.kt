/*
 * Immutable settings entry holding a switch's id, title and checked state.
 */
package unnamed

public data class SwitchRow(
    val id: String,
    val title: String,
    val checked: Boolean
) : SettingsItem()
