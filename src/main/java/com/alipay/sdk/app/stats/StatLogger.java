/*
 * Routes log calls to the logger held by a BizContext and ignores them when that context is null.
 * It also keeps a small persisted queue of stat records in preferences. recordStat only queues a
 * record, while submitStat queues it and then starts a thread that sends it and up to four older
 * pending records, removing each record whose send succeeded. StatRecordStore stores the queue as
 * a JSON array of key and content pairs in insertion order, and each of its static methods holds
 * the same class lock, so loads and saves do not interleave. StatCounter keeps a separate
 * persisted counter.
 */
package com.alipay.sdk.app.stats;

import app.jaldenia.DynamicConfig;
import vendor.lib.sdk.net.StatSender;
import vendor.lib.sdk.net.sender.StatSenderAlt;
import vendor.lib.sdk.net.sender.StatSenderDefault;
import vendor.lib.sdk.context.BizContext;
import vendor.lib.sdk.util.PrefStore;
import app.common.util.SdkLogger;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

public class StatLogger
{
  public static synchronized void recordStat(Context context, BizContext bizContext, String key, String value)
  {
    // A null context or business context drops the record silently.
    if ((context != null) && (bizContext != null))
      try
      {
        // appendRecord takes content before key, so the logger-derived name is stored as the
        // record content and value becomes its key, which is a random UUID when value is empty.
        StatRecordStore.appendRecord(context, bizContext.logger.getName(key), value);
      }
      catch (Throwable localThrowable)
      {
        SdkLogger.logException(localThrowable);
      }
  }

  public static void logInfo(BizContext bizContext, String key, String value)
  {
    if (bizContext == null)
      return;
    bizContext.logger.logDebug(key, value);
  }

  public static void logEvent(BizContext bizContext, String key, String value, String extra)
  {
    if (bizContext == null)
      return;
    bizContext.logger.logWarning(key, value, extra);
  }

  public static void logError(BizContext bizContext, String key, String value, Throwable throwable)
  {
    if (bizContext == null)
      return;
    bizContext.logger.logError(key, value, throwable);
  }

  public static void logException(BizContext bizContext, String key, Throwable throwable)
  {
    // Only the exception's simple class name is passed as the value.
    if ((bizContext == null) || (throwable == null) || (throwable.getClass() == null))
      return;
    bizContext.logger.logError(key, throwable.getClass().getSimpleName(), throwable);
  }

  public static void logDetailed(BizContext bizContext, String key, String value, Throwable throwable, String extra)
  {
    if (bizContext == null)
      return;
    bizContext.logger.logDetailed(key, value, throwable, extra);
  }

  public static synchronized void submitStat(Context context, BizContext bizContext, String key, String value)
  {
    if ((context != null) && (bizContext != null))
      StatSubmitter.submit(context, bizContext.logger, key, value);
  }

  public static void logBlock(BizContext bizContext, String key, String value, String extra)
  {
    if (bizContext == null)
      return;
    bizContext.logger.logBlock(key, value, extra);
  }

  static final class StatCounter
  {
    static synchronized long incrementCounter(Context context)
    {
      long n = 0L;
      try
      {
        // A missing, empty or unparsable stored count starts from 0, so the first call returns 1;
        // the new count is written back even if reading failed.
        String value = PrefStore.get(null, context, "alipay_cashier_statistic_v", null);
        if (!TextUtils.isEmpty(value))
          n = Long.parseLong(value);
      }
      catch (Throwable localThrowable1)
      {
      }
      n = n + 1L;
      try
      {
        PrefStore.put(null, context, "alipay_cashier_statistic_v", Long.toString(n));
      }
      catch (Throwable localThrowable2)
      {
      }
      return n;
    }
  }

  private static final class StatRecordStore
  {
    static synchronized int removeRecords(Context context, String content)
    {
      SdkLogger.logInfo("RecordPref", "stat remove " + content);
      // Records are matched by content, not key, so every record with that content is removed at
      // once, and the count of removed records is returned.
      if ((context == null) || (TextUtils.isEmpty(content)))
        return 0;
      StatRecordList records = loadRecords(context);
      if (records.entries.isEmpty())
        return 0;
      try
      {
        ArrayList<String> keys = new ArrayList<String>();
        for (Map.Entry<String, String> entry : records.entries.entrySet())
          if (content.equals(entry.getValue()))
            keys.add(entry.getKey());
        for (String key : keys)
          records.entries.remove(key);
        saveRecords(context, records);
        return keys.size();
      }
      catch (Throwable localThrowable)
      {
        SdkLogger.logException(localThrowable);
      }
      // If matching or saving threw, the whole store is replaced by an empty list and the number
      // of records it held is returned.
      int size = records.entries.size();
      saveRecords(context, new StatRecordList());
      return size;
    }

    static synchronized String peekRecord(Context context)
    {
      SdkLogger.logInfo("RecordPref", "stat peek");
      if (context == null)
        return null;
      StatRecordList records = loadRecords(context);
      if (records.entries.isEmpty())
        return null;
      try
      {
        // Entries keep insertion order, so this is the oldest record's content; the record itself
        // stays stored.
        return records.entries.entrySet().iterator().next().getValue();
      }
      catch (Throwable localThrowable)
      {
        SdkLogger.logException(localThrowable);
      }
      return null;
    }

    // Stored records are dropped once more than 20 pile up.
    static synchronized String appendRecord(Context context, String content, String key)
    {
      SdkLogger.logInfo("RecordPref", "stat append " + key + " , " + content);
      if ((context == null) || (TextUtils.isEmpty(content)))
        return null;
      if (TextUtils.isEmpty(key))
        key = UUID.randomUUID().toString();
      StatRecordList records = loadRecords(context);
      // The check runs before the put, so the list can reach 21 entries; once 21 are stored, the
      // next append clears them all and its record becomes the only entry.
      if (records.entries.size() > 20)
        records.entries.clear();
      // Reusing an existing key replaces its content but keeps its original position in the order.
      records.entries.put(key, content);
      saveRecords(context, records);
      return key;
    }

    private static synchronized void saveRecords(Context context, StatRecordList records)
    {
      try
      {
        StatRecordList list = records;
        if (records == null)
          list = new StatRecordList();
        PrefStore.put(null, context, "alipay_cashier_statistic_record", list.toJsonString());
      }
      catch (Throwable localThrowable)
      {
        SdkLogger.logException(localThrowable);
      }
    }

    private static synchronized StatRecordList loadRecords(Context context)
    {
      try
      {
        String value = PrefStore.get(null, context, "alipay_cashier_statistic_record", null);
        if (TextUtils.isEmpty(value))
          return new StatRecordList();
        return new StatRecordList(value);
      }
      catch (Throwable localThrowable)
      {
        SdkLogger.logException(localThrowable);
      }
      return new StatRecordList();
    }

    private static final class StatRecordList
    {
      final LinkedHashMap<String, String> entries = new LinkedHashMap<String, String>();

      StatRecordList()
      {
      }

      // Serialized as an array of [key, value] pairs.
      String toJsonString()
      {
        try
        {
          JSONArray array = new JSONArray();
          for (Map.Entry<String, String> entry : entries.entrySet())
          {
            // For example, entries a to x and b to y become [["a","x"],["b","y"]].
            JSONArray pair = new JSONArray();
            pair.put(entry.getKey()).put(entry.getValue());
            array.put(pair);
          }
          return array.toString();
        }
        catch (Throwable e)
        {
          SdkLogger.logException(e);
        }
        return new JSONArray().toString();
      }

      StatRecordList(String jsonValue)
      {
        try
        {
          // Parsing stops at the first malformed pair, and the pairs read before it are kept.
          JSONArray array = new JSONArray(jsonValue);
          for (int i = 0; i < array.length(); ++i)
          {
            JSONArray entry = array.getJSONArray(i);
            String key = entry.getString(0);
            String val = entry.getString(1);
            entries.put(key, val);
          }
        }
        catch (Throwable localThrowable)
        {
          SdkLogger.logException(localThrowable);
        }
      }
    }
  }

  private static final class StatSubmitter
  {
    static void submit(Context context, LogContext logContext, String key, String value)
    {
      if ((context != null) && (logContext != null) && (key != null))
        submitInBackground(context, logContext.getName(key), value);
    }

    private static void submitInBackground(final Context context, final String name, final String value)
    {
      if (context == null)
        return;
      // With an empty name nothing is stored or sent for this call, but pending records are still
      // drained.
      if (!TextUtils.isEmpty(name))
        StatRecordStore.appendRecord(context, name, value);
      // The sends run on a new thread, so the caller returns as soon as the record is stored.
      new Thread(new Runnable()
      {
        @Override
        public void run()
        {
          // After the current record, send up to 4 pending ones.
          if ((TextUtils.isEmpty(name)) || (StatSubmitter.trySubmit(context, name)))
            for (int i = 0; i < 4; ++i)
            {
              String record = StatRecordStore.peekRecord(context);
              // Each successful send removes the record, so the next peek returns the next oldest;
              // an empty store or a failed send ends the loop.
              if ((TextUtils.isEmpty(record)) || (!StatSubmitter.trySubmit(context, record)))
                break;
            }
        }
      }).start();
    }

    // Only the sends take this class's lock, one at a time; submit takes none, so its caller
    // never waits for a send over the network.
    private static synchronized boolean trySubmit(Context context, String name)
    {
      SdkLogger.logInfo("mspl", "stat sub " + name);
      // The sender is chosen again on every call from the dynamic config flag.
      StatSender sender = DynamicConfig.getInstance().isDegLogMcgw() ? new StatSenderAlt() : new StatSenderDefault();
      try
      {
        // Any non-null reply counts as success; only then are the stored records with this content
        // removed, so records whose send failed stay for a later drain.
        if (sender.send(null, context, name) != null)
        {
          StatRecordStore.removeRecords(context, name);
          return true;
        }
        return false;
      }
      catch (Throwable localThrowable)
      {
        SdkLogger.logException(localThrowable);
      }
      return false;
    }
  }
}
