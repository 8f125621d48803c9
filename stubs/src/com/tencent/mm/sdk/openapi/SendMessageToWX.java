// Stand-in for the WeChat open SDK (not served here): the request that shares a message to a chat
// (WXSceneSession) or to Moments (WXSceneTimeline).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		public String toString() {
			return "SendMessageToWX.Req " + transaction + " scene " + scene
					+ (message == null ? "" : " " + message.title + " " + message.mediaObject);
		}
	}
}
