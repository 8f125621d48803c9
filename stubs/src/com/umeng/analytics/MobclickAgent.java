// Stand-in for the Umeng analytics SDK (not served here in a form with these members; the real one
// would report to an outside service): each call is written to the log under "MobclickAgent".
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static boolean activityDurationTrack = true;

	/** True (the default) times each activity from onResume to onPause; false leaves that to pages. */
	public static void openActivityDurationTrack(boolean open) {
		activityDurationTrack = open;
	}

	public static void onResume(Context context) {
		if (activityDurationTrack)
			Log.i(TAG, "resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		if (activityDurationTrack)
			Log.i(TAG, "pause " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event " + eventId);
	}

	/** The online parameters live on the analytics server; none are fetched here. */
	public static void updateOnlineConfig(Context context) {
		Log.i(TAG, "updateOnlineConfig " + context.getPackageName());
	}
}
