/*
 * Formats an object and sends it to logcat, to an appended log file, or both, according to flags
 * read from LogHelper's TagProvider on every call. print formats once through ObjectFormatter and
 * fans out: the logcat path builds a block of top border, thread and caller stack frames, divider,
 * message lines and bottom border, each emitted as its own Log.println entry. The file path
 * prefixes a timestamp and appends on the provider's executor, so the caller does not wait on disk
 * I/O.
 */
package net.calnovan;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 打印器
 *
 */
class LogPrinter {

    /**
     * 打印调用栈
     *
     * @param logLevel    日志等级
     * @param tag         标签
     * @param methodCount 栈深
     */
    private static void logStackTrace(int logLevel, String tag, int methodCount) {
        // Captured inside the logging classes, so findCallerOffset can skip their frames to reach
        // the caller.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // Only the thread-name line depends on the enabled flag; the frames below are printed
        // regardless.
        if (LogHelper.getTagProvider().isEnabled()) {
            if (LogHelper.getTagProvider().isShowBorder()) {
                printLine(logLevel, tag, "│ Thread: " + Thread.currentThread().getName());
                logDivider(logLevel, tag);
            } else {
                printLine(logLevel, tag, " Thread: " + Thread.currentThread().getName());
            }
        }
        int stackOffset = findCallerOffset(trace);
        // Clamps the count so the deepest requested frame stays inside the trace, e.g. offset 8,
        // 12 frames and methodCount 10 gives 12-8-1 = 3.
        if (methodCount + stackOffset > trace.length) {
            methodCount = trace.length - stackOffset - 1;
        }

        String level = "";

        // Walks from the outermost requested frame toward the nearest caller, adding three spaces
        // of indent per line, so the innermost call prints last and deepest.
        for (int i = methodCount; i > 0; i--) {
            int stackIndex = i + stackOffset;
            if (!(stackIndex >= trace.length)) {
                StringBuilder builder = new StringBuilder();
                if (LogHelper.getTagProvider().isShowBorder()) {
                    builder.append('│');
                }
                builder.append(' ')
                        .append(level)
                        .append(stripPackage(trace[stackIndex].getClassName()))
                        .append(".")
                        .append(trace[stackIndex].getMethodName())
                        .append(" ")
                        .append(" (")
                        .append(trace[stackIndex].getFileName())
                        .append(":")
                        .append(trace[stackIndex].getLineNumber())
                        .append(")");
                level += "   ";
                printLine(logLevel, tag, builder.toString());
            }
        }
    }

    private static String stripPackage(String className) {
        return className.substring(className.lastIndexOf(".") + 1);
    }

    /**
     * 查找调用者在调用栈中的偏移
     *
     * @param elements 调用栈帧
     * @return 偏移量，未找到时为 -1
     */
    private static int findCallerOffset(StackTraceElement[] elements) {
        // Scanning starts at index 5, skipping the first frames of the trace; the result is one
        // less than the first frame outside LogPrinter and LogHelper because logStackTrace adds at
        // least 1 to it.
        for (int index = 5; index < elements.length; ++index) {
            String className = elements[index].getClassName();
            if (!className.equals(LogPrinter.class.getName()) && !className.equals(LogHelper.class.getName())) {
                return index - 1;
            }
        }
        return -1;
    }

    /**
     * 打印日志
     *
     * @param logType 日志类型
     * @param tag     标签
     * @param obj     目标对象
     */
    static void print(int logType, String tag, Object obj) {
        // ObjectFormatter runs only when at least one output is on, so disabled logging costs just
        // the flag reads.
        if (LogHelper.getTagProvider().isLogcatEnabled() ||LogHelper.getTagProvider().isFileEnabled()) {
            String objString = ObjectFormatter.formatObject(obj);
            if (LogHelper.getTagProvider().isLogcatEnabled()) {
                logMessage(logType, tag, objString);
            }
            if (LogHelper.getTagProvider().isFileEnabled()) {
                writeToFileAsync(tag, objString);
            }
        }
    }

    /**
     * 打印日志结束
     *
     * @param logLevel 日志等级
     * @param tag      标签
     */
    private static void logBottomBorder(int logLevel, String tag) {
        if (LogHelper.getTagProvider().isShowBorder()) {
            printLine(logLevel, tag, "\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        }
    }

    /**
     * 打印日志
     *
     * @param logLevel 日志等级
     * @param tag      标签
     * @param msg      日志内容
     */
    static void logMessage(int logLevel, String tag, String msg) {
        // Empty or null messages are replaced so the block always has a body line.
        if (TextUtils.isEmpty(msg)) {
            msg = "Empty/NULL log message";
        }
        // The divider between the frames and the body is drawn only when frames were requested
        // (methodCount above 0).
        logTopBorder(logLevel, tag);
        logStackTrace(logLevel, tag, LogHelper.getTagProvider().getMethodCount());
        // Length is measured in bytes of the platform default charset, not in chars.
        byte[] byteArray = msg.getBytes();
        int length = byteArray.length;
        if (length <= 4000) {
            if (LogHelper.getTagProvider().getMethodCount() > 0) {
                logDivider(logLevel, tag);
            }
            logLines(logLevel, tag, msg);
            logBottomBorder(logLevel, tag);
            return;
        }
        if (LogHelper.getTagProvider().getMethodCount() > 0) {
            logDivider(logLevel, tag);
        }

        // Longer messages are cut into pieces of at most 4000 bytes, each split into lines, e.g.
        // 9000 bytes gives pieces of 4000, 4000 and 1000.
        for (int index = 0; index < length; index += 4000) {
            int available = Math.min(length - index, 4000);
            logLines(logLevel, tag, new String(byteArray, index, available));
        }
        logBottomBorder(logLevel, tag);
    }

    /**
     * 打印日志内容
     *
     * @param logLevel 日志等级
     * @param tag      标签
     * @param msg      日志内容
     */
    private static void logLines(int logLevel, String tag, String msg) {
        // Splits on the platform line separator so every row becomes its own logcat entry carrying
        // the border prefix.
        String[] msgRow = msg.split(System.getProperty("line.separator"));
        int length = msgRow.length;
        for (int i = 0; i < length; ++i) {
            String element = msgRow[i];
            if (LogHelper.getTagProvider().isShowBorder()) {
                printLine(logLevel, tag, "│ " + element);
            } else {
                printLine(logLevel, tag, " " + element);
            }
        }
    }

    /**
     * 打印线分割
     *
     * @param logLevel 日志等级
     * @param tag      标签
     */
    private static void logDivider(int logLevel, String tag) {
        printLine(logLevel, tag, "\u251c------------------------------------------------------------------------");
    }

    /**
     * 打印日志开始
     *
     * @param logLevel 日志等级
     * @param tag      标签
     */
    private static void logTopBorder(int logLevel, String tag) {
        if (LogHelper.getTagProvider().isShowBorder()) {
            printLine(logLevel, tag, "\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        }
    }

    /**
     * 底层日志调用封装
     *
     * @param logLevel 日志等级
     * @param tag      标签
     * @param msg      日志内容
     */
    private static void printLine(int logLevel, String tag, String msg) {
        // logLevel is passed straight through as the Log priority, e.g. Log.DEBUG.
        Log.println(logLevel, tag, msg);
    }

    /**
     * 将日志追加写入日志文件
     *
     * @param msg 日志内容
     */
    private static void writeToFile(String msg) {
        String filePath = LogHelper.getTagProvider().getDirPath() + File.separator + LogHelper.getTagProvider().getFileName();
        File filesDir = new File(LogHelper.getTagProvider().getDirPath());
        // If the directory is missing and cannot be created, the message is dropped without
        // notice.
        if (!filesDir.exists() && !filesDir.mkdirs()) {
            return;
        }
        File logFile = new File(filePath);
        try {
            // Append mode, so entries accumulate across calls and across app runs.
            FileOutputStream outputStream = new FileOutputStream(logFile, true);
            try {
                // Each entry starts on a new line with a bracketed millisecond timestamp,
                // formatted with a fixed UK locale so the digits do not vary with device settings.
                msg = "\n[" + new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.UK).format(new Date(System.currentTimeMillis())) + "] " + msg;
                if (!TextUtils.isEmpty(msg)) {
                    outputStream.write(msg.getBytes());
                    outputStream.flush();
                    outputStream.close();
                } else {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (IOException e) {
                // I/O errors are only printed to stderr; print's caller never sees them.
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 在后台线程中写入日志文件
     *
     * @param tag 标签
     * @param msg 日志内容
     */
    static void writeToFileAsync(String tag, final String msg) {
        // TagProvider supplies a single-thread executor, so writes reach the file one at a time in
        // submission order.
        LogHelper.getTagProvider().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                writeToFile(msg);
            }
        });
    }
}
