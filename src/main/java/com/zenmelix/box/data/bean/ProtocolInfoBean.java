/*
 * Protocol dialog data: a title, a message, and a left and a right button, each typed as none,
 * agree or settings.
 */
package com.zenmelix.box.data.bean;

public class ProtocolInfoBean {

    public String title;
    public String message;
    public BtnData btn;


    public static class BtnData {
        public BtnItem left;
        public BtnItem right;
    }

    public static class BtnItem {
        public String name;
        public int type;// 无:0 , 同意:1 , 设置:2
        public String tips;
    }
}
