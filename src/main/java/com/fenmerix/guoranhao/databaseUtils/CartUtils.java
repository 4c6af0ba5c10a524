/*
 * Opens one writable cart database on first use and returns the same static SQLiteDatabase to
 * every later caller, whatever context they pass.
 */
package com.fenmerix.guoranhao.databaseUtils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class CartUtils {

    public static CartUtils dbUtils;
    public static SQLiteDatabase DB;

    public CartHelper dbHelper;

    public CartUtils(Context context) {
        dbHelper = new CartHelper(context);
        DB = dbHelper.getWritableDatabase();
    }

    public static SQLiteDatabase getInstance(Context context) {

        if (dbUtils == null) {
            dbUtils = new CartUtils(context);
        }
        return DB;
    }

}
