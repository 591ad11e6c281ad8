package unnamed;

import okio.FileSystem;
import okio.Path;

/** Stand-in for a library internal: okio's openZip (okio.internal.ZipFilesKt, internal there). Only the members that SwitchedSupplier calls. */
public class ZipArchives {
    /**
     * This returns null, unlike okio's openZip, which returns a zip file system.
     */
    public static Object open(Path zipPath, FileSystem fileSystem, CallableSwitch predicate) {
        return null;
    }
}
