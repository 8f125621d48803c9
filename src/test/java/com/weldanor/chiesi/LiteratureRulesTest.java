/*
 * Checks the rules under the literature screens without their UI. `DownloadManager` splits a file
 * over threads and stores per-thread progress through `DownloadService`, so a stopped run resumes
 * where it left off. The tests also cover `DownloadHelper`'s failure toasts, `FileUtils` name,
 * rename and presence rules, and `Utils`' relative times. Downloads run on their own threads, so
 * tests wait for `downloading()` to turn false before reading results.
 */
package com.weldanor.chiesi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldanor.chiesi.download.DownloadHelper;
import com.weldanor.chiesi.download.DownloadManager;
import com.weldanor.chiesi.download.DownloadService;
import com.weldanor.chiesi.download.DownloadThread;
import com.weldanor.chiesi.download.ProgressBarListener;
import com.weldanor.chiesi.utils.FileUtils;
import com.weldanor.chiesi.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules under the literature screens: resumable multi-thread download, download file names, relative times. */
public class LiteratureRulesTest extends AppHarness {

    /** True while a DownloadThread runs (also used by LiteratureJobsTest). */
    static boolean downloading() {
        // Scans every live thread in the JVM; a `DownloadThread` that has finished no longer
        // counts.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof DownloadThread && t.isAlive());
    }

    /** Counts max, bytes done and the resumed size (the flag-1 report); runs onFirstChunk once. */
    private static ProgressBarListener progress(AtomicInteger max, AtomicInteger done, AtomicInteger resumed,
            Runnable onFirstChunk) {
        // `getAndAdd` returns the total before this chunk, so `onFirstChunk` runs when the count
        // was still zero. Flag 1 carries the size already on disk when a run resumes.
        return new ProgressBarListener() {
            public void getMax(int size) {
                max.set(size);
            }

            public void getDownload(int size, int flag) {
                if (flag == 1) resumed.set(size);
                else if (done.getAndAdd(size) == 0 && onFirstChunk != null) onFirstChunk.run();
            }
        };
    }

    @Test
    public void downloadSplitsOverThreeThreadsCancelsAndResumesToTheSameBytes() throws Exception {
        // 600001 bytes over three threads: the stored sizes show the first two parts get 200001
        // each and the last the remaining 199999.
        byte[] served = new byte[600001];
        new Random(3).nextBytes(served);
        server.files.put("/files/big.pdf", served);
        String url = server.baseUrl() + "/files/big.pdf";
        FileUtils.checkRoot();
        File dir = new File(FileUtils.ROOTPATH);
        File temp = new File(dir, "big.pdf.tmp");
        // Deleting the temp file and the stored progress makes the first run start from zero.
        temp.delete();
        DownloadService saved = new DownloadService(app);
        saved.delete(url);

        DownloadManager manager = new DownloadManager(app);
        AtomicInteger max = new AtomicInteger(), done = new AtomicInteger(), resumed = new AtomicInteger(-1);
        // Turning downloading off on the first chunk stops the threads partway. The stored size
        // then equals the reported bytes and lies strictly between 0 and the total.
        assertTrue(manager.download(url, dir, progress(max, done, resumed, () -> manager.setDownload(false))));
        waitUntil(() -> !downloading());
        assertEquals(served.length, max.get());
        int kept = saved.getDownloadSize(url);
        assertEquals(done.get(), kept);
        assertTrue(kept > 0 && kept < served.length);

        // Downloading must be switched back on, or the resumed run would stop at once. `done` is
        // reset, so it counts only the bytes fetched after the resume.
        manager.setDownload(true);
        done.set(0);
        assertTrue(manager.download(url, dir, progress(max, done, resumed, null)));
        assertEquals(kept, resumed.get());
        waitUntil(() -> !downloading());
        // Resumed and new bytes add up to the whole file, e.g. kept + done = 600001.
        assertEquals(served.length, kept + done.get());
        assertEquals(200001, saved.getDownloadSize(0, url));
        assertEquals(200001, saved.getDownloadSize(1, url));
        assertEquals(199999, saved.getDownloadSize(2, url));
        // The assembled bytes are read from the .tmp file that the threads write into.
        assertArrayEquals(served, Files.readAllBytes(temp.toPath()));
    }

    @Test
    public void downloadReportsMissingStorageAndFailedConnection() {
        // A bare activity hosts the dialog and views that `downloadFile` updates.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new Dialog(host);
        dialog.show();
        TextView label = new TextView(host);
        label.setText("下载");
        // With storage unmounted, `downloadFile` only shows its missing-storage toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        new DownloadHelper(host).downloadFile(dialog, server.baseUrl() + "/files/doc-101.pdf",
                new ProgressBar(host), new TextView(host), label, 1);
        waitUntil(() -> "sdcard 不存在".equals(ShadowToast.getTextOfLatestToast()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 1 on localhost is not the stub server, so the connection fails. The label keeps its
        // download text and no finished file appears.
        new DownloadHelper(host).downloadFile(dialog, "http://127.0.0.1:1/files/doc-101.pdf",
                new ProgressBar(host), new TextView(host), label, 1);
        waitUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("下载", label.getText().toString());
        assertFalse(FileUtils.isContains("doc-101.pdf"));
    }

    @Test
    public void downloadFileNamesAndRename() throws Exception {
        // The name is the part after the last slash; a string with no slash comes back whole, null
        // gives null, and the temp name appends ".tmp".
        assertEquals("doc-7.pdf", FileUtils.getFileName("http://host/files/doc-7.pdf"));
        assertEquals("plain", FileUtils.getFileName("plain"));
        assertNull(FileUtils.getFileName(null));
        assertEquals("doc-7.pdf.tmp", FileUtils.getTempFileName("http://host/files/doc-7.pdf"));

        FileUtils.checkRoot();
        File dir = new File(FileUtils.ROOTPATH);
        File whole = new File(dir, "r.pdf");
        Files.write(whole.toPath(), new byte[] {1});
        Files.write(new File(dir, "r.pdf.tmp").toPath(), new byte[] {2, 3});
        // `reName` strips ".tmp" and overwrites an existing file of the final name. Given a name
        // without ".tmp", it returns false and leaves that file in place.
        assertTrue(FileUtils.reName(FileUtils.ROOTPATH, "r.pdf.tmp"));
        assertArrayEquals(new byte[] {2, 3}, Files.readAllBytes(whole.toPath()));
        assertFalse(new File(dir, "r.pdf.tmp").exists());
        assertFalse(FileUtils.reName(FileUtils.ROOTPATH, "r.pdf"));
        assertTrue(whole.exists());

        // True only for an existing regular file in ROOTPATH: the renamed-away temp file, an empty
        // name, null and a folder all give false.
        assertTrue(FileUtils.isContains("r.pdf"));
        assertFalse(FileUtils.isContains("r.pdf.tmp"));
        assertFalse(FileUtils.isContains(""));
        assertFalse(FileUtils.isContains(null));
        new File(dir, "folder").mkdir();
        assertFalse(FileUtils.isContains("folder"));
    }

    @Test
    public void relativeTimesAtTheirBoundaries() {
        // A fixed "now" keeps each boundary exact: under one minute (future times included) gives
        // the just-now text, then whole minutes, hours and days rounded down. From 30 days on, the
        // date is shown as year-month-day.
        long now = new GregorianCalendar(2020, 0, 31, 12, 0).getTimeInMillis();
        long minute = 60000L, hour = 60 * minute, day = 24 * hour;
        assertEquals("刚刚", Utils.getLastUpdatedText(now + 5000, now));
        assertEquals("刚刚", Utils.getLastUpdatedText(now - minute + 1, now));
        assertEquals("1分钟前", Utils.getLastUpdatedText(now - minute, now));
        assertEquals("59分钟前", Utils.getLastUpdatedText(now - hour + 1, now));
        assertEquals("1小时前", Utils.getLastUpdatedText(now - hour, now));
        assertEquals("23小时前", Utils.getLastUpdatedText(now - day + 1, now));
        assertEquals("1天前", Utils.getLastUpdatedText(now - day, now));
        assertEquals("29天前", Utils.getLastUpdatedText(now - 30 * day + 1, now));
        assertEquals("2020-01-01", Utils.getLastUpdatedText(now - 30 * day, now));
    }
}
