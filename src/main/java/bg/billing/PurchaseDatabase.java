/*
 * Keeps an order history in SQLite and a count row per product, each row holding a verification
 * value from DeviceVerifier over its key fields. addPurchase writes or replaces one order,
 * recounts that product's PURCHASED orders while skipping rows that fail verification and
 * scheduling a database reset for them, then stores or deletes the count row. getPurchasedIds
 * returns products whose count rows verify. The constructor opens a writable database that close
 * releases through the helper.
 */
package bg.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import game.DeviceVerifier;
import game.InAppPurchaseManager;

import java.util.HashSet;
import java.util.Set;

public class PurchaseDatabase {

    static final com.google.code.microlog4android.Logger
        LOG = com.google.code.microlog4android.LoggerFactory.getLogger(PurchaseDatabase.class);

    private final DeviceVerifier verifier;
    
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;
    
    /**
     * Cursors below read by position, so column order must match the getString and getInt indices.
     */
    private static final String [] STATE_COLUMNS =
        { "_id", "state", "verification" };
    
    private static final String [] PURCHASED_COLUMNS =
        { "_id", "quantity", "verification" };
    
    public PurchaseDatabase(Context context) {

        verifier = DeviceVerifier.getInstance(context);
        
        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    public final void close() {
        dbHelper.close();
    }
    
    /**
     * Synchronized so the write and the recount for one call do not interleave with another on
     * this instance; returns the verified PURCHASED count, or 0 if the query gives no cursor.
     */
    public final synchronized int addPurchase (
            String purchaseId, String productId, PurchaseState state,
            long purchaseTime, String developerPayload)
    {
        final ContentValues values = new ContentValues();
        values.put("_id", purchaseId);
        values.put("productId", productId);
        values.put("state", state.ordinal());
        values.put("purchaseTime", purchaseTime);
        values.put("developerPayload", developerPayload);
        {
            // The signed string is the order id followed by the state ordinal, e.g. "order7" and
            // ordinal 1 give "order71", the same string rebuilt from _id and state when reading.
            final String signKey = purchaseId+state.ordinal();
            values.put("verification", verifier.sign(signKey));
        }
        
        // Replace overwrites a row that conflicts on a unique column, so a repeated order updates
        // its state instead of adding a row.
        db.replace("history", null, values);
        
        int quantity = 0;
        final Cursor cursor = db.query(
                "history", STATE_COLUMNS, "productId=?", 
                new String[] { productId }, 
                null, null, null, null);
        
        if (cursor == null)
            return quantity;

        try {
            
            while (cursor.moveToNext()) {

                final String orderId = cursor.getString(0);
                final int rowState = cursor.getInt(1);

                final String rowData = orderId+rowState;
                final String verification = cursor.getString(2);

                final boolean validated = 
                    verifier.verify(rowData, verification);

                // A failing row is left out of the count and triggers a reset.
                if (!validated) {
                    LOG.warn("InApp.PurchaseDatabase.updatePurchase VF");
                    InAppPurchaseManager.scheduleDatabaseReset();
                    continue;
                }
                
                if (PurchaseState.fromOrdinal(rowState) == PurchaseState.PURCHASED)
                    ++quantity;
            }
            
            // A zero count deletes the product's row so getPurchasedIds stops listing it;
            // otherwise the row is signed over productId + quantity, e.g. "gem" and 2 give "gem2".
            if (quantity == 0) {
                db.delete("purchased", "_id=?", new String[] { productId });
            } else {

                final ContentValues countValues = new ContentValues();
                countValues.put("_id", productId);
                countValues.put("quantity", quantity);
                
                final String rowData = productId+quantity;
                countValues.put("verification", verifier.sign(rowData));
                db.replace("purchased", null, countValues);
            }
            
        } finally {
            if (cursor != null) 
                cursor.close();
        }
        
        return quantity;
    }
    
    
    /**
     * Returns product id strings, empty when the query gives no cursor; quantity is read only to
     * rebuild the signed string.
     */
    public final Set getPurchasedIds() { 
        final Set result = new HashSet();
        
        final Cursor cursor =
            db.query("purchased", PURCHASED_COLUMNS, null, null, null, null, null);
        
        if (cursor == null)
            return result;
        
        try {
        
            while (cursor.moveToNext()) {
                
                final String productId = cursor.getString(0);
                final int quantity = cursor.getInt(1);
                
                final String rowData = productId+quantity;
                final String verification = cursor.getString(2);
                
                final boolean validated = 
                    verifier.verify(rowData, verification);
                
                if (!validated) {
                    LOG.warn("InApp.PurchaseDatabase.queryAllPurchasedItems VF");
                    InAppPurchaseManager.scheduleDatabaseReset();
                    continue;
                }
                
                result.add(productId);
            }
        
        } finally {
            cursor.close();
        }
        
        return result;
    }
}
