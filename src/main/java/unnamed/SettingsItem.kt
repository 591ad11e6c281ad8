package unnamed

/** A row of the settings screen; SettingsAdapter picks the row layout by the subclass. */
abstract class SettingsItem

/** A read-only label and value. */
data class InfoItem(val label: String, val value: String) : SettingsItem()

/**
 * A row that shows its current value; choosing it cycles the value or opens a dialog. Its value
 * changes in place, so it equals only itself: a rebuilt row always replaces the shown one.
 */
class ChoiceItem(val id: String, val title: String, var value: String) : SettingsItem()

/** A row that runs an action when chosen. */
data class ActionItem(val id: String = "clear_cache") : SettingsItem()
