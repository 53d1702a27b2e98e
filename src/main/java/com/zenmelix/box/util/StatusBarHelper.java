/*
 * Resizes an activity's content view after each global layout so that the content tracks the
 * visible window area and input fields stay above the soft keyboard. assistActivity attaches a
 * helper to the first child of the content frame. On each pass the listener compares the visible
 * height and root height with values saved from the last pass, and it sets a new height only when
 * either has changed.
 */
package com.zenmelix.box.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lk.qqlib.base.ApplicationUtils;
import corelib.common.base.app.UrlResolver;

/**
 * 状态栏辅助类。
 * 布局变化时调整内容视图的高度，避免软键盘遮挡输入框。
 */

public class StatusBarHelper {
    private Activity activity;
    private View contentView;
    /**
     * Starts at 0, so the first layout with a nonzero visible height always triggers a resize.
     */
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams contentLayoutParams;
    // 记录根布局的高度
    private int rootViewHeightPrevious;

    private StatusBarHelper(Activity activity) {
        this.activity = activity;
        FrameLayout content = activity.findViewById(android.R.id.content);
        View childAt = content.getChildAt(0);
        if (childAt == null){
            //没有子视图时使用content本身
            childAt = activity.findViewById(android.R.id.content);
        }
        this.contentView = childAt;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        contentLayoutParams = contentView.getLayoutParams();
    }

    /**
     * No reference is returned; the helper stays reachable through the listener it registered on
     * the view tree.
     */
    public static void assistActivity(Activity activity) {
        new StatusBarHelper(activity);
    }

    // 计算contentView的高度
    private int computeUsableHeight() {
        Rect frame = new Rect();
        //获取当前页面窗口的显示范围
        contentView.getWindowVisibleDisplayFrame(frame);
        // The visible frame shrinks when the soft keyboard covers the bottom of the window.
        return (frame.bottom - frame.top);
    }

    /**
     * 导航栏是否显示
     */
    private Boolean isNavigationBarVisible() {
        //比较屏幕实际高度与可用显示高度
        WindowManager wm = (WindowManager) ApplicationUtils.getApplication().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point usableSize = new Point();
        Point realSize = new Point();
        display.getSize(usableSize);          //可用显示区域的宽高
        display.getRealSize(realSize);   //屏幕的实际宽高
        // Any difference between the real and usable heights is taken as a visible navigation bar.
        return realSize.y != usableSize.y;
    }

    /**
     * 底部导航栏的高度
     */
    private int getNavigationBarHeight() {
        if (isNavigationBarVisible() == false) {
            return 0;
        } else {
            int resourceId = ApplicationUtils.getApplication().getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            return ApplicationUtils.getApplication().getResources().getDimensionPixelSize(resourceId);
        }
    }


    private void possiblyResizeChildOfContent() {
        int statusBarHeight = UrlResolver.getStatusBarHeight(activity.getApplicationContext());
        // 获取当前可用高度
        int usableHeightNow = computeUsableHeight();
        // 获取当前窗口的根布局
        View rootView = contentView.getRootView();
        // 记录根布局的当前高度
        int rootViewHeightCur = rootView.getHeight();
        // 可用高度变化，或根布局高度与上次记录不同时才重新计算
        if (usableHeightNow != usableHeightPrevious
                || (rootViewHeightPrevious != 0 && rootViewHeightPrevious != rootViewHeightCur)) {
            // Saved before the pre-API-19 adjustment, so the next comparison uses the raw root
            // height.
            int rootViewHeight = contentView.getRootView().getHeight();
             rootViewHeightPrevious = rootViewHeight;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // 19版本
                // 获取屏幕的可用工作区域大小
                Rect r = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                rootViewHeight -= r.top;
            }
           // A gap of more than one sixth of the root height is read as the keyboard being open.
           // With a 1920 root and 1100 visible, 820 > 320, so the content becomes 1100 plus the
           // status bar height.
           if ( Math.abs(rootViewHeight - usableHeightNow) > rootViewHeight / 6) {
               int realContentViewHeight = usableHeightNow + statusBarHeight;
               contentLayoutParams.height = realContentViewHeight;
           }else {
               {
                   // Keyboard closed: the target is the visible height plus the navigation bar and
                   // status bar.
                   int navibarHeight = getNavigationBarHeight();
                   int computeUsableHeight = computeUsableHeight();
                   int realContentViewHeight = navibarHeight + computeUsableHeight + statusBarHeight;
                   // The navigation bar comes off the root only when the target lies within 10
                   // pixels of it. With root 2000 and nav 120, a target of 1995 becomes 2005 >
                   // 2000, so the height is 1880. A target of 1900 or 2010 leaves the full 2000.
                   if (realContentViewHeight - 10 < rootViewHeight){
                       realContentViewHeight += 10;
                       if ( rootViewHeight < realContentViewHeight){
                           contentLayoutParams.height = rootViewHeight -  navibarHeight;
                       }else {
                           contentLayoutParams.height = rootViewHeight;
                       }
                   }else{
                       contentLayoutParams.height = rootViewHeight;
                   }
               }
           }
            // set the content view's height as the height between the top of the screen and the soft
            // keyboard
            contentView.setLayoutParams(contentLayoutParams);
            contentView.requestLayout();
            // Saved only after a resize, so an unchanged visible height on the next pass does
            // nothing unless the root height changed.
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * 检查底部是否存在底部导航栏
     * @param context
     * @return 返回true表示底部存在底部导航栏
     */
    public boolean hasNavigationBar(Context context){
        boolean hasBar=false;
        ViewConfiguration vc = ViewConfiguration.get(context);
        // A bar is reported only when there is neither a permanent menu key nor a hardware back
        // key; the single & evaluates both checks.
        hasBar= !vc.hasPermanentMenuKey() & !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return hasBar;
    }
}
