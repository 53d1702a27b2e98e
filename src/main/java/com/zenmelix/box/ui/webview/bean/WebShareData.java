/*
 * Plain share request data: type, link, id, title, text, image URL, optional corner rounding, and
 * a screenshot flag with its path.
 */
package com.zenmelix.box.ui.webview.bean;

public class WebShareData {
    public int type;
    public String link_url;
    public String share_id;
    public String title;
    public String content;//分享的文本信息
    public RoundCrop roundCrop;
    public String image_url;
    public int kb;
    public int stay;
    public int needScreenshot;
    public String screenshotPath;
    public static class RoundCrop {
        public String corner;
        public int radius;
    }
}
