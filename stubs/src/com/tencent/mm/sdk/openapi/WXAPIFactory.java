// Stand-in for the WeChat open SDK (not served here). WeChat is a host app that is not on this
// device, so a sent request is only logged (under "WXAPI") and kept as the last one; nothing answers it.
// A result comes back only as intent extras (BaseResp.EXTRA_*), as WeChat would send them.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WXAPIFactory {
	private static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				Log.i("WXAPI", "registerApp " + id);
				return true;
			}

			public boolean sendReq(BaseReq req) {
				if (req == null)
					return false;
				lastReq = req;
				Log.i("WXAPI", appId + " sendReq " + req);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(BaseResp.EXTRA_ERRCODE))
					return false;
				BaseResp resp = new BaseResp();
				resp.fromBundle(intent.getExtras());
				handler.onResp(resp);
				return true;
			}
		};
	}

	/** The last request sent through any IWXAPI made here, or null. */
	public static BaseReq getLastReq() {
		return lastReq;
	}
}
