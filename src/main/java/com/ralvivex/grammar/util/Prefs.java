/*
 * Thin static wrappers that fetch the default shared preferences from the given context on every
 * call and read or write one int under a key.
 */
package com.ralvivex.grammar.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes ints in the default shared preferences, the store the prompts keep their
 * countdowns in.
 */
public class Prefs {

    public static int getInt(Context context, String key, int defValue) {
        // defValue comes back whenever the key has never been written.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    /**
     * Written with apply(), so the call returns before the value reaches the disk.
     */
    public static void putInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
