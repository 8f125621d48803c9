package com.weldanor.chiesi.utils;

import java.io.File;

import android.os.Environment;

/**
 * The download folder. A file is fetched under its temp name (its name plus TEMP_SUFFIX) and takes
 * its own name once complete, so a file shows as downloaded only when it is whole.
 */
public class FileUtils {

	public static final String ROOTPATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/chiesi/download";
	private static final String TEMP_SUFFIX = ".tmp";

	/** Creates the download folder when missing. */
	public static void checkRoot() {
		new File(ROOTPATH).mkdirs();
	}

	/** The part of url after its last '/' (the whole text when there is none). */
	public static String getFileName(String url) {
		return url == null ? null : url.substring(url.lastIndexOf('/') + 1);
	}

	public static String getTempFileName(String url) {
		return getFileName(url) + TEMP_SUFFIX;
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/** Renames tempName in dir to its final name (without the temp suffix). */
	public static boolean reName(String dir, String tempName) {
		if (tempName == null || !tempName.endsWith(TEMP_SUFFIX)) {
			return false;
		}
		File target = new File(dir, tempName.substring(0, tempName.length() - TEMP_SUFFIX.length()));
		target.delete();
		return new File(dir, tempName).renameTo(target);
	}

	/** True when a file of this name is in the download folder. */
	public static boolean isContains(String name) {
		return name != null && name.length() > 0 && new File(ROOTPATH, name).isFile();
	}
}
