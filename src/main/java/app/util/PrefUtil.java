package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.Pair;

import com.telrevex.cloud.App;
import com.telrevex.cloud.PreferenceFiles;
import com.telrevex.cloud.PreferenceKeys;

/**
 * 类描述: 读写SharedPreferences工具类，所有读写key操作都相当于访问file。<br>
 */
public final class PrefUtil {
    // int
	public static int getInt(@PreferenceFiles String file, @PreferenceKeys String key) {
		return getInt(file, key, 0);
	}
	public static int getInt(@PreferenceFiles String file, @PreferenceKeys String key, int defValue) {
		return getPrefs(file).getInt(key, defValue);
	}
	public static void putInt(@PreferenceFiles String file, @PreferenceKeys String key, int value) {
		// apply() updates memory at once and writes to disk in the background. The batch, remove
		// and clear methods use commit(), which writes synchronously on the calling thread.
		edit(file).putInt(key, value).apply();
	}
	// long
	public static long getLong(String file, String key) {
		return getLong(file, key, 0L);
	}
	public static long getLong(String file, String key, long defValue) {
		// Longs are stored as strings by putLong, and a missing key reads "", which fails to parse
		// and yields defValue. A value written through SharedPreferences.putLong cannot be read
		// here, because getString throws ClassCastException for a non-string value.
		String value = getPrefs(file).getString(key, "");
		try {
			return Long.parseLong(value);
		} catch(NumberFormatException ignored) {
			return defValue;
		}
	}
	public static void putLong(String file, String key, long value) {
		putString(file, key, String.valueOf(value));
	}
	// String
	public static String getString(@PreferenceFiles String file, @PreferenceKeys String key) {
		return getString(file, key, "");
	}
	public static String getString(@PreferenceFiles String file, @PreferenceKeys String key, String defValue) {
		return getPrefs(file).getString(key, defValue);
	}
	public static void putString(@PreferenceFiles String file, @PreferenceKeys String key, String value) {
		edit(file).putString(key, value).apply();
	}
	// boolean
	public static boolean getBoolean(@PreferenceFiles String file, @PreferenceKeys String key) {
		return getBoolean(file, key, false);
	}
	public static boolean getBoolean(@PreferenceFiles String file, @PreferenceKeys String key, boolean defValue) {
		return getPrefs(file).getBoolean(key, defValue);
	}
	public static void putBoolean(@PreferenceFiles String file, @PreferenceKeys String key, boolean value) {
		edit(file).putBoolean(key, value).apply();
	}

	// put all
	@SuppressWarnings("unchecked")
	public static void putIntAll(@PreferenceFiles String file, Pair<String, Integer>... keyValues) {
		// A null varargs array does nothing, while a null Integer value throws on unboxing.
		if(keyValues != null) {
			final SharedPreferences.Editor editor = edit(file);
			for(Pair<String, Integer> kv : keyValues) {
				editor.putInt(kv.first, kv.second);
			}
			editor.commit();
		}
	}
	@SuppressWarnings("unchecked")
	public static void putBooleanAll(@PreferenceFiles String file, Pair<String, Boolean>... keyValues) {
		if(keyValues != null) {
			final SharedPreferences.Editor editor = edit(file);
			for(Pair<String, Boolean> kv : keyValues) {
				editor.putBoolean(kv.first, kv.second);
			}
			editor.commit();
		}
	}
	@SuppressWarnings("unchecked")
	public static void putStringAll(@PreferenceFiles String file, Pair<String, String>... keyValues) {
		if(keyValues != null) {
			final SharedPreferences.Editor editor = edit(file);
			for(Pair<String, String> kv : keyValues) {
				editor.putString(kv.first, kv.second);
			}
			editor.commit();
		}
	}

	public static void remove(@PreferenceFiles String file, @PreferenceKeys String key) {
		final SharedPreferences.Editor editor = edit(file);
		editor.remove(key);
		editor.commit();
	}
	public static void clear(@PreferenceFiles String file) {
		final SharedPreferences.Editor editor = edit(file);
		editor.clear();
		editor.commit();
	}

	private PrefUtil() {}

	public static SharedPreferences getPrefs(@PreferenceFiles String file) {
		// Requires the App instance to exist. Android hands out one shared SharedPreferences
		// object per file name.
		return App.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE);
	}
	public static SharedPreferences.Editor edit(@PreferenceFiles String file) {
		return getPrefs(file).edit();
	}
}
