package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Stand-in for a library internal: sqlite-framework's OpenHelper, the SQLiteOpenHelper that forwards to the Room callback. Only the members that SwitchedSupplier calls. */
public class CallbackOpenHelper extends SQLiteOpenHelper {
    public CallbackOpenHelper(Context context, String name, RefHolder refHolder, Object callback) {
        // The version is fixed at 1 and the callback is ignored, unlike the real helper, which
        // uses the callback's version.
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
