/*
 * An Android service that asks a server whether a newer app version exists and announces it with a
 * broadcast. A client binds, gets the instance through LoginBinder, and calls CheckVersion. That
 * method goes on only when the installed version code is 1 and then calls BaseCheckVersion.
 * BaseCheckVersion posts the version name and a client type through HttpUtil. When the request
 * succeeds and the JSON reply has state 1, it broadcasts ACTION with the download url as an extra.
 * The lifecycle callbacks only print to standard output.
 */
package com.weldanor.chiesi.utils;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.weldanor.chiesi.MyApplication;
import com.weldanor.chiesi.net.HttpUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class MyService extends Service {
	public static final String ACTION = "com.weldanor.utils.Myservice.action";
	private static final String TAG = "MyService";

	private IBinder binder = new LoginBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class LoginBinder extends Binder {
		public MyService getService() {
			return MyService.this;
		}
	}

	public void onCreate() {
		super.onCreate();

		System.out.println("onCreate");
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		System.out.println("onStart");
	}

	/**
	 * START_STICKY asks the system to recreate the service after it has been killed for memory.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("onStartCommand");

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		System.out.println("onDestroy");
		super.onDestroy();
	}

	public void CheckVersion() {
		try {
			 PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Any other version code skips the check entirely. Lookup failures are only printed.
			if (info.versionCode==1) {
                Toast.makeText(this,"开始检查更新",Toast.LENGTH_SHORT).show();
				BaseCheckVersion();

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	public void BaseCheckVersion() {

		RequestParams params = new RequestParams();

		// Kept as the posted value when reading the version name throws.
		String version = "1.0.0";
		try {
			version = MyApplication.getInstance().getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
        System.out.println("Version====1" + version);
		params.put("version", version);
		params.put("clientType", "2");
		HttpUtil.httpRequest(this, HttpUtil.POST, ApiHelper.checkNewVersion(),
				params, new HttpUtil.ResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onProgress(int progress, int countLength) {
					}

					@Override
					public void onFinish(boolean success, int statusCode,
							String result, String cache) {
						System.out.println("data " + result);
						// Failed requests are ignored. getString and getInt throw if "url" or
						// "state" is missing, and that exception is caught below, so no broadcast
						// is sent.
						if (success) {
							try {
								JSONObject json = new JSONObject(result);
								String url = json.getString("url");
								int state = json.getInt("state");
								if (state == 1) {
									Toast.makeText(MyService.this,"存在新版本",Toast.LENGTH_SHORT).show();
									Intent in = new Intent();
									in.putExtra("url", url);
									in.setAction(ACTION);
									// A receiver registered for ACTION reads the download address
									// from the "url" extra.
									sendBroadcast(in);
								}

							} catch (Exception ex) {
								ex.printStackTrace();
							}

						}

					}

				});
	}
}
