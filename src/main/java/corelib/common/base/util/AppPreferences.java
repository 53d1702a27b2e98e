package corelib.common.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lk.qqlib.base.ApplicationUtils;

/**
 * The app's key/value store over SharedPreferences: getInstance() is the app's own store,
 * getStore(name) a named one (the web pages' stores). The application's context caches each file.
 */
public class AppPreferences {
    private final SharedPreferences prefs;

    /**
     * Every call builds a new wrapper, but the same name reaches the same SharedPreferences file,
     * so wrappers of one name see each other's writes.
     */
    private AppPreferences(String name) {
        prefs = ApplicationUtils.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance() {
        // The app's own file name; a named store given this name shares its keys.
        return getStore("qq_app_data");
    }

    public static AppPreferences getStore(String name) {
        return new AppPreferences(name);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply() writes to disk in the background; reads right after see the new value from
        // memory.
        prefs.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Empties only this named file; other stores keep their keys.
     */
    public void clear() {
        prefs.edit().clear().apply();
    }
}
