/*
 * Adds nothing to its superclass; the constructor passes the window and helper up.
 */
package unnamed;

import android.view.Window;

public final class WindowCallbackWrapper extends BaseWindowCallback {

    public WindowCallbackWrapper(Window wrapped, DelegatingHelper helper) {
        super(wrapped, helper);
    }
}
