/*
 * Wraps platform WindowInsets and adds stable-inset support. The consume calls return new wrappers
 * around the platform's consumed insets, and getStableInsets builds an Insets value once and
 * caches it.
 */
package unnamed;

import android.view.WindowInsets;

public class Impl21 extends Impl20 {
    public Insets stableInsetsCache;

    public Impl21(WindowInsetsCompat host, WindowInsets windowInsets) {
        super(host, windowInsets);
        this.stableInsetsCache = null;
    }

    @Override
    public WindowInsetsCompat consumeStableInsets() {
        return WindowInsetsCompat.wrap(this.platformInsets.consumeStableInsets(), null);
    }

    @Override
    public WindowInsetsCompat consumeSystemWindowInsets() {
        return WindowInsetsCompat.wrap(this.platformInsets.consumeSystemWindowInsets(), null);
    }

    @Override
    public final Insets getStableInsets() {
        // The cache is filled on the first read. Once setStableInsets stores a non-null value, the
        // platform's stable insets are no longer read.
        if (this.stableInsetsCache == null) {
            WindowInsets windowInsets = this.platformInsets;
            this.stableInsetsCache = Insets.of(windowInsets.getStableInsetLeft(), windowInsets.getStableInsetTop(), windowInsets.getStableInsetRight(), windowInsets.getStableInsetBottom());
        }
        return this.stableInsetsCache;
    }

    @Override
    public boolean isConsumed() {
        return this.platformInsets.isConsumed();
    }

    @Override
    public void setStableInsets(Insets insets) {
        this.stableInsetsCache = insets;
    }
}
