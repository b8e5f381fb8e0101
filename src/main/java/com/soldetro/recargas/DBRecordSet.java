/*
 * Wraps the app's SQLite database in a record-set style cursor: Llamado runs a query, moveNext
 * steps through rows, Fields reads a column of the current row as text, and EOF reports the end.
 */
package com.soldetro.recargas;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBRecordSet {
    BasedeDatos dbHelper;
    SQLiteDatabase DB;
    Cursor miCursor;

    public DBRecordSet(Context context){
        dbHelper = new BasedeDatos(context, BasedeDatos.DB_NAME, null, BasedeDatos.v_db);
        DB = dbHelper.getWritableDatabase();
    }

    public Object Fields(String col){
        String val;

        int colIndex = miCursor.getColumnIndex(col);
        val = miCursor.getString(colIndex);

        return val;
    }

    public void Llamado(String sql){
        // Closes the previous cursor before replacing it. The new cursor starts before its first
        // row, so it must be moved before Fields can read.
        if (miCursor != null) miCursor.close();
        miCursor = DB.rawQuery(sql,null);
    }

    public void moveNext(){
        if (!miCursor.isLast()){
            miCursor.moveToNext();
        }
    }

    /**
     * True when the result is empty and also while the cursor sits on the last row; moveNext
     * doesn't move past that row.
     */
    public Boolean EOF(){
        if (miCursor.isLast() || miCursor.getCount() == 0)
            return true;
        else
            return false;
    }

}
