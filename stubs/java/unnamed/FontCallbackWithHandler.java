package unnamed;

import androidx.core.provider.FontsContractCompat;

/** Stand-in for a library internal: core's font callback with handler (its FontRequestCallback). Only the members that TaskRunnable calls. */
public class FontCallbackWithHandler {
    public FontsContractCompat.FontRequestCallback callback;
}
