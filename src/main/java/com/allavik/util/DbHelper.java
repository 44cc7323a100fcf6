/*
 * Holds one static SQLiteDatabase opened straight from a fixed file path, which copyDatabase fills
 * from a bundled asset, plus getters that read a Cursor column by name. copyDatabase must run
 * first, because getDatabase returns null while the file is missing. Once opened, the handle is
 * cached until closeDatabase clears it.
 */
package com.allavik.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Date;

public class DbHelper extends SQLiteOpenHelper {

    private static SQLiteDatabase dbSqlite;
    public static final String DB_NAME = "db.sqlite";
    public static final String DB_PATH = "/data/data/com.mncgroup.mobile/databases/";

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public static void closeDatabase(){
        dbSqlite.close();
        dbSqlite = null;
    }

    public static SQLiteDatabase getDatabase() {
        if(dbSqlite == null) {
            if (checkDatabase()) {
                // Opened by path rather than through this helper, so the empty onCreate and
                // onUpgrade never run for this handle.
                dbSqlite = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
            }
        }
        return dbSqlite;
    }

    public static Boolean checkDatabase() {
        File dbExist = new File(DbHelper.DB_PATH + DbHelper.DB_NAME);
        return dbExist.exists();
    }

    public void copyDatabase(Context context, Boolean isForce) throws IOException {
        if(isForce){
            copyDatabase(context);
        }
        else{
            // Without force, an existing file is kept, so a newer asset replaces it only when
            // isForce is true.
            if (!checkDatabase()) {
                copyDatabase(context);
            }
        }
    }

    // Copies the bundled database from the assets over the app's database file
    private void copyDatabase(Context context) throws IOException {
        // Opening the helper's own database first makes Android create the app's databases
        // directory, so the FileOutputStream below can create its file there.
        this.getWritableDatabase();
        String myPath = DB_PATH + DB_NAME;

        OutputStream os = new FileOutputStream(myPath);
        byte[] buffer = new byte[1024];
        int length;
        InputStream is = context.getAssets().open(DB_NAME);
        // read returns -1 at end of stream, which ends the loop. FileOutputStream truncated the
        // file on open, so a forced copy replaces it entirely.
        while ((length = is.read(buffer)) > 0) {
            os.write(buffer, 0, length);
        }
        is.close();
        os.flush();

        os.close();
    }

    public static String getString(Cursor cursor, String tableName){
        // getColumnIndex returns -1 for an unknown column name, and the read then throws.
        return cursor.getString(cursor.getColumnIndex(tableName));
    }

    public static Integer getInteger(Cursor cursor, String tableName){
        return cursor.getInt(cursor.getColumnIndex(tableName));
    }

    public static Double getDouble(Cursor cursor, String tableName){
        return cursor.getDouble(cursor.getColumnIndex(tableName));
    }

    public static Float getFloat(Cursor cursor, String tableName){
        return cursor.getFloat(cursor.getColumnIndex(tableName));
    }

    public static Boolean getBoolean(Cursor cursor, String tableName){
        Boolean result = false;
        // True only for the exact text "1"; "0", "true" or "TRUE" read as false, and a NULL column
        // throws NullPointerException here.
        if(getString(cursor, tableName).equals("1")){
            result = true;
        }
        return result;
    }

    public static Date getDateTime(Cursor cursor, String tableName){
        Date result = null;
        String dbResult = getString(cursor, tableName);

        try {
            // Expects yyyy-MM-dd HH:mm:ss. A parse failure is printed and yields null, as does a
            // NULL column.
            result = DateHelper.stringToDateTime(dbResult);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
}
