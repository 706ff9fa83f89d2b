/*
 * Reads shopping card basis rows from the shoppingcardbasis table; each row ties a shopping card
 * rule, identified by its userId and uid, to a category uid. createTable defines the schema. query
 * logs its arguments, fetches the matching rows and maps positions 1 to 4 into
 * SyncShoppingCardBasis objects.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncShoppingCardBasis;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

import static cn.valririo.www.log.LogUtil2.printLong;

public class ShoppingCardBasisDao {
    private SQLiteDatabase database;
    private static ShoppingCardBasisDao instance;

    /**
     * Creates the single instance on first use; synchronized so that concurrent first calls build
     * only one.
     */
    public synchronized static ShoppingCardBasisDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardBasisDao();
        }
        return instance;
    }

    private ShoppingCardBasisDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public boolean createTable() {
        // Re-fetches the handle so the table is created on the database EncryptedDbHelper returns
        // now.
        database = EncryptedDbHelper.getDatabase();

        // UNIQUE(uid) allows only one row per uid, and the column order here sets the positions
        // that query reads.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS shoppingcardbasis (id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER,shoppingCardRuleUserId INTEGER,shoppingCardRuleUid INTEGER,categoryUid INTEGER,UNIQUE(uid));";
        database.execSQL(CREATE_TABLE);

        return true;
    }

    public ArrayList<SyncShoppingCardBasis> query(String searchKeywords, String[] values) {
        ArrayList<SyncShoppingCardBasis> syncShoppingCardBases = new ArrayList<>();

        // This log line shows the values array as its type and hash, not as its elements.
        printLong("GGG database = " + database + ", tbname = shoppingcardbasis, searchKeywords = " + searchKeywords + ", values = " + values);
        // There is no ORDER BY, so the result follows SQLite's row order.
        Cursor c = database.query("shoppingcardbasis", null, searchKeywords, values, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Position 0, id, is skipped; positions 1 to 4 are uid,
                    // shoppingCardRuleUserId, shoppingCardRuleUid and categoryUid.
                    long uid = c.getLong(1);
                    int shoppingCardRuleUserId = c.getInt(2);
                    long shoppingCardRuleUid = c.getLong(3);
                    long categoryUid = c.getLong(4);

                    SyncShoppingCardBasis syncShoppingCardBasis = new SyncShoppingCardBasis();
                    syncShoppingCardBasis.setUid(uid);
                    syncShoppingCardBasis.setShoppingCardRuleUserId(shoppingCardRuleUserId);
                    syncShoppingCardBasis.setShoppingCardRuleUid(shoppingCardRuleUid);
                    syncShoppingCardBasis.setCategoryUid(categoryUid);

                    syncShoppingCardBases.add(syncShoppingCardBasis);
                    c.moveToNext();
                }
            }
            c.close();
        }

        return syncShoppingCardBases;
    }
}
