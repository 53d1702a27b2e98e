/*
 * Plain data holder for one download entry; install_auto defaults to 1, isUpdate to 0.
 */
package com.zenmelix.box.ui.webview.bean;

import java.util.List;

public class DownloadTaskInfoBean {
    public String id;
    public String name;
    public String pkg;
    public String url;
    public List<String> file_md5;
    public int install_auto = 1;
    public int isUpdate;
}
