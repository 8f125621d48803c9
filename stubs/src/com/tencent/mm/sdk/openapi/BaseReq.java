// Stand-in for the WeChat open SDK (not served here): a request sent to the WeChat app.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	/** Names the request; WeChat hands it back in the response. */
	public String transaction;
}
