package com.zenmelix.box.data.bean;

import java.util.List;

/**
 * 选择图片JS请求数据
 */
public class PickerImageBean {

    /**
     * Limit and compress fields default to 0, while picNumber, base64Pic and showCamera default to
     * 1.
     */
    public int limitLength = 0;//图片【质量】
    public int limitKb = 0;//图片【大小限制】 单位KB
    public int compressLength = 0;//图片【质量】
    public int compressKb = 0;//图片【压缩】 单位KB
    public int picNumber = 1;//图片【数量】选择图片的数量
    public int base64Pic = 1;//【图片内容】1：base64格式 2：物理路径绝对路径 3：物理相对路径 4：物理路径绝对路径+base64格式
    public int showCamera = 1; //【相机】1 打开相机 2.不打开相机填2
    public int pickType = 0;//【裁剪】1,2 裁剪(1 保持比例) 3,4 可选裁剪(3 保持比例) 其他不裁剪
    public List<String> filter;//包含下面的jpg等等 图片后缀格式,
    public PermissionInfo cameraInfo;
    public PermissionInfo sdInfo;
}
