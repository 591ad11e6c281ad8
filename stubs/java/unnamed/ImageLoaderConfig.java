package unnamed;

import android.content.Context;

/** Stand-in for a library internal: Coil's image loader options (its memory cache default is SwitchedSupplier kind 10). Only the members that SwitchedSupplier calls. */
public class ImageLoaderConfig {
    public Context context;
}
