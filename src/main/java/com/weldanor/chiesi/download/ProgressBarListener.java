/*
 * Callbacks through which a download reports its total size and its progress; DownloadHelper reads
 * flag 1 as absolute and flag 0 as an increment.
 */
package com.weldanor.chiesi.download;

public interface ProgressBarListener {
    public void getMax(int max);

    public void getDownload(int doneSize, int flag);
}
