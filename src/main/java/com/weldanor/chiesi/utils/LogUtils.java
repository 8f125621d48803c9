/*
 * Writes debug, error and info messages to the Android log under one fixed tag. When the caller's
 * sub-tag is not empty, it is put in front of the message.
 */
package com.weldanor.chiesi.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

	public static final String TAG = "Tourguide";
	
	private LogUtils(){}

	public static void d(String subTag, String msg) {
		Log.d(TAG, combineMessage(subTag, msg));
	}

	public static void e(String subTag, String msg) {
		Log.e(TAG, combineMessage(subTag, msg));
	}
	
	public static void e(String subTag, String msg, Throwable tr) {
		Log.e(TAG, combineMessage(subTag, msg), tr);
	}

	public static void i(String subTag, String msg) {
		Log.i(TAG, combineMessage(subTag, msg));
	}

	/**
	 * A null or empty subTag returns msg unchanged. For example, subTag "Map" and msg "ready" give
	 * "Map : ready".
	 */
	private static String combineMessage(String subTag, String msg) {
		if (!TextUtils.isEmpty(subTag)) {
			return subTag + " : " + msg;
		}
		return msg;
	}
}
