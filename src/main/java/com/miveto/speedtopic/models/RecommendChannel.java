/*
 * Plain holder for a recommended channel with its category, recommending user, time and reason,
 * plus an isTitle flag that starts false.
 */
package com.miveto.speedtopic.models;

public class RecommendChannel {
	
	public boolean isTitle = false;
	public long recommendTime;
	public SimpleUser user;
	public RecommendCate recommendCate;
	public Channel channel;
	public String reason;

}
