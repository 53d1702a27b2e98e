/*
 * Mutable holder pairing a string key with a string data value through plain getters and setters;
 * both fields start as null.
 */
package app.common.util;

public class KeyValueHolder {
    private String key;
    private String data;

    public String getKey() {
        return this.key;
    }

    public String getData() {
        return this.data;
    }

    public void setKey(String str) {
        this.key = str;
    }

    public void setData(String str) {
        this.data = str;
    }
}
