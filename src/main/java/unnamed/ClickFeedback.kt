/*
 * Gives a pressed view the virtual-key haptic feedback, subject to the view's and the system's
 * haptic settings.
 */
package unnamed

import android.view.HapticFeedbackConstants
import android.view.View

/** The feedback of a pressed control. */
object ClickFeedback {
    fun perform(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }
}
