/*
 * Stores each paid order as a row keyed by its order id, holding the raw purchase data, the
 * PurchaseInfo as Gson JSON and the time of saving. save writes or overwrites a row, delete drops
 * it once confirmed, and queryAll rebuilds the pending results oldest first. Every call opens the
 * database through one synchronized helper, created lazily for the current application context.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps paid orders in SQLite until the game server confirms them, so an order whose
 * confirmation was lost can be sent again.
 */
public class BasePurchaseDao {

    public static final String TAG = "BasePurchaseDao";

    private static final String DB_NAME = "riversdk_purchase.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "purchase_order";
    private static final String COL_ORDER_ID = "order_id";
    private static final String COL_PLATFORM = "platform";
    private static final String COL_PURCHASE_DATA = "purchase_data";
    private static final String COL_PURCHASE_INFO = "purchase_info";
    private static final String COL_CREATE_TIME = "create_time";

    private final Gson gson = new Gson();
    private SQLiteOpenHelper helper;
    private Context helperContext;

    protected BasePurchaseDao() {
    }

    /**
     * Synchronized so concurrent callers never build two helpers at once; getWritableDatabase
     * creates the table on first use through onCreate.
     */
    private synchronized SQLiteDatabase getDatabase(Context context) {
        // One helper per application context: a new application (a new process) opens its own.
        if (helper == null || helperContext != context.getApplicationContext()) {
            helperContext = context.getApplicationContext();
            helper = new SQLiteOpenHelper(helperContext, DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // order_id is the primary key, so an order can have only one row.
                    db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ORDER_ID + " TEXT PRIMARY KEY, "
                            + COL_PLATFORM + " TEXT, " + COL_PURCHASE_DATA + " TEXT, "
                            + COL_PURCHASE_INFO + " TEXT, " + COL_CREATE_TIME + " INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /**
     * Stores a paid order, replacing an earlier row for the same order id.
     */
    public void save(Context context, PurchaseResult result) {
        ContentValues values = new ContentValues();
        values.put(COL_ORDER_ID, result.getStoreData().getOrderId());
        values.put(COL_PLATFORM, String.valueOf(result.getStoreData().getPlatform()));
        values.put(COL_PURCHASE_DATA, result.getData());
        // A null PurchaseInfo stays null in the column, and queryAll turns it back into null.
        values.put(COL_PURCHASE_INFO, result.getPurchaseInfo() == null ? null : gson.toJson(result.getPurchaseInfo()));
        values.put(COL_CREATE_TIME, System.currentTimeMillis());
        // CONFLICT_REPLACE deletes the old row and inserts the new one, so saving an order again
        // also resets its create_time and moves it to the end of queryAll's order.
        getDatabase(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        LogHelper.d(TAG, "save orderId=" + result.getStoreData().getOrderId());
    }

    /**
     * Removes an order once the server has confirmed it.
     */
    public void delete(Context context, String orderId) {
        // Deleting an id with no row changes nothing.
        getDatabase(context).delete(TABLE, COL_ORDER_ID + " = ?", new String[]{orderId});
        LogHelper.d(TAG, "delete orderId=" + orderId);
    }

    /**
     * Every order not yet confirmed, oldest first.
     */
    public List<PurchaseResult> queryAll(Context context) {
        List<PurchaseResult> results = new ArrayList<>();
        // Only the purchase data and info columns are read; the order id and platform columns are
        // not passed back.
        Cursor cursor = getDatabase(context).query(TABLE, new String[]{COL_PURCHASE_DATA, COL_PURCHASE_INFO},
                null, null, null, null, COL_CREATE_TIME + " ASC");
        try {
            while (cursor.moveToNext()) {
                String info = cursor.getString(1);
                // Column 0 is purchase_data and column 1 purchase_info, in the order of the
                // projection above.
                results.add(new PurchaseResult(cursor.getString(0),
                        info == null ? null : gson.fromJson(info, PurchaseInfo.class)));
            }
        } finally {
            cursor.close();
        }
        return results;
    }
}
