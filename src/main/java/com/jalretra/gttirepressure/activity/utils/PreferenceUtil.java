/*
 * Wraps the default SharedPreferences with typed get/set pairs for float, boolean, int and String
 * values. Every method resolves the preferences through MyApplication.getMyApplicationContext(),
 * so all callers share one store, and it rejects a null key with IllegalArgumentException before
 * touching that store. Setters write synchronously and return the success flag; getters fall back
 * to the supplied default when the key is absent.
 */
package com.jalretra.gttirepressure.activity.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalretra.gttirepressure.MyApplication;

public class PreferenceUtil
{
	public static boolean setPreferenceFloat(Context context, String key, float value)
	{
		// Checked before the editor is opened, so nothing is written for a null key.
		if (key == null)
		{
			throw new IllegalArgumentException("'key' must not be null.");
		}

	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getMyApplicationContext());
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putFloat(key, value);
	    // commit blocks until the value is written and returns false if the write failed, so the
	    // caller learns at once whether it persisted.
	    return editor.commit();
	}

	public static float getPreferenceFloat(Context context, String key, float defaultValue)
	{
		if (key == null)
		{
			throw new IllegalArgumentException("'key' must not be null.");
		}

	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getMyApplicationContext());
	    // If the key exists but was stored with another type, for example as an int via
	    // setPreference, SharedPreferences throws ClassCastException instead of returning the
	    // default.
	    return prefs.getFloat(key, defaultValue);
	}

	public static boolean setPreferenceBoolean(Context context, String key, boolean value)
	{
		if (key == null)
		{
			throw new IllegalArgumentException("'key' must not be null.");
		}

	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getMyApplicationContext());
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putBoolean(key, value);
	    return editor.commit();
	}

	public static boolean getPreferenceBoolean(Context context, String key, boolean defaultValue)
	{
		if (key == null)
		{
			throw new IllegalArgumentException("'key' must not be null.");
		}

	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getMyApplicationContext());
	    return prefs.getBoolean(key, defaultValue);
	}

	/**
	 * Stores an int and pairs with getPreference; reading the same key through getPreferenceFloat
	 * or getPreferenceBoolean fails with a type mismatch.
	 */
	public static boolean setPreference(Context context, String key, int value)
	{
		if (key == null)
		{
			throw new IllegalArgumentException("'key' must not be null.");
		}

	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getMyApplicationContext());
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putInt(key, value);
	    return editor.commit();
	}

	public static int getPreference(Context context, String key, int defaultValue)
	{
		if (key == null)
		{
			throw new IllegalArgumentException("'key' must not be null.");
		}

	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getMyApplicationContext());
	    return prefs.getInt(key, defaultValue);
	}

	public static boolean setPreferenceString(Context context, String key, String value)
	{
		if (key == null)
		{
			throw new IllegalArgumentException("'key' must not be null.");
		}

	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getMyApplicationContext());
	    SharedPreferences.Editor editor = prefs.edit();
	    // Passing a null value to putString removes the key, so a later getPreferenceString
	    // returns its default.
	    editor.putString(key, value);
	    return editor.commit();
	}

	public static String getPreferenceString(Context context, String key, String defaultValue)
	{
		if (key == null)
		{
			throw new IllegalArgumentException("'key' must not be null.");
		}

	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getMyApplicationContext());
	    // The default is used only when the key is absent, so a stored empty string comes back
	    // empty.
	    return prefs.getString(key, defaultValue);
	}
}
