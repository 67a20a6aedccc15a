/*
 * Sends a webpage card to WeChat through its SDK. It registers the app on every call and stops
 * with a toast when WeChat is not installed.
 */
package com.miveto.speedtopic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 分享网页到微信：platform 1 朋友圈，0 好友
 */
public class ShareUtil {

	public static void share(Context context, String url, String title, String desc, Bitmap thumb, int platform) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "还没有安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage message = new WXMediaMessage(webpage);
		message.title = title;
		message.description = desc;
		// Without a thumb, the card is sent with no image.
		if (thumb != null) {
			message.setThumbImage(thumb);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The time-based transaction sets this request apart from earlier ones.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		// Only 1 picks the timeline; 0 and every other value send the card to a chat.
		req.scene = platform == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
