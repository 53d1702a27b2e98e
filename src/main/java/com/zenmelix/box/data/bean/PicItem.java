package com.zenmelix.box.data.bean;

/**
 * SD卡图片数据
 */
public class PicItem {

    /**
     * Plain holder; fields stay 0 or null until assigned.
     */
    public long dateAdd;// 创建日期
    public long dateModify;// 修改日期
    public String path;// 图片路径
    public String qrCode;//二维码路径
}
