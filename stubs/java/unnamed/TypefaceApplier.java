package unnamed;

import android.graphics.Typeface;

/** Stand-in for a library internal: appcompat's text helper that applies a loaded font (PendingRunnable type 10). Only the members that PendingRunnable calls. */
public interface TypefaceApplier {
    void applyTypeface(Typeface typeface);
}
