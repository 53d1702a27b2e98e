/*
 * Static front for logging that hands each message to LogPrinter with an Android priority of
 * DEBUG, ERROR or INFO and a tag. The untagged methods use the shared TagProvider's tag, and the
 * tagged ones fall back to it when the given tag is null or empty; logError with a tag and
 * logWithTag simply forward to the error and info tagged methods.
 */
package net.calnovan;

import android.text.TextUtils;
import android.util.Log;

public class LogHelper {
   private static final TagProvider tagProvider = new TagProvider();

   public static TagProvider getTagProvider() {
      return tagProvider;
   }

   public static void logDebug(Object message) {
      logDebugTagged(tagProvider.getTag(), message);
   }

   public static void logDebugTagged(String tag, Object message) {
      if (TextUtils.isEmpty(tag)) {
         tag = tagProvider.getTag();
      }

      LogPrinter.print(Log.DEBUG, tag, message);
   }

   public static void logError(Object message) {
      logErrorTagged(tagProvider.getTag(), message);
   }

   public static void logErrorTagged(String tag, Object message) {
      if (TextUtils.isEmpty(tag)) {
         tag = tagProvider.getTag();
      }

      LogPrinter.print(Log.ERROR, tag, message);
   }

   public static void logInfo(Object message) {
      logInfoTagged(tagProvider.getTag(), message);
   }

   public static void logInfoTagged(String tag, Object message) {
      if (TextUtils.isEmpty(tag)) {
         tag = tagProvider.getTag();
      }

      LogPrinter.print(Log.INFO, tag, message);
   }

   public static void logError(String tag, Object message) {
      logErrorTagged(tag, message);
   }

   public static void logWithTag(String tag, Object message) {
      logInfoTagged(tag, message);
   }
}
