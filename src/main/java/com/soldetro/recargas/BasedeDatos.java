/*
 * Creates the app's local SQLite schema: a ventas table of sale records and a credit table of
 * per-user credit with a last-update value, every column TEXT apart from the autoincrement id.
 * DBRecordSet opens it by DB_NAME and v_db, and onUpgrade runs sqlUpdate only when the requested
 * version is higher than the stored one.
 */
package com.soldetro.recargas;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BasedeDatos extends SQLiteOpenHelper {
    String sqlCreate = "Create Table ventas(id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT, " +
            "numero TEXT, operador TEXT, valor TEXT, estado TEXT, mensaje TEXT, referencia TEXT)";

    String sqlCreate2 = "Create Table credit(id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT, " +
            "credit TEXT, lastupdate TEXT)";

    String sqlUpdate = "";

    /**
     * DBRecordSet passes this as the schema version; raising it above the version stored on a
     * device makes SQLiteOpenHelper call onUpgrade on the next open.
     */
    public static int v_db = 2;

    public static String DB_NAME = "recargas";

    public BasedeDatos(Context context, String name, SQLiteDatabase.CursorFactory myfactory, int version) {
        super(context, name, myfactory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db.isReadOnly()) {
            db = this.getWritableDatabase();
        }
        db.execSQL(sqlCreate);
        db.execSQL(sqlCreate2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldver, int newver) {
        if (newver > oldver)
            db.execSQL(sqlUpdate);
    }
}
