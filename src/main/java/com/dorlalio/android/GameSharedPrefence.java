/*
 * Stores game settings in one private SharedPreferences file and keeps a static in-memory copy for
 * each value type. Every setter updates the copy and commits to the file. Every getter returns the
 * copy when it holds the key; otherwise it reads the file with the given default and caches what
 * it got. Because defaults are cached as well, the first read of a missing key fixes the value
 * later reads return until a setter changes it.
 */
package com.dorlalio.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class GameSharedPrefence {
	private static final String settingFile = "hm_game_settings";
	/**
	 * One map per type, so the same key can hold separate cached values in each. None is
	 * synchronized, and all of them live as long as the process.
	 */
	static HashMap<String, Long> mHashLongValues = new HashMap<String, Long>();
	static HashMap<String, Boolean> mHashBooleanValues = new HashMap<String, Boolean>();
	static HashMap<String, Integer> mHashIntegerValues = new HashMap<String, Integer>();
	static HashMap<String, String> mHashStringValues = new HashMap<String, String>();
	static HashMap<String, Double> mHashDoubleValues = new HashMap<String, Double>();
	
	public static void setLong(Context mContext,String key,Long value){
		SharedPreferences iSharedPreferences;
		iSharedPreferences = mContext.getSharedPreferences(settingFile, Context.MODE_PRIVATE);
		mHashLongValues.put(key, value);
		// commit() writes synchronously, so the caller waits for the disk write before returning.
		iSharedPreferences.edit().putLong(key, value).commit();
	}
	
	public static Long getLong(Context mContext,String key,Long defaultvalue){
		if(mHashLongValues.containsKey(key))
			return mHashLongValues.get(key);
		SharedPreferences iSharedPreferences;
		iSharedPreferences = mContext.getSharedPreferences(settingFile, Context.MODE_PRIVATE);
		// The default is unboxed here, so a null default throws a NullPointerException. On a
		// missing key, getLong(ctx, "best", 5L) caches and returns 5, and a later call with
		// default 7 still returns 5.
		long _GS_Value = iSharedPreferences.getLong(key, defaultvalue);
		mHashLongValues.put(key, _GS_Value);
		return _GS_Value;
	}
	
	public static Long getLong(Context mContext,String key){
		return getLong(mContext, key, 0L);
	}
	
	
	public static void setBoolean(Context mContext,String key,Boolean value){
		SharedPreferences iSharedPreferences;
		iSharedPreferences = mContext.getSharedPreferences(settingFile, Context.MODE_PRIVATE);
		mHashBooleanValues.put(key, value);
		iSharedPreferences.edit().putBoolean(key, value).commit();
	}
	
	public static Boolean getBoolean(Context mContext,String key,Boolean defaultvalue){
		if(mHashBooleanValues.containsKey(key))
			return mHashBooleanValues.get(key);
		SharedPreferences iSharedPreferences;
		iSharedPreferences = mContext.getSharedPreferences(settingFile, Context.MODE_PRIVATE);
		boolean _GS_Value = iSharedPreferences.getBoolean(key, defaultvalue);
		mHashBooleanValues.put(key, _GS_Value);
		return _GS_Value;
	}
	
	public static Boolean getBoolean(Context mContext,String key){
		return getBoolean(mContext, key, false);
	}
	
	public static void setInteger(Context mContext,String key,Integer value){
		SharedPreferences iSharedPreferences;
		iSharedPreferences = mContext.getSharedPreferences(settingFile, Context.MODE_PRIVATE);
		mHashIntegerValues.put(key, value);
		iSharedPreferences.edit().putInt(key, value).commit();
	}
	
	public static Integer getInteger(Context mContext,String key,Integer defaultvalue){
		if(mHashIntegerValues.containsKey(key))
			return mHashIntegerValues.get(key);
		SharedPreferences iSharedPreferences;
		iSharedPreferences = mContext.getSharedPreferences(settingFile, Context.MODE_PRIVATE);
		int _GS_Value = iSharedPreferences.getInt(key, defaultvalue);
		mHashIntegerValues.put(key, _GS_Value);
		return _GS_Value;
	}
	
	public static Integer getInteger(Context mContext,String key) {
		return getInteger(mContext, key, 0);
	}
	
	public static void setString(Context mContext,String key,String value){
		SharedPreferences iSharedPreferences;
		iSharedPreferences = mContext.getSharedPreferences(settingFile, Context.MODE_PRIVATE);
		mHashStringValues.put(key, value);
		iSharedPreferences.edit().putString(key, value).commit();
	}
	
	public static String getString(Context mContext,String key,String defaultvalue){
		// containsKey is used rather than a null check, so a key cached with null, as after
		// setString with null, returns null without reading the file.
		if(mHashStringValues.containsKey(key))
		{
			return mHashStringValues.get(key);
		}
		SharedPreferences iSharedPreferences;
		iSharedPreferences = mContext.getSharedPreferences(settingFile, Context.MODE_PRIVATE);
		String _GS_Value = iSharedPreferences.getString(key, defaultvalue);
		mHashStringValues.put(key, _GS_Value);
		return _GS_Value;
	}
	
	public static String getString(Context mContext,String key) {
		return getString(mContext, key, "");
	}
	
	public static void setDouble(Context mContext,String key,Double value){
		SharedPreferences iSharedPreferences;
		iSharedPreferences = mContext.getSharedPreferences(settingFile, Context.MODE_PRIVATE);
		mHashDoubleValues.put(key, value);
		// Doubles are stored as floats. After a restart, 0.1 reads back from the file as
		// 0.10000000149011612, while within the same process the cache still returns 0.1.
		iSharedPreferences.edit().putFloat(key, value.floatValue()).commit();
	}
	
	public static Double getDouble(Context mContext,String key,Double defaultvalue){
		if(mHashDoubleValues.containsKey(key))
		{
			return mHashDoubleValues.get(key);
		}
		SharedPreferences iSharedPreferences;
		iSharedPreferences = mContext.getSharedPreferences(settingFile, Context.MODE_PRIVATE);
		double _GS_Value = iSharedPreferences.getFloat(key, defaultvalue.floatValue());
		mHashDoubleValues.put(key, _GS_Value);
		return _GS_Value;
	}
	
	public static Double getDouble(Context mContext,String key) {
		return getDouble(mContext, key, 0.0);
	}
	
	public static boolean cotainsKey(Context mContext,String key){
		SharedPreferences iSharedPreferences;
		iSharedPreferences = mContext.getSharedPreferences(settingFile, Context.MODE_PRIVATE);
		// Checks only the file, so a key that was never set but was read with a default still
		// counts as absent.
		return iSharedPreferences.contains(key);
	}
}
