/*
 * Immutable on-screen key pairing a key value with its displayed text. Two buttons are equal only
 * when both fields match.
 */
package unnamed

class KeyboardButton(@JvmField val key: String, @JvmField val text: String) {

   override fun equals(other: Any?): Boolean {
      if (this === other) {
         return true
      } else if (other !is KeyboardButton) {
         return false
      } else {
         if (key != other.key) {
            return false
         } else {
            return text == other.text
         }
      }
   }

   override fun hashCode(): Int {
      // The hash combines both fields as key hash times 31 plus text hash, consistent with equals,
      // so two buttons that swap key and text usually hash differently.
      return key.hashCode() * 31 + text.hashCode()
   }

   override fun toString(): String {
      return "KeyboardButton(key=" + key + ", text=" + text + ")"
   }
}
