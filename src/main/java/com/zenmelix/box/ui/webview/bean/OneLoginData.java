/*
 * Plain data holder with nested types: a title, button text, one name and URL pair per mobile
 * carrier, extra name and URL entries with prefix and suffix strings, and extra buttons with text
 * and an id. There is no logic, and every field stays null until set.
 */
package com.zenmelix.box.ui.webview.bean;

import java.util.List;

public class OneLoginData {

    public String title;

    public String loginBtnText;

    public OperatorCofig operatorCofig; // 运营商协议标题和链接

    public List<ProtocolItem> protocols; // 额外自定义的协议

    public List<CustomBtn> otherBtns;  // 自定义按钮

    public static class OperatorCofig {
        public OperatorCofigItem mobile; // 移动协议
        public OperatorCofigItem unicom; // 联通协议
        public OperatorCofigItem telecom; // 电信协议
    }

    public static class OperatorCofigItem {

        public String name; // 标题
        public String url; // 链接
    }

    public static class ProtocolItem {

        public String name; // 标题
        public String url; // 链接

        public String prefix;

        public String suffix;
    }

    public static class CustomBtn {
        public String text; // 按钮文字

        public String btnId;
    }


}
