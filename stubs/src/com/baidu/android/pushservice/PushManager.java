// Stand-in for the Baidu push SDK (not served here): no push server is reached, so no bind answer
// comes; the real service would send it to the app as a "bccsclient.action.RESPONSE" intent
// (method "method_bind"), which LoginActivity.handleIntent reads. Calls are logged under "PushManager".
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static final String TAG = "PushManager";

	public static void startWork(Context context, int loginType, String key) {
		Log.i(TAG, "startWork type " + loginType + " key " + key);
	}

	public static void activityStarted(Context context) {
		Log.i(TAG, "activityStarted " + context.getClass().getName());
	}

	public static void activityStoped(Context context) {
		Log.i(TAG, "activityStoped " + context.getClass().getName());
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
		Log.i(TAG, "notification builder " + id);
	}
}
