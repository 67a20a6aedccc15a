package com.miveto.speedtopic;

/**
 * Ids of the ad service.
 */
public class AppConfig {

	public static final String AD_APP_ID = "YOUR_AD_APP_ID";

	public static final String AD_APP_SECRET = "YOUR_AD_APP_SECRET";
}
