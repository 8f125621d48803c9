/*
 * Runs a file download in the background and shows its progress in a dialog's progress bar and
 * title text. downloadFile clears stale download records when no temporary file exists and turns
 * downloading on. It then starts a worker thread that checks storage and calls DownloadManager,
 * whose listener reports the total size and the progress as messages. MyHandler turns those
 * messages into UI updates. Once the bar reaches the total, it closes the dialog, clears the
 * records and renames the temporary file, then marks the item playable or opens the downloaded
 * package for install. getInstance keeps one shared instance, and cancel clears the manager's
 * download flag.
 */
package com.weldanor.chiesi.download;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldanor.chiesi.R;
import com.weldanor.chiesi.utils.FileUtils;

import java.io.File;

public class DownloadHelper {
    /**
     * Message codes sent from the worker and download threads to MyHandler.
     */
    protected static final int SDCARD_NOT_EXIST = 0;
    protected static final int DOWNLOAD_ERROR = 1;
    protected static final int SET_MAX = 2;
    protected static final int UPDATE_PROGRESS = 3;
    protected DownloadService service;
    protected DownloadManager dlManger;
    private static DownloadHelper helper;
    private Context context;

    public DownloadHelper(Context context) {
        dlManger = new DownloadManager(context);
        service = new DownloadService(context);
        this.context = context;
    }

    public static DownloadHelper getInstance(Context context) {
        if (helper == null) {
            // Keeps the context from the first call; later calls with another context get this
            // same instance.
            helper = new DownloadHelper(context);
        }
        return helper;
    }

    public void cancel() {
        dlManger.setDownload(false);
    }

    public void downloadFile(final Dialog dialog, final String url,
                             final ProgressBar pd, final TextView title, final TextView textView,
                             final int type) {
        // Without the temporary file, any stored progress for this url points at nothing, so its
        // records are deleted and the download starts from zero.
        boolean has = FileUtils.isFileExist(FileUtils.ROOTPATH + File.separator
                + FileUtils.getTempFileName(url));
        if (!has) {
            service.delete(url);
        }
        // Set before the thread starts because an earlier cancel leaves the flag false.
        dlManger.setDownload(true);
        // A Handler binds to the looper of the thread that creates it, so downloadFile must be
        // called from the main thread for the handler to update the views.
        final MyHandler mHandler = new MyHandler(dialog, url, pd, title,
                textView, type);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Storage is checked on the worker thread; when it is not mounted, the only result
                // is a toast.
                String sdcard = Environment.getExternalStorageState();
                if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
                    FileUtils.checkRoot();
                    File dir = new File(FileUtils.ROOTPATH);
                    try {
                        // The listener is called from other threads, so each callback only sends a
                        // Message and the views are changed on the handler's thread.
                        dlManger.download(url, dir, new ProgressBarListener() {
                            @Override
                            public void getMax(int max) {
                                Message msg = new Message();
                                msg.what = SET_MAX;
                                // The int is boxed to an Integer here, and the handler casts it
                                // back.
                                msg.obj = max;
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void getDownload(int doneSize, int flag) {
                                Message msg = new Message();
                                msg.what = UPDATE_PROGRESS;
                                // arg1 carries the mode: 0 means doneSize is an increment to add,
                                // 1 means it is the total done so far, which the manager sends
                                // when resuming from stored records.
                                msg.arg1 = flag;
                                msg.obj = doneSize;
                                mHandler.sendMessage(msg);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Errors while connecting or preparing the file show a failure toast
                        // through the handler.
                        Message msg = new Message();
                        msg.what = DOWNLOAD_ERROR;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = SDCARD_NOT_EXIST;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Holds the views for one download; the progress so far lives in the bar itself, and the total
     * lives in max.
     */
    private class MyHandler extends Handler {
        private ProgressBar pd;
        private TextView title;
        private TextView textView;
        private String url;
        private Dialog dialog;
        /**
         * Total size from SET_MAX; both percent calculations divide by it.
         */
        int max = 0;
        private int type;

        public MyHandler(Dialog dialog, String url, ProgressBar pd,
                         TextView title, TextView textView, int type) {
            this.pd = pd;
            this.title = title;
            this.textView = textView;
            this.url = url;
            this.dialog = dialog;
            this.type = type;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDCARD_NOT_EXIST:
                    Toast.makeText(context, "sdcard 不存在", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case DOWNLOAD_ERROR:
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
                case SET_MAX:
                    max = (Integer) msg.obj;
                    pd.setMax(max);
                    System.out.println("max:" + pd.getMax());
                    break;
                case UPDATE_PROGRESS:
                    title.setTextColor(context.getResources().getColor(
                            android.R.color.black));
                    int flag = msg.arg1;
                    // Adds the increment to the bar: with max 1000, progress 400 and an increment
                    // of 100, the bar shows 500 and the title 50%.
                    if (flag == 0) {
                        int current_progress = pd.getProgress();
                        int add = (Integer) msg.obj;
                        current_progress += add;
                        pd.setProgress(current_progress);
                        // Divides in float before scaling and then truncates, so 333 of 1000 gives
                        // 33.3 and shows 33%.
                        float x = (float) current_progress / max * 100;
                        int per = (int) x;
                        title.setText(per + "%");
                    } else if (flag == 1) {
                        int progress = (Integer) msg.obj;
                        pd.setProgress(progress);
                        float x = (float) progress / max * 100;
                        int per = (int) x;
                        title.setText(per + "%");
                    }
                    // ProgressBar clamps progress to its max, so sums that go past the total also
                    // end here.
                    if (pd.getProgress() == max) {
                        Toast.makeText(context, "完成", Toast.LENGTH_SHORT).show();
                        if (dialog != null) {
                            // Type 1 only closes the dialog; other types first open the finished
                            // package for install.
                            if (type == 1) {
                                dialog.dismiss();
                            } else {
                                update(url);
                                dialog.dismiss();
                            }
                        }
                        // 更新数据库
                        service.delete(url);
                        // 修改临时文件名
                        boolean renamed = FileUtils.reName(FileUtils.ROOTPATH,
                                FileUtils.getTempFileName(url));
                        // The play icon and label appear only for type 1, and only if the rename
                        // succeeded.
                        if (type == 1 && renamed) {
                            Drawable drawable = context.getResources()
                                    .getDrawable(R.drawable.literature_play);
                            textView.setCompoundDrawablesWithIntrinsicBounds(
                                    drawable, null, null, null);
                            textView.setText(R.string.play);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Takes the last path segment of url that ends in .apk and asks the system to open that file
     * under ROOTPATH as a package install; for a url ending in /files/app.apk, that file is
     * ROOTPATH/app.apk.
     */
    public void update(String url) {

        String[] str = url.split("/");
        String file = "";
        for (int i = 0; i < str.length; i++) {
            if (str[i].endsWith(".apk"))
                file = str[i];
        }
        String filename = FileUtils.ROOTPATH + "/" + file;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + filename),
                "application/vnd.android.package-archive");
        context.startActivity(intent);

    }

}
