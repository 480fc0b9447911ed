package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's bundled database. Its tables come with the file that
 * MediaDatabase.copyDatabaseFromAssets copies from assets/databases/, so nothing is created or
 * upgraded here: a database opened before that copy is empty, its first query fails, and the
 * caller (LoadItemsTask) then copies the file and queries again.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public final Context context;

    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
