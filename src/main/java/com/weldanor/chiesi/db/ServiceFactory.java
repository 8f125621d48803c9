/*
 * Keeps one process-wide holder of the OrmLite helper and hands out a cached Phote DAO.
 * getInstance builds the holder on first use, which takes a reference on the shared helper.
 * release gives that reference back and clears the instance, so the next call builds a new one.
 */
package com.weldanor.chiesi.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class ServiceFactory {
    private static ServiceFactory mFactory;
    private DatabaseHelper mHelper;

    private Dao<Phote, Integer> photoDao;

    private ServiceFactory(Context context) {
        mHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    public void release() {
        OpenHelperManager.releaseHelper();
        mFactory = null;
    }

    public static ServiceFactory getInstance(Context context) {
        if (mFactory == null) {
            mFactory = new ServiceFactory(context);
        }
        return mFactory;
    }

    public Dao<Phote, Integer> creatPhotoDetailDao() {
        if (photoDao == null) {
            try {
                photoDao = mHelper.getPhotoDao();
            } catch (SQLException e) {
                String errorMsg = e.getMessage();
                Log.e("TAG", errorMsg);
                try {
                    throw new Exception(errorMsg, e);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }

        }
        // Null when the DAO could not be created, since the error is logged and printed rather
        // than thrown.
        return photoDao;
    }
}
