/*
 * Builds a WeChat send request for a web page link with a title and hands it to the given IWXAPI;
 * the two public methods differ only in the target scene passed on.
 */
package com.selmero.utils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * Shares a web page through WeChat, to a friend or to the moments.
 */
public class ShareUtils {

	public static void shareUrl2Friend(IWXAPI api, String url, String title) {
		shareUrl(api, url, title, SendMessageToWX.Req.WXSceneSession);
	}

	public static void shareUrl2Circle(IWXAPI api, String url, String title) {
		shareUrl(api, url, title, SendMessageToWX.Req.WXSceneTimeline);
	}

	private static void shareUrl(IWXAPI api, String url, String title, int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds tags the request, so requests sent in different
		// milliseconds carry different transactions.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}
}
