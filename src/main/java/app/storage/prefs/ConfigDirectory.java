package app.storage.prefs;

import android.os.Environment;

public class ConfigDirectory {

    /**
     * True only when storage is mounted read-write. Read-only media gives false.
     */
    public static boolean isExternalAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
