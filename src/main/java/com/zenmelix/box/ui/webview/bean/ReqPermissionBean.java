/*
 * Holds an array of int request types and a toSet flag.
 */
package com.zenmelix.box.ui.webview.bean;

public class ReqPermissionBean {
    public int[] reqType;

    public boolean toSet;
}
