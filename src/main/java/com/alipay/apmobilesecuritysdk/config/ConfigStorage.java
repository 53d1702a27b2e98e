/*
 * Keeps small string values encrypted with one cipher key in two stores: entries in named
 * preference files, and JSON objects of configs located by name through the config resolver.
 * readStoredValue and storeValue work as a pair over preference files. extractJsonValue and
 * saveJsonValue work as a pair over a named config, and saveJsonValue reads, modifies and then
 * publishes the result both as a system property and as a file on external storage. The two config
 * methods share the class lock, so a save cannot interleave with another save or a read; the
 * preference methods take no lock. Every method swallows failures, so callers get null or nothing
 * rather than an exception.
 */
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

public class ConfigStorage
{
  public static String readStoredValue(Context context, String prefFileName, String key)
  {
    // Stays null when the context, file name or key is missing, or when reading or decrypting
    // throws.
    String result = null;
    if ((context != null) && (!StringUtils.isEmpty(prefFileName)) && (!StringUtils.isEmpty(key)))
      try
      {
        String value = PrefsStorage.read(context, prefFileName, key, "");
        // An absent entry comes back as the empty default and is reported as null without any
        // attempt to decrypt it.
        if (StringUtils.isEmpty(value))
          return null;
        result = CipherHelper.decrypt(CipherHelper.getKey(), value);
      }
      catch (Throwable localThrowable1)
      {
      }
    return result;
  }

  public static String extractJsonValue(String configName, String key)
  {
    synchronized (ConfigStorage.class)
    {
      try
      {
        if ((StringUtils.isEmpty(configName)) || (StringUtils.isEmpty(key)))
          return null;
        String v = ConfigResolver.resolveConfig(configName);
        if (StringUtils.isEmpty(v))
          return null;
        // org.json's getString throws when the key is absent, and the catch below turns that into
        // null.
        String encrypted = new JSONObject(v).getString(key);
        if (StringUtils.isEmpty(encrypted))
          return null;
        return CipherHelper.decrypt(CipherHelper.getKey(), encrypted);
      }
      catch (Throwable localThrowable)
      {
      }
      return null;
    }
  }

  public static void storeValue(Context context, String fileName, String key, String value)
  {
    if ((!StringUtils.isEmpty(fileName)) && (!StringUtils.isEmpty(key)) && (context != null))
      try
      {
        // The value is encrypted before it is stored, so readStoredValue with the same file and
        // key returns it decrypted; only this one key is passed to the write.
        String v = CipherHelper.encrypt(CipherHelper.getKey(), value);
        Map<String, String> values = new HashMap<String, String>();
        values.put(key, v);
        PrefsStorage.write(context, fileName, values);
      }
      catch (Throwable localThrowable)
      {
      }
  }

  public static void saveJsonValue(String configName, String key, String value)
  {
    synchronized (ConfigStorage.class)
    {
      if ((StringUtils.isEmpty(configName)) || (StringUtils.isEmpty(key)))
        return;
      try
      {
        String stored = ConfigResolver.resolveConfig(configName);
        JSONObject jsonObject = new JSONObject();
        // A stored config that fails to parse is dropped, so the saved object then holds only this
        // key.
        if (StringUtils.isNotEmpty(stored))
        {
          try
          {
            jsonObject = new JSONObject(stored);
          }
          catch (Exception e)
          {
            jsonObject = new JSONObject();
          }
        }
        jsonObject.put(key, CipherHelper.encrypt(CipherHelper.getKey(), value));
        String json = jsonObject.toString();
        // Keeps the new config where the resolver reads it: in system properties and on external
        // storage.
        try
        {
          System.setProperty(configName, json);
        }
        catch (Throwable localThrowable)
        {
        }
        if (ConfigDirectory.isExternalAvailable())
        {
          // Relative to the external storage root, so a config named "abc" is written to
          // .SystemConfig/abc there.
          String path = ".SystemConfig" + File.separator + configName;
          try
          {
            // Checked again because storage availability can change between the outer check and
            // the write.
            if (ConfigDirectory.isExternalAvailable())
            {
              File file = new File(Environment.getExternalStorageDirectory(), path);
              FileUtils.writeStringToPath(file.getPath(), json, false);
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
