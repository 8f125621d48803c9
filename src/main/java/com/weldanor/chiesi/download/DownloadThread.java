/*
 * Downloads one byte range of a file with an HTTP Range request and writes it at the matching
 * offset of a local file. run reads this thread's saved byte count from DownloadService and
 * resumes past it. After every chunk it writes the new count back and reports the chunk size to
 * the listener. The loop stops at end of stream, on any error, or once the manager's isDownload
 * turns false.
 */
package com.weldanor.chiesi.download;

import android.content.Context;

import com.weldanor.chiesi.entity.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件的一段：[threadId * block, (threadId + 1) * block - 1]，从已记录的位置续传
 */
public class DownloadThread extends Thread {
    private int threadId;
    private int block;
    private String path;
    private File file;
    private ProgressBarListener listener;
    private DownloadManager manager;
    private DownloadService service;

    public DownloadThread(int threadId, int block, String path, File file,
                          ProgressBarListener listener, Context context, DownloadManager manager) {
        this.threadId = threadId;
        this.block = block;
        this.path = path;
        this.file = file;
        this.listener = listener;
        this.manager = manager;
        service = new DownloadService(context);
    }

    @Override
    public void run() {
        // For example, block 1000, threadId 2 and done 300 give start 2300 and end 2999, so only
        // the 700 missing bytes are requested.
        int done = service.getDownloadSize(threadId, path);
        int start = threadId * block + done;
        int end = (threadId + 1) * block - 1;
        // A start past the end means the block is already complete, so no request is made.
        if (start > end) {
            return;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        RandomAccessFile raf = null;
        try {
            conn = (HttpURLConnection) new URL(path).openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
            // 206 才是本段数据；416 表示本段已超出文件末尾
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                return;
            }
            in = conn.getInputStream();
            // Mode "rwd" writes content to storage synchronously, so the file keeps pace with the
            // count saved after each chunk.
            raf = new RandomAccessFile(file, "rwd");
            raf.seek(start);
            byte[] buffer = new byte[8 * 1024];
            int len;
            while (manager.isDownload() && (len = in.read(buffer)) != -1) {
                raf.write(buffer, 0, len);
                done += len;
                // Saving after every chunk means a stop at any point resumes from the last written
                // byte.
                service.update(new DownloadInfo(threadId, path, done));
                listener.getDownload(len, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (raf != null) raf.close();
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) conn.disconnect();
        }
    }
}
