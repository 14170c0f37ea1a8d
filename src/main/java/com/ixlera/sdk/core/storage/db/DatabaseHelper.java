package com.ixlera.sdk.core.storage.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixlera.sdk.core.Ixlera;

/**
 * Database helper class.
 */

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    private DatabaseHelper() {
        // Version 1. Raising it makes SQLite call onUpgrade, which discards the stored client and
        // creates the table anew.
        super(Ixlera.getApplicationContext(), "IxleraCore.db", null, 1);
    }

    static DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs when the database file is first created, and again from onUpgrade.
        db.compileStatement(
            "CREATE TABLE IF NOT EXISTS Client (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "Uuid TEXT NOT NULL, " +
                "CustomIdentifier TEXT NULL, " +
                "CustomEmail TEXT NULL, " +
                "Login  TEXT NULL);")
            .execute();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.compileStatement("DROP TABLE IF EXISTS Client;").execute();
        onCreate(db);
    }

}
