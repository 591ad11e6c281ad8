/*
 * Settings-list header whose equality and hash depend only on its title, so two headers with the
 * same title count as the same item.
 */
package unnamed

class HeaderItem(val title: String) : SettingsItem() {

   override fun equals(other: Any?): Boolean {
      if (this === other) {
         return true
      } else if (other !is HeaderItem) {
         return false
      } else {
         return title == other.title
      }
   }

   override fun hashCode(): Int {
      return title.hashCode()
   }

   override fun toString(): String {
      return "Header(title=" + title + ")"
   }
}
