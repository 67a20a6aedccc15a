/*
 * Holds one topic category. parseList turns a JSON array into categories and keeps each raw object
 * next to its id and name.
 */
package com.miveto.speedtopic.ui.topic.adapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 话题类别
 */
public class TopicCate {

	public int id;
	public String name;
	/** 服务器给的类别（与 TP 的话题 realms.Topic 同样的字段） */
	public JSONObject json;

	public static ArrayList<TopicCate> parseList(JSONArray array) {
		ArrayList<TopicCate> list = new ArrayList<TopicCate>();
		// A null array gives an empty list instead of failing.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			TopicCate cate = new TopicCate();
			cate.id = json.optInt("id");
			cate.name = json.optString("name");
			cate.json = json;
			list.add(cate);
		}
		return list;
	}
}
