/*
 * Keeps user profile, session and location values in a private preferences file named
 * SharedPreferences, through one lazily created instance. Every setter writes and commits at once.
 * The setters for token, nickname, introduction, avatar, pusher ID, area code, mobile, latitude,
 * longitude and location name then call the matching method on every registered listener. User ID,
 * admin, mute, email, IP and IP city change without any notification. isSensitiveCity matches the
 * stored IP city against the sensitive_citys entry from OnlineConfigUtil. The nested UsageState
 * keeps prefixed flags and counters in the same file.
 */
package com.miveto.speedtopic.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.miveto.speedtopic.MfApplication;

import java.util.ArrayList;
import java.util.List;

public class UserSharedPreferencesUtil {
	
	
	private static final String KEY_USER_ID = "userID";
	private static final String KEY_ACCESS_TOKEN = "v1AccessToken";
	private static final String KEY_NICKNAME = "nickname";
	private static final String KEY_INTRODUCTION = "introduction";
	private static final String KEY_AVATAR_URL = "avatarURLString";
	private static final String KEY_PUSHER_ID = "pusherID";
	private static final String KEY_IS_ADMIN = "isAdmin";
	private static final String KEY_IS_MUTE = "isMute";
	private static final String KEY_AREA_CODE = "areaCode";
	private static final String KEY_MOBILE = "mobile";
	private static final String KEY_EMAIL= "email";
	private static final String KEY_LATITUDE = "latitudeShift";
	private static final String KEY_LONGITUDE = "longitudeShift";
	private static final String KEY_LOCATION_NAME = "userLocationName";
	private static final String KEY_USER_IP = "userIP";
	private static final String KEY_USER_IP_CITY = "userIPCity";
	
	
	private static final String fileName = "SharedPreferences";
	
	private SharedPreferences settings;
	private Editor editor;
	private static UserSharedPreferencesUtil instance;
	
	/**
	 * Called in registration order. Adding the same listener twice makes it fire twice, and each
	 * listener stays referenced until removeListener is called.
	 */
	private List<PrefValueChangedListener> mListeners = new ArrayList<UserSharedPreferencesUtil.PrefValueChangedListener>();
	
	private UserSharedPreferencesUtil(Context context) {
		settings = context.getSharedPreferences(fileName,
				Activity.MODE_PRIVATE);
		editor = settings.edit();
	}

	public static UserSharedPreferencesUtil getInstance() {
		if (instance == null) {
			instance = new UserSharedPreferencesUtil(MfApplication.getContext());
		}
		return instance;
	}
	
	public SharedPreferences getSharedPreferences(){
		return settings;
	}
	
	public Editor getEditor(){
		return editor;
	}
	
	public void addListener(PrefValueChangedListener listener){
		mListeners.add(listener);
	}
	/**
	 * Removes only the first occurrence of a listener that was added more than once.
	 */
	public void removeListener(PrefValueChangedListener listener){
		if(mListeners.contains(listener)){
			mListeners.remove(listener);
		}
	}
	
	/**
	 * Also wipes the UsageState entries, since they live in the same file, so the rated flag and
	 * the rate-prompt timing reset too.
	 */
	public void clearAllData() {
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Only checks that both values are present, so empty strings still count as logged in; after
	 * clearAllData this returns false.
	 */
	public boolean isLogined(){
		String token = getAccessToken();
		String userId = getUserID();
		if (token != null && userId != null) {
			return true;
		}else {
			return false;
		}
	}
	
	public String getUserID(){
		return settings.getString(KEY_USER_ID, null);
	}
	public void setUserID(String userID){
		editor.putString(KEY_USER_ID, userID);
		editor.commit();
	}
	public String getAccessToken(){
		return settings.getString(KEY_ACCESS_TOKEN, null);
	}
	/**
	 * Listeners run after the commit, so a listener that reads preferences sees the new value.
	 */
	public void setAccessToken(String accessToken){
		editor.putString(KEY_ACCESS_TOKEN, accessToken);
		editor.commit();
		
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onSetAccessToken(accessToken);
		}
	}
	public String getNickname(){
		return settings.getString(KEY_NICKNAME, null);
	}
	public void setNickname(String nickname){
		editor.putString(KEY_NICKNAME, nickname);
		editor.commit();
		
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onSetNickname(nickname);
		}
	}
	public String getIntroduction(){
		return settings.getString(KEY_INTRODUCTION, null);
	}
	public void setIntroduction(String introduction){
		editor.putString(KEY_INTRODUCTION, introduction);
		editor.commit();
		
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onSetIntroduction(introduction);
		}
	}
	public String getAvatarUrl(){
		return settings.getString(KEY_AVATAR_URL, null);
	}
	public void setAvatarUrl(String avatarUrl){
		editor.putString(KEY_AVATAR_URL, avatarUrl);
		editor.commit();
		
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onSetAvatarUrl(avatarUrl);
		}
	}
	public String getPusherID(){
		return settings.getString(KEY_PUSHER_ID, null);
	}
	public void setPusherID(String pusherID){
		editor.putString(KEY_PUSHER_ID, pusherID);
		editor.commit();
		
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onSetPusherID(pusherID);
		}
	}
	public boolean getIsAdmin(){
		return settings.getBoolean(KEY_IS_ADMIN, false);
	}
	public void setIsAdmin(boolean isAdmin){
		editor.putBoolean(KEY_IS_ADMIN, isAdmin);
		editor.commit();
	}
	public boolean isMute(){
		return settings.getBoolean(KEY_IS_MUTE, false);
	}
	public void setMute(boolean isMute){
		editor.putBoolean(KEY_IS_MUTE, isMute);
		editor.commit();
	}
	public String getAreaCode(){
		return settings.getString(KEY_AREA_CODE, null);
	}
	public void setAreaCode(String areaCode){
		editor.putString(KEY_AREA_CODE, areaCode);
		editor.commit();
		
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onSetAreaCode(areaCode);
		}
	}
	public String getMobile(){
		return settings.getString(KEY_MOBILE, null);
	}
	public void setMobile(String mobile){
		editor.putString(KEY_MOBILE, mobile);
		editor.commit();
		
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onSetMobile(mobile);
		}
	}
	public String getEmail(){
		return settings.getString(KEY_EMAIL, null);
	}
	public void setEmail(String email){
		editor.putString(KEY_EMAIL, email);
		editor.commit();
	}
	
	/**
	 * The value is stored as a float, so only about seven significant digits survive a round trip.
	 * The default is 0.
	 */
	public double getLatitude(){
		return settings.getFloat(KEY_LATITUDE, 0);
	}
	public void setLatitude(double val){
		
		editor.putFloat(KEY_LATITUDE, (float)val);
		editor.commit();
		// Listeners receive the original double, which can differ in its last digits from what
		// getLatitude later returns.
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onSetLatitude(val);
		}
		
	}
	public double getLongitude(){
		return settings.getFloat(KEY_LONGITUDE, 0);
	}
	public void setLongitude(double val){
		
		editor.putFloat(KEY_LONGITUDE, (float)val);
		editor.commit();
		
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onSetLongitude(val);
		}
	}
	public String getLocationName(){
		return settings.getString(KEY_LOCATION_NAME, null);
	}
	public void setLocationName(String locationName){
		editor.putString(KEY_LOCATION_NAME, locationName);
		editor.commit();
		
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onSetLocationName(locationName);
		}
	}
	
	public String getIP(){
		// The empty default is what getLocation in OnlineConfigUtil checks to skip its lookup.
		return settings.getString(KEY_USER_IP, "");
	}
	public void setIP(String ip){
		editor.putString(KEY_USER_IP, ip);
		editor.commit();
	}
	public String getIPCity(){
		return settings.getString(KEY_USER_IP_CITY, "");
	}
	public void setIPCity(String cityName){
		editor.putString(KEY_USER_IP_CITY, cityName);
		editor.commit();
	}
	/**
	 * Matching uses substrings, and the entries are not trimmed. With the config "Alpha,Beta", the
	 * city "Alpha District" is sensitive and "Gamma" is not, while " Beta", with its leading
	 * space, matches only text that contains that space. An empty middle entry, as in
	 * "Alpha,,Beta", matches any city.
	 */
	public boolean isSensitiveCity(){
		String configStr = OnlineConfigUtil.getInstance().getConfig(OnlineConfigUtil.CONF_SENSITIVE_CITYS, "");
		String cityName = getIPCity();
		// without a city list or a known city, treat the location as sensitive
		if(configStr.isEmpty() || cityName.isEmpty()){
			return true;
		}
		String[] citys = configStr.split(",");
		// split drops trailing empty strings, so a config of only commas, such as ",", gives an
		// empty array and falls through to true.
		if(citys != null && citys.length >= 1){
			for(int i=0;i<citys.length;i++){
				if(cityName.contains(citys[i])){
					return true;
				}
			}
			return false;
		}
		
		return true;
	}
	
	/**
	 * Each key is prefixed, so setInt("rateus_time", v) is stored under "usagestate_rateus_time".
	 * Access goes through getInstance, so these entries share the outer file and editor.
	 */
	public static class UsageState{
		static String keyPre = "usagestate_";
		
		public static void setRateUsState(boolean status){
			getInstance().editor.putBoolean(keyPre+"rate_us", status);
			getInstance().editor.commit();
		}
		public static boolean getRateUsState(){
			return getInstance().settings.getBoolean(keyPre+"rate_us", false);
		}
		
		public static void setDeterminateRecordAudio(boolean status){
			getInstance().editor.putBoolean(keyPre+"determinate_record_audio", status);
			getInstance().editor.commit();
		}
		public static boolean getDeterminateRecordAudio(){
			return getInstance().settings.getBoolean(keyPre+"determinate_record_audio", false);
		}
		
		public static void setString(String key,String value){
			getInstance().editor.putString(keyPre+key, value);
			getInstance().editor.commit();
		}
		public static String getString(String key){
			// Missing strings read as "", and missing ints read as 0 through getInt(key).
			return UsageState.getString(key, "");
		}
		public static String getString(String key, String def){
			return getInstance().settings.getString(keyPre+key, def);
		}
		public static void setInt(String key,int value){
			getInstance().editor.putInt(keyPre+key, value);
			getInstance().editor.commit();
		}
		public static int getInt(String key){
			return UsageState.getInt(key, 0);
		}
		public static int getInt(String key, int def){
			return getInstance().settings.getInt(keyPre+key, def);
		}
	}
	
	
	/**
	 * Each method is called synchronously, on the thread that called the setter, with the value
	 * just committed.
	 */
	public static interface PrefValueChangedListener {
		public void onSetAccessToken(String value);
		public void onSetNickname(String value);
		public void onSetIntroduction(String value);
		public void onSetAvatarUrl(String value);
		public void onSetPusherID(String value);
		public void onSetAreaCode(String value);
		public void onSetMobile(String value);
		public void onSetLatitude(double value);
		public void onSetLongitude(double value);
		public void onSetLocationName(String value);
	}
	
}
