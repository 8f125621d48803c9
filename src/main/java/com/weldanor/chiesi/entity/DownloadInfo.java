package com.weldanor.chiesi.entity;

/**
 * The progress of one download thread: how many bytes of its block of path are saved.
 */
public class DownloadInfo {
	private int threadId;
	private String path;
	private int downloadSize;

	public DownloadInfo(int threadId, String path, int downloadSize) {
		this.threadId = threadId;
		this.path = path;
		this.downloadSize = downloadSize;
	}

	public int getThreadId() {
		return threadId;
	}

	public String getPath() {
		return path;
	}

	public int getDownloadSize() {
		return downloadSize;
	}
}
