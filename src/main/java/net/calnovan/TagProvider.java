/*
 * Holds the logging settings that LogPrinter reads on every call: output switches, stack depth,
 * border style, the log file location and the executor for file writes. Both outputs start off, so
 * nothing is logged until setLogcatEnabled or setFileEnabled is called; setters return this so
 * calls can be chained.
 */
package net.calnovan;

import com.lk.qqlib.base.ApplicationUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TagProvider {
    private boolean logcatEnabled = false;
    private boolean fileEnabled = false;
    private String tag = "DemoTag";
    /**
     * Controls only the thread-name line LogPrinter prints before the stack frames.
     */
    private boolean enabled = false;
    /**
     * Number of caller frames LogPrinter prints; 0 prints none and also omits the divider.
     */
    private int methodCount = 0;
    private boolean showBorder = false;
    /**
     * Stays null if the constructor cannot resolve the external files directory.
     */
    private String dirPath;
    private String fileName = "logfile.txt";
    private ExecutorService executor;

    /**
     * Package-private: instances are created only inside net.calnovan.
     */
    TagProvider() {
        try {
            // Resolves to the app's external files directory plus demodir/log; any exception, e.g.
            // a null result when external storage is unavailable, is caught and leaves dirPath
            // null.
            dirPath = ApplicationUtils.getApplication().getExternalFilesDir("demodir").getAbsolutePath() + File.separator + "log";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One worker thread, so file appends never overlap and keep their submission order.
        executor = Executors.newSingleThreadExecutor();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public String getDirPath() {
        return dirPath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTag() {
        return tag;
    }

    public boolean isLogcatEnabled() {
        return logcatEnabled;
    }

    public int getMethodCount() {
        return methodCount;
    }

    public boolean isFileEnabled() {
        return fileEnabled;
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public TagProvider setTag(String tag) {
        this.tag = tag;
        return this;
    }


    public TagProvider setLogcatEnabled(boolean logcatEnabled) {
        this.logcatEnabled = logcatEnabled;
        return this;
    }

    public TagProvider setMethodCount(int methodCount) {
        this.methodCount = methodCount;
        return this;
    }

    public TagProvider setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public TagProvider setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        return this;
    }

    public TagProvider setFileEnabled(boolean fileEnabled) {
        this.fileEnabled = fileEnabled;
        return this;
    }

}
