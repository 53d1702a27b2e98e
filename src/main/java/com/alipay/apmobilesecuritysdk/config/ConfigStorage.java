package com.alipay.apmobilesecuritysdk.config;

import vendor.lib.security.client.base.common.crypto.CipherHelper;
import vendor.lib.security.client.base.common.StringUtils;
import app.storage.prefs.ConfigDirectory;
import app.storage.prefs.ConfigResolver;
import vendor.lib.security.client.base.storage.PrefsStorage;

import com.zenmelix.box.util.file.FileUtils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Values are encrypted with CipherHelper's key before storage and decrypted on read; any failure
 * gives null, or does nothing for writes.
 */
public class ConfigStorage
{
  public static String readStoredValue(Context paramContext, String prefFileName, String key)
  {
    String result = null;
    // A null context or an empty file name or key gives null without touching storage.
    if ((paramContext != null) && (!StringUtils.isEmpty(prefFileName)) && (!StringUtils.isEmpty(key)))
      try
      {
        String value = PrefsStorage.read(paramContext, prefFileName, key, "");
        // An absent pref reads as "" and comes back as null, not as "".
        if (StringUtils.isEmpty(value))
          return null;
        result = CipherHelper.decrypt(CipherHelper.getKey(), value);
      }
      catch (Throwable localThrowable1)
      {
      }
    return result;
  }

  public static String extractJsonValue(String paramString, String paramString2)
  {
    // Locks on the class so that reading and saveJsonValue's rewrite of the same config never
    // interleave.
    synchronized (ConfigStorage.class)
    {
      try
      {
        if ((StringUtils.isEmpty(paramString)) || (StringUtils.isEmpty(paramString2)))
          return null;
        String v = ConfigResolver.resolveConfig(paramString);
        if (StringUtils.isEmpty(v))
          return null;
        // getString throws when the field is absent; the catch below turns that into null.
        String localObject = new JSONObject(v).getString(paramString2);
        if (StringUtils.isEmpty(localObject))
          return null;
        return CipherHelper.decrypt(CipherHelper.getKey(), localObject);
      }
      catch (Throwable localThrowable)
      {
      }
      return null;
    }
  }

  /**
   * A null or empty value is still passed to encrypt; only the file name, key and context are
   * checked.
   */
  public static void storeValue(Context context, String paramString2, String paramString3, String paramString4)
  {
    if ((!StringUtils.isEmpty(paramString2)) && (!StringUtils.isEmpty(paramString3)) && (context != null))
      try
      {
        String v = CipherHelper.encrypt(CipherHelper.getKey(), paramString4);
        Map<String, String> localHashMap = new HashMap<String, String>();
        localHashMap.put(paramString3, v);
        PrefsStorage.write(context, paramString2, localHashMap);
      }
      catch (Throwable localThrowable)
      {
      }
  }

  public static void saveJsonValue(String paramString1, String paramString2, String paramString3)
  {
    synchronized (ConfigStorage.class)
    {
      if ((StringUtils.isEmpty(paramString1)) || (StringUtils.isEmpty(paramString2)))
        return;
      try
      {
        String str1 = ConfigResolver.resolveConfig(paramString1);
        JSONObject jsonObject = new JSONObject();
        if (StringUtils.isNotEmpty(str1))
        {
          try
          {
            // A stored config that is not valid JSON is replaced by an empty object, dropping its
            // other fields.
            jsonObject = new JSONObject(str1);
          }
          catch (Exception e)
          {
            jsonObject = new JSONObject();
          }
        }
        jsonObject.put(paramString2, CipherHelper.encrypt(CipherHelper.getKey(), paramString3));
        String str2 = jsonObject.toString();
        // Keeps the new config where the resolver reads it: in system properties and on external
        // storage.
        try
        {
          System.setProperty(paramString1, str2);
        }
        catch (Throwable localThrowable)
        {
        }
        if (ConfigDirectory.isExternalAvailable())
        {
          // Same relative path the resolver may read, under external storage in ".SystemConfig".
          String path = ".SystemConfig" + File.separator + paramString1;
          try
          {
            // Checked again because storage availability can change between the outer check and
            // the write.
            if (ConfigDirectory.isExternalAvailable())
            {
              File localFile = new File(Environment.getExternalStorageDirectory(), path);
              FileUtils.writeStringToPath(localFile.getPath(), str2, false);
            }
          }
          catch (Exception e)
          {
          }
        }
      }
      catch (Throwable localThrowable)
      {
      }
    }
  }
}
