/*
 * Holds state for the whole process. onCreate stores the instance for getInstance and sets up
 * image loading. The Volley queue is created lazily on first request. The current user lives in
 * memory, while readUser restores one from preferences. getInstance returns null until onCreate
 * has run.
 */
package com.weldanor.chiesi;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.weldanor.chiesi.entity.User;
import com.weldanor.chiesi.utils.CheckImageLoaderConfiguration;
import com.weldanor.chiesi.utils.NetworkUtils;

import org.apache.commons.codec.binary.Base64;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 全局 Application：请求队列、当前用户、已打开的界面
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private RequestQueue mVolleyQueue;
	/** 当前登录用户 */
	private User user;
	/** 已打开的界面 */
	private final List<Activity> activities = new ArrayList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
	}

	/**
	 * synchronized so that two threads calling at once get one queue rather than two.
	 */
	public synchronized RequestQueue getVolleyQueue() {
		if (mVolleyQueue == null) {
			mVolleyQueue = Volley.newRequestQueue(this);
		}
		return mVolleyQueue;
	}

	public User getCurrentUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/** 当前用户的 hasCode，无用户时为 0 */
	public int getUserHasCode() {
		return user == null ? 0 : user.getHasCode();
	}

	/**
	 * 读取 LoginActivity/RegisterActivty 的 saveUser 存下的用户（prefs "base64"，Base64 编码的序列化对象），没有时返回 null
	 */
	public User readUser() {
		SharedPreferences preferences = getSharedPreferences("base64", MODE_PRIVATE);
		String userBase64 = preferences.getString("user", null);
		// A missing or empty value returns null without reaching the decoder.
		if (userBase64 == null || userBase64.length() == 0) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decodeBase64(userBase64.getBytes())));
			try {
				return (User) ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean isNetworkUable() {
		return NetworkUtils.isNetworkAvailable(this);
	}

	public String getVersionName() throws Exception {
		return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	}

	/** 记下打开的界面 */
	public void addActivity(Activity activity) {
		activities.add(activity);
	}
}
