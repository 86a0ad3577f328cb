/*
 * Static wrappers over one private SharedPreferences file named by PREFS, for saving and reading
 * strings, booleans, floats, ints and longs by key. Each call opens the preferences again from the
 * given context, and each save writes a single key. Readers of different types must use the same
 * key type that was saved, because SharedPreferences throws ClassCastException on a type mismatch.
 */
package com.raltetix.organizedtimetracker.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    private static String PREFS = "APP_PREFS";

    //Saving
    //--------------------------------------------------------
    public static void saveToPrefs(Context activity, String key, String value){
        SharedPreferences settings = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit writes to disk on the calling thread before returning, so the value is stored
        // once this method returns; its success result is not checked.
        editor.commit();
        editor.apply();
    }

    public static void saveToPrefs(Context activity,String key, boolean value){
        SharedPreferences settings = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
        editor.apply();
    }

    public static void saveToPrefs(Context activity, String key,float value){
        SharedPreferences settings = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, value);
        editor.commit();
        editor.apply();
    }

    public static void saveToPrefs(Context activity, String key,int value){
        SharedPreferences settings = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
        editor.apply();
    }

    public static void saveToPrefs(Context activity, String key,long value){
        SharedPreferences settings = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
        editor.apply();
    }

    //Getting
    //--------------------------------------------------------
    public static int getInt(final Context activity,String key){
        SharedPreferences settings = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing key yields -100, so callers treat -100 as "not stored"; a value of -100 that
        // was actually saved cannot be told apart from a missing one.
        return settings.getInt(key,-100);
    }

    public static float getFloat(final Context activity,String key){
        SharedPreferences settings = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Same -100 sentinel as getInt, here returned as a float.
        return settings.getFloat(key,-100);
    }

    public static long getLong(final Context activity,String key){
        SharedPreferences settings = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Same -100 sentinel, returned as a long.
        return settings.getLong(key,-100);
    }

    /**
     * Unlike the numeric getters, the caller chooses what a missing key returns.
     */
    public static boolean getBoolean(final Context activity,String key,boolean defaultV){
        SharedPreferences settings = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultV);
    }

    public static String getString(final Context activity,String key){
        SharedPreferences settings = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing key returns an empty string, so an empty value that was saved looks the same
        // as one never stored.
        return settings.getString(key,"");
    }

    /**
     * Use this overload when an empty string is a meaningful stored value and a different fallback
     * is needed.
     */
    public static String getString(final Context activity,String key,String defaultReturn){
        SharedPreferences settings = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return settings.getString(key, defaultReturn);
    }
}
