/*
 * Defines the SQLite schema for the shopping cart. It holds the column names used as keys in
 * ContentValues and queries, the database file name, the goods_cart table name and the schema
 * version. When the database file does not yet exist, the helper creates the single goods_cart
 * table. That table has text columns for product details and prices and integer columns for
 * quantities and state values.
 */
package com.fenmerix.guoranhao.databaseUtils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CartHelper extends SQLiteOpenHelper {

    public static final String ID = "_id";
    /**
     * only_id is declared UNIQUE, so inserting a second row with the same value makes
     * SQLiteDatabase.insert fail and return -1.
     */
    public static final String only_id = "only_id";
    public static final String goodsId = "goodsId";
    public static final String goodsName = "goodsName";
    public static final String goodsLogo = "goodsLogo";
    public static final String isCombo = "isCombo";
    public static final String isDis = "isDis";
    public static final String isGift = "isGift";
    public static final String isVIP = "isVIP";
    /**
     * Prices, discounts and flags such as isCombo are varchar columns, which SQLite gives text
     * affinity, so a cursor returns them as strings rather than numbers.
     */
    public static final String comboPrice = "comboPrice";
    public static final String giftmoney = "giftmoney";
    public static final String discount = "discount";
    public static final String vipPrice = "vipPrice";
    public static final String nowPrice = "nowPrice";
    public static final String specificationId = "specificationId";
    public static final String specificationDetails = "specificationDetails";
    public static final String nomalPrice = "nomalPrice";
    public static final String goodsTypeType = "goodsTypeType";

    /**
     * The quantity columns from here to count are integer columns, as are isInvalid and isChoosed
     * below.
     */
    public static final String initNum = "initNum";
    public static final String saleNum = "saleNum";
    public static final String stockNum = "stockNum";
    public static final String buyNum = "buyNum";
    public static final String maxDisBuyNum = "maxDisBuyNum";
    public static final String purchaseQuantity = "purchaseQuantity";
    public static final String maxBuyNum = "maxBuyNum";
    public static final String count = "count";

    public static final String isInvalid = "isInvalid";
    public static final String isChoosed = "isChoosed";


    public static final String DATABASE_NAME = "grhao.db";
    public static final String GOODS_CART = "goods_cart";

    /**
     * Raising VERSION makes SQLiteOpenHelper call onUpgrade instead of onCreate on devices that
     * already have grhao.db.
     */
    public static final int VERSION = 4;

    /**
     * Nothing is opened here. The file is created or upgraded on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public CartHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is an integer primary key, so it aliases SQLite's rowid and is the id that insert
        // returns. SQLite does not enforce the varchar(10) length, so longer text is stored in
        // full.
        String sql = "create table " + GOODS_CART + "(" +
                ID + " integer primary key," +
                only_id + " varchar(10) UNIQUE," +
                goodsId + " varchar(10)," +
                goodsName + " varchar(10)," +
                goodsLogo + " varchar(10)," +
                isCombo + " varchar(10)," +
                isDis + " varchar(10)," +
                isGift + " varchar(10)," +
                isVIP + " varchar(10)," +
                comboPrice + " varchar(10)," +
                giftmoney + " varchar(10)," +
                discount + " varchar(10)," +
                vipPrice + " varchar(10)," +
                nowPrice + " varchar(10)," +
                specificationId + " varchar(10)," +
                specificationDetails + " varchar(10)," +
                nomalPrice + " varchar(10)," +
                goodsTypeType + " varchar(10)," +
                initNum + " integer," +
                saleNum + " integer," +
                stockNum + " integer," +
                buyNum + " integer," +
                maxDisBuyNum + " integer," +
                purchaseQuantity + " integer," +
                maxBuyNum + " integer," +
                count + " integer," +
                isInvalid + " integer," +
                isChoosed + " integer)";
        db.execSQL(sql);


    }

    /**
     * Upgrades run no statements, so a goods_cart table from an earlier version is kept unchanged
     * and onCreate does not run again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
