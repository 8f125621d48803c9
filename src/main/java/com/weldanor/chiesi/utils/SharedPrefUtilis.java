/*
 * Stores and reads app settings in the default SharedPreferences of the application instance: push
 * identifiers, login id and password, a chosen image's path, file and id, and an auto-login flag.
 * Each save method takes a fresh editor and commits synchronously. Each getter reads again and
 * returns a fixed default when the key is absent.
 */
package com.weldanor.chiesi.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.weldanor.chiesi.MyApplication;

public class SharedPrefUtilis {
	/**
	 * Set when the class loads, so MyApplication.getInstance() must already return the application
	 * before this class is first used. Every save replaces this editor.
	 */
	private static SharedPreferences.Editor edit = getPreferences().edit();

	public static SharedPreferences getPreferences() {
		return PreferenceManager
				.getDefaultSharedPreferences(MyApplication.getInstance());
	}

	private static final String APPID = "_appid";
	private static final String CHANNELID = "channelid";
	private static final String UID = "_uid";

	public static void savePushInfo(String appid, String channelid, String uid) {
		edit = getPreferences().edit();
		edit.putString(APPID, appid);
		edit.putString(CHANNELID, channelid);
		// commit is chained on the last put but writes all three values at once.
		edit.putString(UID, uid).commit();
	}
	public static String getToken(){
		// The uid is not part of the token. If nothing is saved yet, the result is "-1,-1".
		String appid = getPreferences().getString(APPID, "-1");
		String channelid = getPreferences().getString(CHANNELID, "-1");
		return appid + "," + channelid;
	}
	public static void saveLoginInfo(String ID, String password) {
		edit = getPreferences().edit();
		edit.putString("id", ID);
		edit.putString("password", password);
		edit.commit();
	}

	public static String getLoginId() {
		// Returns the literal "default" when no login has been saved.
		return getPreferences().getString("id", "default");
	}

	public static String getLoginPassword() {
		return getPreferences().getString("password", "default");
	}

	public static String getSelectImagePath() {
		return getPreferences().getString("path", "");
	}

	public static String getSelectImagePathFile() {
		return getPreferences().getString("pathfile", "");
	}

	public static String getSelectImageId() {
		return getPreferences().getString("imageid", "");
	}

	/**
	 * The argument order (path, id, file) is not the same as the order of the puts. Callers must
	 * pass the id second.
	 */
	public static void saveSelectImagePath(String path, String id, String PahtFile) {
		edit = getPreferences().edit();
		edit.putString("path", path);
		edit.putString("pathfile", PahtFile);
		edit.putString("imageid", id);
		edit.commit();
	}

	public static void saveAutoLogin(boolean autoLogin) {
		edit = getPreferences().edit();
		edit.putBoolean("autoLogin", autoLogin);
		edit.commit();
	}

	public static boolean getAutoLogin() {
		return getPreferences().getBoolean("autoLogin", false);
	}
}
