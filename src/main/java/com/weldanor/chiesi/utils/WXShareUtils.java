package com.weldanor.chiesi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微信分享: web pages to a WeChat chat (scene 0) or to Moments (scene 1).
 */
public class WXShareUtils {
	/** The app id that WeChat's open platform gives this app. */
	public static final String APP_ID = "wx0000000000000000";
	/** WeChat takes thumbnails of at most 32 KB: 80 x 80 pixels stay under it even unpacked. */
	private static final int THUMB_SIZE = 80;
	private static IWXAPI api;

	/** Creates the WeChat API with the app id, registers the app with WeChat and returns the API. */
	public static IWXAPI registerWX(Context context) {
		api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID);
		api.registerApp(APP_ID);
		return api;
	}

	/** Shares the page with the drawable thumbResId as its thumbnail. */
	public static void shareWebPage(String url, String title, String description, int thumbResId,
			int scene, Context context) {
		send(url, title, description, BitmapFactory.decodeResource(context.getResources(), thumbResId),
				scene, context);
	}

	/** Shares the page with the image at thumbUrl as its thumbnail, loaded off the main thread. */
	public static void shareWebPage(final String url, final String title, final String description,
			final String thumbUrl, final int scene, final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				send(url, title, description, loadBitmap(thumbUrl), scene, context);
			}
		}).start();
	}

	private static void send(String url, String title, String description, Bitmap thumb, int scene,
			Context context) {
		if (api == null)
			registerWX(context);
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(page);
		msg.title = title;
		msg.description = description;
		if (thumb != null) {
			Bitmap scaled = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
			msg.thumbData = out.toByteArray();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/** The image at the URL, or null when there is none or it does not load. */
	private static Bitmap loadBitmap(String imageUrl) {
		if (imageUrl == null || imageUrl.length() == 0)
			return null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			Log.w("WXShareUtils", "thumb not loaded: " + imageUrl, e);
			return null;
		}
	}
}
