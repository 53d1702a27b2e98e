package com.lk.qqlib.apploader.event;

/**
 * Told the md5 of the installed package's file, which the task then compares with the allowed list.
 */
public interface TaskEventListener {
    void setInstalledMd5(String sourceUrl, String md5);
}
