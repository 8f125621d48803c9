// Stand-in for the Baidu push SDK (not served here): the login types of PushManager.startWork.
package com.baidu.android.pushservice;

public class PushConstants {
	/** startWork's key is the app's API key (manifest meta-data "api_key"). */
	public static final int LOGIN_TYPE_API_KEY = 0;
	/** startWork's key is a user's access token. */
	public static final int LOGIN_TYPE_ACCESS_TOKEN = 1;
}
