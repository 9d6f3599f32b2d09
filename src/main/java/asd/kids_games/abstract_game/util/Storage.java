package asd.kids_games.abstract_game.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the SharedPreferences file "settings". An absent key reads as 0, false or null.
 */
public class Storage {

	private static SharedPreferences settings(Context context) {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static int getInt(String key, Context context) {
		return settings(context).getInt(key, 0);
	}

	/**
	 * Null when the key was never stored, so callers can tell a stored 0 from no value.
	 */
	public static Integer getInteger(String key, Context context) {
		SharedPreferences settings = settings(context);
		return settings.contains(key) ? settings.getInt(key, 0) : null;
	}

	public static void setInt(String key, Context context, int value) {
		settings(context).edit().putInt(key, value).apply();
	}

	public static float getFloat(String key, Context context) {
		return settings(context).getFloat(key, 0);
	}

	public static void setFloat(String key, Context context, float value) {
		settings(context).edit().putFloat(key, value).apply();
	}

	public static String getString(String key, Context context) {
		return settings(context).getString(key, null);
	}

	public static void setString(String key, Context context, String value) {
		settings(context).edit().putString(key, value).apply();
	}

	public static boolean getBoolean(String key, Context context) {
		return settings(context).getBoolean(key, false);
	}

	public static void setBoolean(String key, Context context, boolean value) {
		settings(context).edit().putBoolean(key, value).apply();
	}
}
