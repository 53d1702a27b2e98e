/*
 * Holds permission prompt texts: one tip shown before the request, and dialogs for a first and for
 * a permanent refusal. The fields start null. cameraDefaultData or sdDefaultData fills all three
 * with fixed camera or storage texts and replaces any earlier objects, so if both are called only
 * the last call's texts remain.
 */
package com.zenmelix.box.data.bean;

/**
 * 应用权限相关数据
 */
public class PermissionInfo {

    /**
     * 关于提示的
     */
    public PageTip pageTip;
    public DialogTip firstRefuse;//第一次拒绝
    public DialogTip foreverRefuse;//永久拒绝

    /**
     * 默认的相机数据
     */
    public void cameraDefaultData() {
        // New objects are created rather than edited in place, so a PageTip or DialogTip read from
        // this object earlier keeps its old text.
        pageTip = new PageTip();
        pageTip.title = "相机权限";
        pageTip.content = "用于在修改头像和个人封面、发送和保存图片、添加自定义表情、发布图片和视频帖子等场景中拍摄照片和视频";

        firstRefuse = new DialogTip();
        firstRefuse.title = "温馨提示";
        firstRefuse.content = "拍摄照片和录制视频需要允许使用“相机权限”";
        firstRefuse.btnLeft = "关闭";
        firstRefuse.btnRight = "设置";

        // For the camera defaults, the permanent refusal dialog uses the same title, text and
        // buttons as the first refusal.
        foreverRefuse = new DialogTip();
        foreverRefuse.title = "温馨提示";
        foreverRefuse.content = "拍摄照片和录制视频需要允许使用“相机权限”";
        foreverRefuse.btnLeft = "关闭";
        foreverRefuse.btnRight = "设置";
    }

    /**
     * 默认的SD卡数据
     */
    public void sdDefaultData() {
        pageTip = new PageTip();
        pageTip.title = "存储权限";
        pageTip.content = "用于在修改头像和个人封面、发送和保存图片、添加自定义表情、发布图片和视频帖子等场景中读取和写入相册和文件内容";

        firstRefuse = new DialogTip();
        firstRefuse.title = "温馨提示";
        firstRefuse.content = "修改头像和个人封面、发送和保存图片、添加自定义表情、发布图片和视频帖子等场景需要允许使用“存储权限”，用于读取和写入相册和文件内容";
        firstRefuse.btnLeft = "关闭";
        firstRefuse.btnRight = "设置";

        foreverRefuse = new DialogTip();
        foreverRefuse.title = "温馨提示";
        foreverRefuse.content = "修改头像和个人封面、发送和保存图片、添加自定义表情、发布图片和视频帖子等场景需要允许使用“存储权限”，用于读取和写入相册和文件内容";
        foreverRefuse.btnLeft = "关闭";
        foreverRefuse.btnRight = "设置";
    }


    /**
     * 权限之前，提示的数据
     */
    public static class PageTip {
        public String title;//标题
        public String content;//内容
    }

    /**
     * 授权失败后，拍照或录制视频弹框提示
     */
    public static class DialogTip {
        public String title;//标题
        public String content;//内容tips
        public String btnLeft;//左边按钮
        public String btnRight;//右边按钮
    }
}
