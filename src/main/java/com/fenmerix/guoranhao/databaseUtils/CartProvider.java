/*
 * Exposes the goods_cart table through a content provider with one path, goods_cart, under the
 * com.grhao.CartProvider authority. Each operation first checks the URI with uriMatcher. It then
 * takes the shared database from CartUtils.getInstance and runs the matching SQLiteDatabase call
 * on goods_cart. insert, delete and update then call notifyChange on the URI. query registers its
 * cursor on that same URI, so open cursors learn of every change made through the provider.
 */
package com.fenmerix.guoranhao.databaseUtils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CartProvider extends ContentProvider {

    public static final String AUTHORITY = "com.grhao.CartProvider";

    /**
     * Code that uriMatcher returns for the goods_cart path. Any other URI yields NO_MATCH.
     */
    public static final int CARTPROVIDER_GOODS = 1;

    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, "goods_cart", CARTPROVIDER_GOODS);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {

        // Only the goods_cart URI has a MIME type; every other URI gets null.
        switch (uriMatcher.match(uri)) {
            case CARTPROVIDER_GOODS:
                return "vnd.android.Cursor.dir";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long newId = 0;
        switch (uriMatcher.match(uri)) {
            case CARTPROVIDER_GOODS:
                SQLiteDatabase sqLiteDatabase = CartUtils.getInstance(getContext());
                // SQLiteDatabase.insert returns -1 on failure, for example on a duplicate only_id.
                // In that case null is returned and observers are not notified.
                newId = sqLiteDatabase.insert(CartHelper.GOODS_CART, null, values);
                if (newId == -1) {
                    return null;
                }
                break;
            default:
                break;
        }
        // On success newId is the new row's _id, so, for example, id 5 turns .../goods_cart into
        // .../goods_cart/5.
        Uri newUri = ContentUris.withAppendedId(uri, newId);
        // Cursors that query registered on this URI are told to reload.
        getContext().getContentResolver().notifyChange(uri, null);
        return newUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Holds the number of rows deleted, which is 0 when nothing matched. A null selection
        // deletes every row.
        int delIid = 0;
        switch (uriMatcher.match(uri)) {
            case CARTPROVIDER_GOODS:
                SQLiteDatabase sqLiteDatabase = CartUtils.getInstance(getContext());
                delIid = sqLiteDatabase.delete(CartHelper.GOODS_CART, selection, selectionArgs);
                break;
            default:
                break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return delIid;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Holds the number of rows changed. As with delete, a null selection applies the values to
        // every row.
        int updOid = 0;
        switch (uriMatcher.match(uri)) {
            case CARTPROVIDER_GOODS:
                SQLiteDatabase sqLiteDatabase = CartUtils.getInstance(getContext());
                updOid = sqLiteDatabase.update(CartHelper.GOODS_CART, values, selection, selectionArgs);
                break;
            default:
                break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return updOid;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        switch (uriMatcher.match(uri)) {
            case CARTPROVIDER_GOODS:
                SQLiteDatabase sqLiteDatabase = CartUtils.getInstance(getContext());
                // groupBy, having and limit are null, so every row matching selection is returned,
                // in sortOrder.
                Cursor cursor = sqLiteDatabase.query(CartHelper.GOODS_CART, projection, selection, selectionArgs, null, null, sortOrder, null);
                // The cursor watches uri, so the notifyChange calls in insert, delete and update
                // tell its observers that the data changed.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            default:
                return null;
        }
    }
}
