/*
 * Starts and finishes activities with optional transition animations, turning an integer animation
 * type into enter or exit animation resources through getAnimRes. The start methods also put the
 * type into the intent extras under "animType".
 */
package com.zenmelix.box.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sy77.app.home.R;

/**
 * 界面切换工具类
 */
public class ActivityTransitions {

    /**
     * 销毁界面，animType不为0时播放退出动画
     *
     * @param activity
     */
    public static void finishWithAnim(Activity activity, int animType) {
        // The activity is finished first and then given only an exit animation. The enter
        // animation is 0, so the screen underneath appears without one.
        activity.finish();
        if (animType != 0) {
            activity.overridePendingTransition(0, getAnimRes(animType, false));
        }
    }

    /**
     * 跳转界面，animType不为0时播放进入动画
     *
     * @param activity
     * @param clazz
     */
    public static void startActivityWithAnim(Activity activity, Class<?> clazz, int animType, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Runs after putExtras, so this value replaces any "animType" entry that the bundle
        // carried.
        intent.putExtra("animType", animType);
        //切换activity
        activity.startActivity(intent);
        if (animType != 0) {
            activity.overridePendingTransition(getAnimRes(animType, true), R.anim.activity_ani_stay);
        }
    }

    public static void startActivityForResultWithAnim(Activity activity, Class<?> clazz, int requestCode, int animType, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("animType", animType);
        activity.startActivityForResult(intent, requestCode);
        // Unlike startActivityWithAnim, there is no animType != 0 check here, so type 0 falls
        // through getAnimRes to the zoom animations.
        activity.overridePendingTransition(getAnimRes(animType, true), R.anim.activity_ani_stay);
    }

    // 1：右侧划入划出，2：上下划动，其他：缩放
    public static int getAnimRes(int animType, boolean isEnter) {
        // For example, getAnimRes(2, false) returns aty_top_to_bom. Any type other than 1 or 2,
        // including 0 and negative values, gets the zoom pair.
        switch (animType) {
            case 1:
                if (isEnter) {
                    return R.anim.activity_ani_right_get_into;
                } else {
                    return R.anim.activity_ani_right_get_out;
                }
            case 2:
                if (isEnter) {
                    return R.anim.aty_bom_to_top;
                } else {
                    return R.anim.aty_top_to_bom;
                }
            default:
                if (isEnter) {
                    return R.anim.activity_zoom_in;
                } else {
                    return R.anim.activity_zoom_out;
                }
        }
    }
}
