/*
 * Models one topic and parses it from server JSON. parseList applies parse to each element of an
 * array. Author is shared with TopicComment and holds the poster's nickname and avatar. pics
 * collects the image paths in array order.
 */
package com.miveto.speedtopic.ui.topic.adapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个话题：作者、时间（秒）、内容、图片（相对图片服务器的路径）、喜欢数和评论数
 */
public class TopicInfo {

	public int id;
	public int uid;
	public Author user = new Author();
	public long time;
	public String content;
	public int loves;
	public int comments;
	/** 当前用户是否已喜欢 */
	public boolean praised;
	public List<String> pics = new ArrayList<String>();

	public static class Author {
		public String nickname;
		public String avatar;
	}

	public static TopicInfo parse(JSONObject json) {
		TopicInfo topic = new TopicInfo();
		topic.id = json.optInt("id");
		topic.uid = json.optInt("uid");
		JSONObject user = json.optJSONObject("user");
		if (user != null) {
			topic.user.nickname = user.optString("nickname");
			topic.user.avatar = user.optString("avatar");
		}
		topic.time = json.optLong("time");
		topic.content = json.optString("content");
		topic.loves = json.optInt("loves");
		topic.comments = json.optInt("comments");
		// optBoolean gives false when praised is absent.
		topic.praised = json.optBoolean("praised");
		JSONArray pics = json.optJSONArray("pics");
		// A missing pics array leaves the list empty, not null.
		for (int i = 0; pics != null && i < pics.length(); i++) {
			topic.pics.add(pics.optString(i));
		}
		return topic;
	}

	public static ArrayList<TopicInfo> parseList(JSONArray array) {
		ArrayList<TopicInfo> list = new ArrayList<TopicInfo>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(parse(array.optJSONObject(i)));
		}
		return list;
	}

	/**
	 * 只有一张图片时显示的大图 url：图片服务器只存一种尺寸，即原图
	 */
	public static String toSingleImageUrl(String url) {
		// The input comes back unchanged, so the result is whatever the caller passed, relative or
		// full.
		return url;
	}
}
