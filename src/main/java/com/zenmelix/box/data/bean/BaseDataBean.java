package com.zenmelix.box.data.bean;

import java.util.List;

/**
 * Fields shared by server responses; AppInitData inherits them, so an init reply can also carry
 * update, toast, dialog and WebView instructions.
 */
public class BaseDataBean {

    /**
     * 应用更新配置数据
     */
    public UpdateData update;
    /**
     * ""空字符串不处理，否则吐司提示
     */
    public String open_tose;
    /**
     * 弹框参数：
     *      title 标题
     *      msg  内容
     *      btn[{name=>'按钮名称', action=>2}]，按钮只有2个
     */
    public DialogBean open_alert;
    /**
     * 跳转WebView
     * 如果WebViewActivity中有打开webview，open一个新的就再把旧的close
     */
    public WebDataBean open_webview;


    /**
     * 弹框参数专用
     */
    public static class DialogBean {
        public String title;//标题
        public String msg;//内容
        public List<DialogBtn> btn;
    }

    /**
     * 弹框按钮
     */
    public static class DialogBtn {
        /**
         * 按钮显示名称
         */
        public String name;
        /**
         * 1:关闭弹窗
         * 2:调打开url改变了处理
         * 3:调外部浏览器
         * 4:调编辑器
         * 5:调关闭WebView页面
         */
        public int action;
        /**
         * 参数action=2，3，4才有此字段
         */
        public String url;
    }

    /**
     * 应用更新数据
     */
    public static class UpdateData {
        public String title;//标题
        public String content;//内容
        public String apkUrl;//APK下载地址
        public int type;//更新类型// 1：提示更新 2：强制更新
    }

    /**
     * Unset int fields stay 0, which by the notes below means portrait and web-page back.
     */
    public static class WebDataBean {
        public String url;//跳转的链接
        public int continueNext;//是否在顶层WebView继续打开
        public int screen_rotation;//屏幕旋转： 0:竖屏 1:横屏
        public int back_action;//返回按钮： 0:后退Web页 1:返回客户端 2:无法后退， 默认0
    }

}
