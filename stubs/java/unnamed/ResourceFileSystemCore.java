package unnamed;

import okio.FileSystem;
import okio.Path;

/** Stand-in for a library internal: okio's ResourceFileSystem (okio.internal, R8 name okio.internal.a): its class loader, system file system and root path. Only the members that SwitchedSupplier calls. */
public class ResourceFileSystemCore {
    public static Path f = Path.get("/");
    public ClassLoader c;
    public FileSystem d_2;
}
