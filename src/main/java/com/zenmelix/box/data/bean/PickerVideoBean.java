package com.zenmelix.box.data.bean;

/**
 * 录制视频JS请求数据
 */
public class PickerVideoBean {

    /**
     * Limit, time and compress fields default to 0; base64Pic uses the same codes as
     * PickerImageBean.
     */
    public int takeVideoQuality = 1;//【质量】0 低 1 普通
    public int videoNumber = 1; //【数量】1.必传. 2.选择多个视频，上限 100个,
    public int limitLength = 0;//原画质量size,
    public int limitKb = 0;//原画质量KB
    public int limitTime = 0;//视频时长 单位秒
    public int compressLength = 0;//【视频画质】
    public int compressKb = 0;//【修改后KB】
    public int base64Pic = 1;//【图片内容】1：base64格式 2：物理路径绝对路径 3：物理相对路径 4：物理路径绝对路径+base64格式,
    public int showCamera = 1;//【相机】 1：打开相机  2：不打开相机
    public PermissionInfo cameraInfo;
    public PermissionInfo sdInfo;
}
