// Stand-in for the WeChat open SDK (not served here): the result the WeChat app hands back. It
// comes in the extras of the intent that reopens the app (names below), read by IWXAPI.handleIntent.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class BaseResp {
	public static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
	public static final String EXTRA_ERRSTR = "_wxapi_baseresp_errstr";
	public static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
		int ERR_UNSUPPORT = -5;
	}

	public int errCode;
	public String errStr;
	public String transaction;

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(EXTRA_ERRCODE);
		errStr = bundle.getString(EXTRA_ERRSTR);
		transaction = bundle.getString(EXTRA_TRANSACTION);
	}
}
