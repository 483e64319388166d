/*
 * Thin wrapper over a private SharedPreferences file whose writes use commit, so each put is
 * synchronous and returns whether it was stored.
 */
package com.cyvivik.zbox.config2;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsWrapper {
	private SharedPreferences prefs;

	public PrefsWrapper(Context ctx, String name) {
		this.prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defVal) {
		return this.prefs.getBoolean(key, defVal);
	}

	public boolean putBoolean(String key, boolean value) {
		return prefs.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defVal) {
		return this.prefs.getInt(key, defVal);
	}

	public boolean putInt(String key, int value) {
		return prefs.edit().putInt(key, value).commit();
	}

	public String getString(String key, String defVal) {
		return this.prefs.getString(key, defVal);
	}

	public boolean putString(String key, String value) {
		// A null value is refused with false, so passing null cannot remove a stored string.
		if (value == null) {
			return false;
		}
		else {
			return prefs.edit().putString(key, value).commit();
		}
	}
}
