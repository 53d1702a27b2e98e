/*
 * Carries a game's ids, icon, name and web page info between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the five fields in the same order, and
 * CREATOR rebuilds instances through that constructor.
 */
package com.zenmelix.box.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenmelix.box.ui.webview.bean.WebPageInfoBean;

/**
 * H5游戏数据
 */
public class H5GameBean implements Parcelable {

    public String gameId;
    public String gameRealId;
    public String icon;
    public String gameName;
    public WebPageInfoBean webInfo;

    public H5GameBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gameId);
        dest.writeString(this.gameRealId);
        dest.writeString(this.icon);
        dest.writeString(this.gameName);
        // The nested WebPageInfoBean is written with the same flags passed in for this object.
        dest.writeParcelable(this.webInfo, flags);
    }

    protected H5GameBean(Parcel in) {
        this.gameId = in.readString();
        this.gameRealId = in.readString();
        this.icon = in.readString();
        this.gameName = in.readString();
        // WebPageInfoBean's class loader is passed so the nested Parcelable can be instantiated
        // when it is read back.
        this.webInfo = in.readParcelable(WebPageInfoBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<H5GameBean> CREATOR = new Parcelable.Creator<H5GameBean>() {
        @Override
        public H5GameBean createFromParcel(Parcel source) {
            return new H5GameBean(source);
        }

        @Override
        public H5GameBean[] newArray(int size) {
            return new H5GameBean[size];
        }
    };
}
