/*
 * Formats log lines and forwards them to a Callback. The level methods differ only in name, and
 * none of them filters by level. Each message gets a local timestamp prefix, and nothing is
 * written while the logger field is null.
 */
package app.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.callback.Callback;

public class SdkLogger {
    private static Callback logger;

    public static void logDebug(String tag, String msg) {
        writeLog(formatMessage(tag, msg));
    }

    public static void logInfo(String tag, String msg) {
        writeLog(formatMessage(tag, msg));
    }

    public static void logWarning(String tag, String msg) {
        writeLog(formatMessage(tag, msg));
    }

    public static void logVerbose(String tag, String msg) {
        writeLog(formatMessage(tag, msg));
    }

    public static void logError(String tag, String msg, Throwable e) {
        // Appends the full stack trace after the tagged message.
        writeLog(formatMessage(tag, msg) + " " + stackTraceToString(e));
    }

    public static void logException(Throwable e) {
        // A null throwable is ignored, and failures while logging are swallowed.
        if (e != null) {
            try {
                writeLog(stackTraceToString(e));
            } catch (Throwable th) {
            }
        }
    }

    private static String stackTraceToString(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    private static String formatMessage(String tag, String msg) {
        // A null tag or message becomes empty, so a tag of "Pay" with a null message yields
        // "[Pay][]".
        return String.format("[%s][%s]", new Object[]{tag == null ? "" : tag, msg == null ? "" : msg});
    }

    private static void writeLog(String msg) {
        try {
            if (logger != null) {
                // The timestamp uses the 12-hour hh pattern with milliseconds. Errors from
                // formatting or from the callback are dropped here, so they do not reach the
                // caller.
                logger.onResult(String.format("[AlipaySDK] %s %s", new Object[]{new SimpleDateFormat("hh:mm:ss.SSS", Locale.getDefault()).format(new Date()), msg}));
            }
        } catch (Throwable th) {
        }
    }
}
