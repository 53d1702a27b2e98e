package app.storage.prefs;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;

/**
 * 读取共享配置: 先查系统属性, 再查外部存储 .SystemConfig 目录下的同名文件; 都没有时返回 null
 */
public class ConfigResolver {

    public static String resolveConfig(String name) {
        String value = System.getProperty(name);
        // A non-empty system property wins. Without mounted storage the property is returned as it
        // is, possibly null or empty.
        if (!TextUtils.isEmpty(value) || !ConfigDirectory.isExternalAvailable()) {
            return value;
        }
        File file = new File(Environment.getExternalStorageDirectory(), ".SystemConfig" + File.separator + name);
        if (!file.isFile()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = in.read(data);
            in.close();
            // Math.max turns a -1 end-of-stream result into an empty string.
            return new String(data, 0, Math.max(read, 0), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
