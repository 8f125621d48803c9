/*
 * Starts a download split across three threads after asking the server for the file size. download
 * reports the size and creates the temporary file. It then reports the stored progress of an
 * earlier attempt, or else stores one zero-progress record per thread. Finally it computes the
 * block size and starts one DownloadThread for each block. It returns once the threads are
 * started, not when the file is done, and each thread is given this manager, whose isDownload flag
 * setDownload changes.
 */
package com.weldanor.chiesi.download;

import android.content.Context;

import com.weldanor.chiesi.entity.DownloadInfo;
import com.weldanor.chiesi.utils.FileUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager {
    private static final int threadsize = 3;
    private Context context;
    private boolean isDownload = true;
    private DownloadService serivce;

    public DownloadManager(Context context) {
        this.context = context;
        serivce = new DownloadService(context);
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public boolean download(String path, File dir, ProgressBarListener listener)
            throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Waits at most five seconds to connect.
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            // Is -1 when the server sends no length.
            int filesize = conn.getContentLength();
            conn.disconnect();
            listener.getMax(filesize);
            File file = new File(dir, FileUtils.getTempFileName(path));

            // Opening in rwd mode creates the file if it is missing; it is closed at once, so this
            // only makes sure the file exists.
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rwd");

            randomAccessFile.close();
            boolean isExist = serivce.isExist(path);
            if (isExist) {
                int size = serivce.getDownloadSize(path);
                // Flag 1 tells the listener this size is an absolute amount done, not an
                // increment.
                listener.getDownload(size, 1);
            } else {
                for (int i = 0; i < threadsize; i++) {
                    DownloadInfo downloadinfo = new DownloadInfo(i, path, 0);
                    serivce.save(downloadinfo);
                }
            }
            int block;
            // Rounds up so three blocks cover the whole file: a size of 10 gives blocks of 4, and
            // 3 × 4 = 12 covers all 10 bytes.
            if (filesize % threadsize == 0) {
                block = filesize / threadsize;
            } else {
                block = filesize / threadsize + 1;

            }

            for (int i = 0; i < threadsize; i++) {
                DownloadThread thread = new DownloadThread(i, block, path,
                        file, listener, context, this);
                thread.start();
            }
            return true;
        } else {
            // Any reply other than 200 ends the attempt with false and starts no threads.
            conn.disconnect();
            return false;
        }
    }
}
