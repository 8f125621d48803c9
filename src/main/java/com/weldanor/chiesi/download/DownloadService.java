/*
 * Stores resume progress for multi-threaded downloads in SQLite, one row per thread and download
 * address holding that thread's saved byte count. A thread creates its row with save, then
 * refreshes it with update. getDownloadSize reads the rows back to resume, and delete removes
 * every row for an address. One static database helper is created on the first construction and
 * shared by all instances.
 */
package com.weldanor.chiesi.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldanor.chiesi.entity.DownloadInfo;

/**
 * 断点续传记录：每个下载地址每个线程已下载的字节数（数据库 download.db）
 */
public class DownloadService {
    /**
     * The helper is built from the application context, so it does not hold on to an activity.
     */
    private static DBHelper helper;

    public DownloadService(Context context) {
        synchronized (DownloadService.class) {
            // 所有实例共用一个连接，下载线程并发写入时不会互相锁住
            if (helper == null) {
                helper = new DBHelper(context.getApplicationContext());
            }
        }
    }

    public void save(DownloadInfo info) {
        helper.getWritableDatabase().execSQL(
                "insert into download(threadid, path, downloadsize) values(?, ?, ?)",
                new Object[]{info.getThreadId(), info.getPath(), info.getDownloadSize()});
    }

    public void update(DownloadInfo info) {
        // This only changes an existing row; it never inserts, so nothing is stored unless save
        // created the row for this thread and address.
        helper.getWritableDatabase().execSQL(
                "update download set downloadsize = ? where threadid = ? and path = ?",
                new Object[]{info.getDownloadSize(), info.getThreadId(), info.getPath()});
    }

    public boolean isExist(String path) {
        return queryInt("select count(*) from download where path = ?", path) > 0;
    }

    /** 所有线程已下载的字节数 */
    public int getDownloadSize(String path) {
        // An address with no rows gives a SQL null sum rather than a row count.
        return queryInt("select sum(downloadsize) from download where path = ?", path);
    }

    /** 单个线程已下载的字节数 */
    public int getDownloadSize(int threadId, String path) {
        return queryInt("select downloadsize from download where path = ? and threadid = ?",
                path, String.valueOf(threadId));
    }

    public void delete(String path) {
        helper.getWritableDatabase().execSQL("delete from download where path = ?",
                new Object[]{path});
    }

    private int queryInt(String sql, String... args) {
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
        try {
            // With no matching row this returns 0, so a thread without saved progress starts at
            // the beginning of its block.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            // This is version 1; raising it runs onUpgrade, which drops the table and loses all
            // saved progress.
            super(context, "download.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table download(_id integer primary key autoincrement, "
                    + "threadid integer, path text, downloadsize integer)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("drop table if exists download");
            onCreate(db);
        }
    }
}
