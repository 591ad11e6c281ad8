package unnamed;

import androidx.sqlite.SQLiteDriver;

/** Stand-in for a library internal: Room 2.7's connection holder, its SQLite driver and file name (SwitchedSupplier kind 14 opens it). Only the members that SwitchedSupplier calls. */
public class CoroutineResourceHolder {
    public SQLiteDriver driver;
    public String fileName;
}
