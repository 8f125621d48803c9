// Stand-in for the WeChat open SDK (not served here): a web page to share.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	public String toString() {
		return webpageUrl;
	}
}
