/*
 * Keeps server-supplied configuration in a private preferences file named online_config and reads
 * it back as strings, floats or ints. One instance is shared process-wide and is built from the
 * application context on first use. startGetConfigs fetches the configs endpoint. On success it
 * writes every top-level key as a string, saves any user_ip in the payload to user preferences,
 * sends the BROADCAST_ONLINE_CONFIG broadcast, and then runs an IP lookup that stores the user's
 * city. Values are always stored as strings, so the numeric getters parse them.
 */
package com.miveto.speedtopic.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.configs.AppConfig;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineConfigUtil {
	
	public static final String CONF_ACCESS_RATE = "access_rate";
	public static final String CONF_ACCESS_RATE_FORCE = "access_rate_force";
	public static final String CONF_SENSITIVE_CITYS = "sensitive_citys";
	public static final String CONF_SPLASH_AD_INTERVAL_LIMIT = "splash_ad_interval_limit";
	public static final String CONF_SPLASH_AD_TIME_LAG_LIMIT = "splash_ad_time_lag_limit";
	
	private String TAG = OnlineConfigUtil.class.getSimpleName();
	
	/**
	 * Read once per instance, whereas getLocation calls AppConfig.apiUrl() again on each lookup.
	 */
	private String apiBase = AppConfig.apiUrl();
	
	public static final String fileName = "online_config";
	
	private SharedPreferences settings;
	/**
	 * One editor is shared by every write, and each write path ends with commit, which writes to
	 * disk synchronously.
	 */
	private Editor editor;
	private static OnlineConfigUtil instance;
	
	private Context mCtx;
	
	private OnlineConfigUtil(Context context) {
		settings = context.getSharedPreferences(fileName,
				Activity.MODE_PRIVATE);
		editor = settings.edit();
		mCtx = context;
		
	}

	/**
	 * Built from the application context rather than an activity, so the instance can outlive any
	 * screen.
	 */
	public static OnlineConfigUtil getInstance() {
		if (instance == null) {
			instance = new OnlineConfigUtil(MfApplication.getContext());
		}
		return instance;
	}
	
	public SharedPreferences getSharedPreferences(){
		return settings;
	}
	
	public Editor getEditor(){
		return editor;
	}
	
	/**
	 * Removes every stored config key, including all those written by setAll.
	 */
	public void clearAllData() {
		editor.clear();
		editor.commit();
	}
	
	
	public String getConfig(String confKey, String defValue) {
		return settings.getString(confKey, defValue);
	}
	
	/**
	 * The default is turned into its string form so stored and missing values take the same parse
	 * path; for example, 1.5f becomes "1.5" and parses back to 1.5. A stored value that is not
	 * float text makes parseFloat throw NumberFormatException.
	 */
	public float getConfig(String confKey, float defValue) {
		String val = settings.getString(confKey, ""+defValue);
		return Float.parseFloat(val);
		
	}
	/**
	 * A default of 0 becomes "0" and parses to 0. The stored text must be an integer string: "0.5"
	 * or "" would make parseInt throw NumberFormatException.
	 */
	public int getConfig(String confKey, int defValue) {
		String val = settings.getString(confKey, ""+defValue);
		return Integer.parseInt(val);
		
	}
	
	/**
	 * optString stores numbers, booleans and nested objects as their text, so "1" is kept for a
	 * JSON 1. Keys already saved but absent from jsonObject keep their old values, and there is
	 * one commit after the loop.
	 */
	public void setAll(JSONObject jsonObject){
		Iterator<String> kyes = jsonObject.keys();
		while(kyes.hasNext()){
			String key = kyes.next();
			editor.putString(key, jsonObject.optString(key));
		}
		editor.commit();
	}
	
	public void startGetConfigs(){
		systemConfigs();
		operationConfigs();
	}
	private void systemConfigs(){
		
		String url = apiBase + "/v1/configs";
		
		// On failure the stored configuration is left as it was and no broadcast is sent.
		ApiRequest.request(ApiRequest.Method.GET, url, null, new ApiRequest.RequestCallBack() {
			
			@Override
			public void onSuccess(JSONObject data) {
				
				setAll(data);
				
				// The same value was also saved in online_config by setAll. An empty or missing
				// user_ip keeps the previously stored IP.
				String userIP = data.optString("user_ip", "");
				if(!userIP.isEmpty()){
					UserSharedPreferencesUtil.getInstance().setIP(userIP);
				}
				
				// Sent after setAll has committed, so receivers that read the config see the new
				// values.
				Intent intent = new Intent("android.intent.action.BROADCAST_ONLINE_CONFIG");
				mCtx.sendBroadcast(intent);
				LogUtil.d(TAG, "sendBroadcast: android.intent.action.BROADCAST_ONLINE_CONFIG");
				
				// Runs after setIP, so the lookup uses the IP just received or, if none came, the
				// one stored earlier.
				getLocation();
			}
			
			@Override
			public void onFailure(ApiRequest.RequestError error) {
				
			}
		});
	}
	private void operationConfigs(){
		
	}
	
	private void getLocation(){
		
		final String ip = UserSharedPreferencesUtil.getInstance().getIP();
		
		// getIP returns "" when no IP was ever stored, so no lookup is made in that case.
		if(ip.isEmpty()){
			return ;
		}
		
		String api = AppConfig.apiUrl() + "/service/getIpInfo.php?ip="+ip;
		ApiRequest.get(api, new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String responseData = response.body().string();
				LogUtil.d(TAG, "responseData: "+responseData);
				try {
					JSONObject ipInfo = new JSONObject(responseData);
					// The fallback is not 0, so a response without a code fails the success check
					// below.
					int code = ipInfo.optInt("code", -12345);
					JSONObject data = ipInfo.optJSONObject("data");
					// The city is saved only for code 0 with a non-empty data object; an empty
					// city leaves the stored one unchanged.
					if(code == 0 && data != null && data.length() > 0){
						String city = data.optString("city", "");
						LogUtil.d(TAG, "city: "+city);
						if(!city.isEmpty()){
							UserSharedPreferencesUtil.getInstance().setIPCity(city);
						}
					}
				} catch (JSONException e) {
					// Unparseable response text is only printed, and the stored city stays as it
					// was.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				
			}
		});
		
	}
}
