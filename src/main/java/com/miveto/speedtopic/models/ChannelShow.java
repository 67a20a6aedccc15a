/*
 * Parses a post shown in a channel, where the type field decides which media payload is read.
 * Image, audio and vote posts carry their media as a JSON string under media, read into img,
 * soundInfo or voteInfo; TYPE_RELATIVE posts carry a list of related channels instead. Counters,
 * author fields and the nested channel are filled for every type.
 */
package com.miveto.speedtopic.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelShow implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * A post type outside the Channel type codes, marking a post that holds related channels.
	 */
	public static final int TYPE_RELATIVE = 100;

	public int id;
	public int uid;
	public int channelId;
	public int type;
	public String content;
	public String img;
	public int responds;
	public long time;
	public String nickname;
	public String avatar;
	public boolean isResponded;
	public ArrayList<Channel> relativeChannels;
	public int myVote;
	public SoundInfo soundInfo;
	public VoteInfo voteInfo;
	public Channel channel;
	public static final int TYPE_FEEDSAD = 110;
	// 用作广告的
	public ArrayList<Object> feedsAds;

	/**
	 * There is no empty check here: empty or malformed text makes the JSONObject constructor
	 * throw, which is printed and yields null.
	 */
	public static ChannelShow parse(final String jsonString) {
		ChannelShow newShow = null;
		try {
			newShow = parse(new JSONObject(jsonString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newShow;
	}

	public static ChannelShow parse(final JSONObject jsonObject) {
		if (null == jsonObject) {
			return null;
		}
		final ChannelShow newShow = new ChannelShow();
		newShow.id = jsonObject.optInt("id", -1);
		newShow.uid = jsonObject.optInt("uid", -1);
		newShow.channelId = jsonObject.optInt("channel_id", -1);
		// A missing type is treated as TYPE_IMAGE, so img is then looked up in media.
		newShow.type = jsonObject.optInt("type", Channel.TYPE_IMAGE);
		newShow.content = jsonObject.optString("content", "");
		newShow.time = jsonObject.optLong("time", -1);
		switch (newShow.type) {
		case Channel.TYPE_IMAGE:
			// media holds nested JSON as text; if it is missing, optString gives "" and the
			// JSONException path sets img to "" as well.
			final String mediaString = jsonObject.optString("media");
			try {
				newShow.img = new JSONObject(mediaString).optString("img", "");
			} catch (JSONException e) {
				newShow.img = "";
				e.printStackTrace();
			}
			break;
		case Channel.TYPE_AUDIO:
			newShow.soundInfo = SoundInfo.parse(jsonObject.optString("media",
					""));
			break;
		case Channel.TYPE_VOTE:
			newShow.voteInfo = VoteInfo.parse(jsonObject
					.optString("media", ""));
			// my_vote reads as 0 when absent.
			newShow.myVote = jsonObject.optInt("my_vote");
			break;
		// 相关频道
		case ChannelShow.TYPE_RELATIVE:
			final JSONArray channelArray = jsonObject.optJSONArray("relative_channels");
			if (null != channelArray) {
				final int length = channelArray.length();
				newShow.relativeChannels = new ArrayList<Channel>();
				for (int i = 0; i < length; i++) {
					// A non-object element gives a null Channel that is still added, so the list
					// length matches the array; relativeChannels stays null when the key is
					// missing.
					final Channel newChannel = Channel.parse(channelArray.optJSONObject(i));
					newShow.relativeChannels.add(newChannel);
				}
			}
			break;
		// Text posts and any other type leave img, soundInfo, voteInfo and relativeChannels null.
		default:
			break;
		}
		newShow.responds = jsonObject.optInt("responds", 0);
		newShow.nickname = jsonObject.optString("nickname", "");
		newShow.avatar = jsonObject.optString("avatar", "");
		newShow.isResponded = jsonObject.optBoolean("is_responded", false);
		newShow.channel = Channel.parse(jsonObject.optJSONObject("channel"));
		return newShow;
	}
}
