/*
 * Opens the app's SQLite database through OrmLite and creates a Phote table when the file is new.
 * When the version number rises, it drops that table and recreates it, which discards every stored
 * row. The Phote DAO is built on first request and kept for the life of the helper. The file name
 * is a static value read by the constructor, so any new name must be set before the helper is
 * made.
 */
package com.weldanor.chiesi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static String DATABASE_NAME = "guide.db";
    private Dao<Phote, Integer> photoDao;

    /**
     * Affects only helpers built afterwards; one that is already open keeps its file.
     */
    public static void setDATABASE_NAME(String databaseName) {
        DATABASE_NAME = databaseName;
    }

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public Dao<Phote, Integer> getPhotoDao() throws SQLException {
        // Creates the DAO on the first call and returns the same one after that.
        if (photoDao == null) {
            photoDao = DaoManager.createDao(connectionSource, Phote.class);
        }
        return photoDao;
    }

    /**
     * Lists each persisted class in one place so creation and upgrade handle the same tables.
     */
    private Class<?>[] getTableClasses() {
        return new Class<?>[]{Phote.class};
    }

    @Override
    public void onCreate(SQLiteDatabase db,
                         ConnectionSource connectionSource) {
        try {
            Log.i("DB", "-----\ufffd\ufffd\ufffd\ufffdDB begin");
            for (Class<?> clazz : getTableClasses()) {

                TableUtils.createTable(connectionSource, clazz);
            }

            Log.i("DB", "-----\ufffd\ufffd\ufffd\ufffdDB end");
        } catch (SQLException e) {
            e.printStackTrace();
            // Fails the open, so the database is not marked created without its tables; callers get
            // it as a java.sql.SQLException.
            throw new android.database.SQLException(e.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i("DB", "-----\ufffd\ufffdDB");
            for (Class<?> clazz : getTableClasses()) {
                // The true flag ignores drop errors, so a table that is already missing does not
                // stop the upgrade.
                TableUtils.dropTable(connectionSource, clazz, true);
            }
            // Recreates the tables empty after they were dropped.
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
}
