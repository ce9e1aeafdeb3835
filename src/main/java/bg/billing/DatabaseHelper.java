/*
 * Opens purchase.db and creates the history and purchased tables the first time the file is made.
 */
package bg.billing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the purchase database and creates its two tables: history holds one row per order, and
 * purchased holds the verified purchase count per product. Every row carries its signature in
 * verification.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "purchase.db";
    /**
     * SQLiteOpenHelper calls onCreate only for a new file; raising this version would call
     * onUpgrade, which changes nothing, so existing tables would keep their version 1 columns.
     */
    private static final int DATABASE_VERSION = 1;

    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables key their rows by a TEXT _id.
        db.execSQL("CREATE TABLE history (_id TEXT PRIMARY KEY, state INTEGER, "
                + "productId TEXT, developerPayload TEXT, purchaseTime INTEGER, "
                + "verification TEXT)");
        db.execSQL("CREATE TABLE purchased (_id TEXT PRIMARY KEY, quantity INTEGER, "
                + "verification TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
