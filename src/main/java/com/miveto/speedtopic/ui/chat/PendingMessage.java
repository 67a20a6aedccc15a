/*
 * Carries one old-style chat message. getBody writes type and text, plus each attachment that is
 * set, as a JSON string. The parsing constructor reads back only type and text.
 */
package com.miveto.speedtopic.ui.chat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 要发出（或收到）的一条旧版聊天消息，消息体是 JSON：{"type", "text", "channel_show"?, "goodnight"?}。
 * type 1 文字，6 带频道作品，7 带晚安；type 1000 的消息不提醒
 */
public class PendingMessage {

	private int type;
	/**
	 * Defaults to empty, and optString also gives an empty string for a missing key.
	 */
	private String text = "";
	private int rowId;
	private ChannelShowInfo channelShow;
	private GoodnightInfo goodnight;

	public PendingMessage() {
	}

	/**
	 * Attachments and rowId are not restored. Input that is not a JSON object leaves type 0 and
	 * text empty.
	 */
	public PendingMessage(String raw) {
		try {
			JSONObject json = new JSONObject(raw);
			type = json.optInt("type");
			text = json.optString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public void setChannelShow(ChannelShowInfo channelShow) {
		this.channelShow = channelShow;
	}

	public void setGoodnight(GoodnightInfo goodnight) {
		this.goodnight = goodnight;
	}

	public String getBody() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("text", text);
			// Each attachment is written only when set. With a channel work, the body looks like
			// {"type":6,"text":"hi","channel_show":{"title":…,"media_type":…,"image_path":…}}.
			if (channelShow != null) {
				json.put("channel_show", new JSONObject().put("title", channelShow.title)
						.put("media_type", channelShow.mediaType).put("image_path", channelShow.imagePath));
			}
			if (goodnight != null) {
				json.put("goodnight", new JSONObject().put("title", goodnight.title));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
