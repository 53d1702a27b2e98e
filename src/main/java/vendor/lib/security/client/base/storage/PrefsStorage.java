package vendor.lib.security.client.base.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PrefsStorage {

    public static String read(Context context, String fileName, String key, String defValue) {
        // A value stored under this key as a non-string throws ClassCastException.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void write(Context context, String fileName, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // commit() writes before returning, so all entries are on disk together once write
        // returns.
        editor.commit();
    }
}
