/*
 * Parses one topic comment, or a JSON array of them, from server JSON into plain fields. parseList
 * calls parse on each element.
 */
package com.miveto.speedtopic.ui.topic.adapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 话题的一条评论；回复别人的评论时 re_nickname 为被回复者的昵称
 */
public class TopicComment {

	public int id;
	public int uid;
	public TopicInfo.Author user = new TopicInfo.Author();
	public String content;
	public long time;
	public String reNickname;

	public static TopicComment parse(JSONObject json) {
		TopicComment comment = new TopicComment();
		comment.id = json.optInt("id");
		comment.uid = json.optInt("uid");
		JSONObject user = json.optJSONObject("user");
		// Without a user object, the author keeps its fresh Author, whose nickname and avatar stay
		// null.
		if (user != null) {
			comment.user.nickname = user.optString("nickname");
			comment.user.avatar = user.optString("avatar");
		}
		comment.content = json.optString("content");
		comment.time = json.optLong("time");
		// optString gives an empty string, not null, when re_nickname is absent.
		comment.reNickname = json.optString("re_nickname");
		return comment;
	}

	public static ArrayList<TopicComment> parseList(JSONArray array) {
		ArrayList<TopicComment> list = new ArrayList<TopicComment>();
		// A null array yields an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(parse(array.optJSONObject(i)));
		}
		return list;
	}
}
