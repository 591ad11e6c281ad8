package unnamed;

import android.view.WindowInsets;

public class WindowInsetsImplApi28 extends WindowInsetsImplApi21 {
    public InsetValues stableInsetsCache;

    public WindowInsetsImplApi28(WindowInsetsWrapper host, WindowInsets windowInsets) {
        super(host, windowInsets);
        this.stableInsetsCache = null;
    }

    @Override
    public WindowInsetsWrapper consumeStableInsets() {
        return WindowInsetsWrapper.wrap(this.platformInsets.consumeStableInsets(), null);
    }

    @Override
    public WindowInsetsWrapper consumeSystemWindowInsets() {
        return WindowInsetsWrapper.wrap(this.platformInsets.consumeSystemWindowInsets(), null);
    }

    @Override
    public final InsetValues getStableInsets() {
        if (this.stableInsetsCache == null) {
            WindowInsets windowInsets = this.platformInsets;
            this.stableInsetsCache = InsetValues.of(windowInsets.getStableInsetLeft(), windowInsets.getStableInsetTop(), windowInsets.getStableInsetRight(), windowInsets.getStableInsetBottom());
        }
        return this.stableInsetsCache;
    }

    @Override
    public boolean isConsumed() {
        return this.platformInsets.isConsumed();
    }

    @Override
    public void setStableInsets(InsetValues insets) {
        this.stableInsetsCache = insets;
    }
}
