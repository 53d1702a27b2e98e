package com.zenmelix.box.ui.imagepicker;

import androidx.annotation.NonNull;

/**
 * clone is shallow; the String fields are shared, which is harmless since strings are immutable.
 */
public class ImageItem implements Cloneable {
    public int id; // 图片的id
    public String name;     // 图片的名字
    public String path;     // 图片的路径
    public long duration;  // length of a video in ms
    public int width;
    public int orientation; // degrees, from MediaStore (pictures only)
    public int height;
    public boolean selected; //用于标记当前图片是否被选中

    @NonNull
    @Override
    protected ImageItem clone() throws CloneNotSupportedException {
        return (ImageItem) super.clone();
    }
}
