/*
 * Carries the display settings of one web page (key, URL, orientation, full screen, loading and
 * opening animation, transparency, back key action, status bar and an optional nav bar config) so
 * they can be passed between components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the fields in the same order: ten ints and strings, then navConfig last, which is
 * itself a Parcelable with its own matching write and read pair. Field defaults apply only to the
 * no-arg constructor.
 */
package com.zenmelix.box.ui.webview.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WebPageInfoBean implements Parcelable {
    public String key;
    public String url;
    public int screenRotation = 1;//屏幕方向
    public int isFullScreen = 0;//是否全面屏
    public int loadingAnimType = 2;// 页面加载等待动画类型
    public int isTransparent = 0;//是否透明
    public int openAnimType = 2;//页面打开动画
    public int backAction = 2;//点击返回键行为
    public NavConfig navConfig;//导航栏配置
    public int statusbarLight;
    public String statusbarColor;

    /**
     * Writes and reads its four strings in the same fixed order: title, backColor, titleColor,
     * navBgColor.
     */
    public static class NavConfig implements Parcelable {
        public String title;
        public String backColor;//导航栏返回键颜色
        public String titleColor;//导航栏标题颜色
        public String navBgColor;//导航栏背景色

        public NavConfig() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.backColor);
            dest.writeString(this.titleColor);
            dest.writeString(this.navBgColor);
        }

        protected NavConfig(Parcel in) {
            this.title = in.readString();
            this.backColor = in.readString();
            this.titleColor = in.readString();
            this.navBgColor = in.readString();
        }

        /**
         * The public static final CREATOR field is what readParcelable uses to rebuild a NavConfig
         * from the parcel.
         */
        public static final Creator<NavConfig> CREATOR = new Creator<NavConfig>() {
            @Override
            public NavConfig createFromParcel(Parcel source) {
                return new NavConfig(source);
            }

            @Override
            public NavConfig[] newArray(int size) {
                return new NavConfig[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.url);
        dest.writeInt(this.screenRotation);
        dest.writeInt(this.isFullScreen);
        dest.writeInt(this.loadingAnimType);
        dest.writeInt(this.isTransparent);
        dest.writeInt(this.openAnimType);
        dest.writeInt(this.backAction);
        dest.writeInt(this.statusbarLight);
        dest.writeString(this.statusbarColor);
        // Written last. A null navConfig is written as null and is read back as null.
        dest.writeParcelable(this.navConfig, flags);
    }

    public WebPageInfoBean() {
    }

    /**
     * Every field initializer default is replaced by what was written. For example, a sender's
     * screenRotation of 0 arrives as 0, not 1.
     */
    protected WebPageInfoBean(Parcel in) {
        this.key = in.readString();
        this.url = in.readString();
        this.screenRotation = in.readInt();
        this.isFullScreen = in.readInt();
        this.loadingAnimType = in.readInt();
        this.isTransparent = in.readInt();
        this.openAnimType = in.readInt();
        this.backAction = in.readInt();
        this.statusbarLight = in.readInt();
        this.statusbarColor = in.readString();
        // Passing NavConfig's class loader lets the framework find its CREATOR.
        this.navConfig = in.readParcelable(NavConfig.class.getClassLoader());
    }

    public static final Creator<WebPageInfoBean> CREATOR = new Creator<WebPageInfoBean>() {
        @Override
        public WebPageInfoBean createFromParcel(Parcel source) {
            return new WebPageInfoBean(source);
        }

        @Override
        public WebPageInfoBean[] newArray(int size) {
            return new WebPageInfoBean[size];
        }
    };
}
