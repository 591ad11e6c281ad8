package unnamed;

import android.content.Context;

/** Stand-in for a library internal: sqlite-framework's FrameworkSQLiteOpenHelper (its lazily opened helper is SwitchedSupplier kind 7). Only the members that SwitchedSupplier calls. */
public class DatabaseOpenHelper {
    public Context context;
    public String name;
    public Object callback;
    public boolean writeAheadLoggingEnabled;
}
