/*
 * Stores a gender int and a birthday long in a private preferences file named TouristInfoKeeper,
 * through one instance built lazily from the application context. Each setter commits at once.
 */
package com.miveto.speedtopic.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.miveto.speedtopic.MfApplication;

public class TouristInfoKeeper {
	
	public static final String KEY_GENDER = "gender";
	public static final String KEY_BIRTHDAY = "birthday";
	
	private static final String fileName = "TouristInfoKeeper";
	
	private SharedPreferences settings;
	private Editor editor;
	private static TouristInfoKeeper instance;
	
	private TouristInfoKeeper(Context context) {
		settings = context.getSharedPreferences(fileName,
				Activity.MODE_PRIVATE);
		editor = settings.edit();
	}

	public static TouristInfoKeeper getInstance() {
		if (instance == null) {
			instance = new TouristInfoKeeper(MfApplication.getContext());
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
	 * Removes both the gender and the birthday entries.
	 */
	public void clearAllData() {
		editor.clear();
		editor.commit();
	}
	
	// 性别
	public int getGender(){
		// Returns 0 when no gender was ever set.
		return settings.getInt(KEY_GENDER, 0);
	}
	public void setGender(int gender){
		editor.putInt(KEY_GENDER, gender);
		editor.commit();
	}
	// 生日
	public long getBirthday(){
		// Returns -1 when no birthday was ever set.
		return settings.getLong(KEY_BIRTHDAY, -1);
	}
	public void setBirthday(long birthday){
		editor.putLong(KEY_BIRTHDAY, birthday);
		editor.commit();
	}
	
}
