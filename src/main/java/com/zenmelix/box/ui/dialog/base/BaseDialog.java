/*
 * Base for full-screen dialogs that wrap a subclass's view in a fixed frame. On the first show,
 * onCreate builds a centred root LinearLayout sized to the screen width and maxHeight, puts a
 * vertical content layout inside it, and adds the view from createView. onAttachedToWindow then
 * calls initViews and sizes the content layout from widthRatio and heightRatio. Because of that
 * order, anything a subclass or caller sets before show(), including a ratio set in createView, is
 * used. A tap on the root around the content dismisses the dialog only while
 * canceledOnTouchOutside is true.
 */
package com.zenmelix.box.ui.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sy77.app.home.R;
import corelib.common.base.app.UrlResolver;

/**
 * The self type T lets setWidthRatio return the concrete subclass, so calls can be chained.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
    protected           Context          context;
    protected           DisplayMetrics   displayMetrics;
    protected           View             contentView;
    /**
     * Filled in onCreate as display height minus UrlResolver.getStatusBarHeight, in pixels; the
     * root layout and any nonzero heightRatio use it.
     */
    protected           float            maxHeight;
    protected           boolean          canceledOnTouchOutside;
    protected           String           tag;
    protected           float            widthRatio  = 1.0f;
    /**
     * 0 keeps the content at WRAP_CONTENT height, 1 uses maxHeight exactly, and any other value
     * scales maxHeight.
     */
    protected           float            heightRatio = 0f;
    protected           LinearLayout     rootLayout;
    protected           LinearLayout     contentLayout;

    public BaseDialog(final Context context) {
        super(context, R.style.DialogTheme);
        final Handler handler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.tag = getClass().getSimpleName();
        // Goes through the override below, so the canceledOnTouchOutside field starts out true
        // like the platform flag.
        setCanceledOnTouchOutside(true);
    }

    /**
     * 窗口附加时初始化控件
     */
    public abstract void initViews();

    /**
     * 创建内容布局
     */
    public abstract View createView();

    /**
     * Calls super.dismiss() directly because dismiss() is overridden to come here; calling
     * dismiss() from this method would recurse forever.
     */
    public void dismissDialog() {
        super.dismiss();
    }

    /**
     * 設置寬度的屏幕比例
     *
     * @param widthRatio
     * @return
     */
    public T setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
        // The unchecked cast holds as long as each subclass passes itself as T. The value only
        // takes effect if set before onAttachedToWindow runs.
        return (T) this;
    }

    @Override
    public void setCanceledOnTouchOutside(final boolean cancel) {
        canceledOnTouchOutside = cancel;
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        dismissDialog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 按宽高比例设置内容区域大小，比例为0时使用Wrap_Content
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs before sizing, once onCreate has already created and added the content view, so
        // subclass views exist when initViews touches them.
        initViews();
        int width;
        if (widthRatio == 0f) {
            width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            String sizeInfo = "screen w:" + displayMetrics.widthPixels + ",dialog width:" + displayMetrics.widthPixels * widthRatio;
            // Truncates toward zero; for example, 1080 px × 0.72 = 777.6, giving 777 px.
            width = (int) (displayMetrics.widthPixels * widthRatio);
        }
        // Example: heightPixels 2340 with a status bar value of 60 gives maxHeight 2280, so ratio
        // 0.5 gives 1140 px, ratio 1 gives 2280 and ratio 0 gives WRAP_CONTENT.
        int height = heightRatio != 0f
                ? (int) (heightRatio == 1f ? maxHeight : maxHeight * heightRatio)
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /*
     * <p>添加一个父View供子类调用<p/>
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onAttachedToWindow reads displayMetrics and maxHeight, so it relies on onCreate having
        // run first, as it does during show().
        displayMetrics = context.getResources().getDisplayMetrics();
        maxHeight = displayMetrics.heightPixels - UrlResolver.getStatusBarHeight(context);

        rootLayout = new LinearLayout(context);
        rootLayout.setGravity(Gravity.CENTER);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // createView is called once per onCreate; subclasses also pick their width ratio inside
        // it.
        contentView = createView();
        contentLayout.addView(contentView);
        rootLayout.addView(contentLayout);

        // Hook for subclasses, called after the content view is in the layout tree but before
        // setContentView.
        onViewInflated(contentView);
        // The root covers the full width and maxHeight, so its click area is everything around the
        // centred content.
        setContentView(rootLayout, new ViewGroup.LayoutParams(displayMetrics.widthPixels, (int) maxHeight));

        // Only taps that land on the root itself reach this listener; the content view is made
        // clickable right after so taps on it stop there.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canceledOnTouchOutside) {
                    dismiss();
                }
            }
        });

        //防止子项点击数据直接穿透
        contentView.setClickable(true);

    }

    /**
     * Does nothing by default; subclasses may override it.
     */
    public void onViewInflated(final View view) {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
