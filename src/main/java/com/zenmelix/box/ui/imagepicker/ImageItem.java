package com.zenmelix.box.ui.imagepicker;

import androidx.annotation.NonNull;

/**
 * clone is shallow; the String fields are shared, which is harmless since strings are immutable.
 */
public class ImageItem implements Cloneable {
    public int id; // 图片的id
    public String name;     // 图片的名字
    public String path;     // 图片的路径
    public long dateAdded;  // 图片被添加的时间
    public int width;
    public int height;
    public int mediaType; // 图片的类型
    public boolean selected; //用于标记当前图片是否被选中

    @NonNull
    @Override
    protected ImageItem clone() throws CloneNotSupportedException {
        return (ImageItem) super.clone();
    }
}
