/*
 * Layout parameters that add two integer fields, layoutMode and layoutSlot, to the standard margin
 * parameters; each constructor hands its argument to the matching MarginLayoutParams constructor
 * and then sets the extra fields itself.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class ExtendedMarginParams extends ViewGroup.MarginLayoutParams {
    public int layoutMode;
    public int layoutSlot;

    public ExtendedMarginParams(ExtendedMarginParams extendedMarginParams) {
        super(extendedMarginParams);
        this.layoutMode = 0;
        // The copy carries layoutMode only. layoutSlot stays at its default 0.
        this.layoutMode = extendedMarginParams.layoutMode;
    }

    /**
     * Built from any other params type, the object gets only the base size and margin values, so
     * both extra fields end at 0.
     */
    public ExtendedMarginParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
        this.layoutMode = 0;
    }

    /**
     * Both extra fields keep Java's default 0 here.
     */
    public ExtendedMarginParams(int width, int height) {
        super(width, height);
    }

    public ExtendedMarginParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
