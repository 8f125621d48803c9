// Stand-in for the WeChat open SDK (not served here): the result the WeChat app hands back. It
// comes in the extras of the intent that reopens the app (names below), read by IWXAPI.handleIntent.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class BaseResp {
	public static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(EXTRA_ERRCODE);
	}
}
