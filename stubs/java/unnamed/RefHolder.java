package unnamed;

/** Stand-in for a library internal: sqlite-framework's holder of the opened database (FrameworkSQLiteOpenHelper.DBRefHolder). Only the members that SwitchedSupplier calls. */
public class RefHolder {
    public Object value;

    public RefHolder(int kind, byte marker) {
    }
}
