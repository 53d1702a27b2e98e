/*
 * Holds a batch of download task entries as one list.
 */
package com.zenmelix.box.ui.webview.bean;

import java.util.List;

public class DownloadTaskData {
    /**
     * 批量下载游戏
     */
    public List<DownloadTaskInfoBean> tasks;
}
