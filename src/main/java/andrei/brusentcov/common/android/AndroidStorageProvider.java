package andrei.brusentcov.common.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps objects as JSON in the SharedPreferences of the given name.
 */
public class AndroidStorageProvider {

	final SharedPreferences preferences;
	final Gson gson = new Gson();

	public AndroidStorageProvider(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * A null value removes the key. Returns whether the write succeeded.
	 */
	public boolean put(String key, Object value) {
		SharedPreferences.Editor editor = preferences.edit();
		if (value == null)
			editor.remove(key);
		else
			editor.putString(key, gson.toJson(value));
		return editor.commit();
	}

	/**
	 * Null when nothing is stored under the key.
	 */
	public <T> T get(String key, Class<T> cls) {
		String json = preferences.getString(key, null);
		return json == null ? null : gson.fromJson(json, cls);
	}

	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
}
