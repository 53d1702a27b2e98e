/*
 * Shows an optional title, an optional body and zero, one or two buttons, all configured through
 * setters before show(). When onCreate calls createView, it picks a width ratio from the
 * orientation and binds the inflated layout. When the window attaches, initViews applies the text,
 * alignment, visibility, button mode, colours and click handlers. Button clicks and back presses
 * go to the DialogCallback, and the dialog itself closes only on a cancelable back press.
 */
package com.zenmelix.box.ui.dialog.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.databinding.DataBindingUtil;

import com.zenmelix.box.databinding.DialogBtnTwoBinding;
import com.zenmelix.box.ui.dialog.base.BaseDialog;
import com.zenmelix.box.ui.dialog.base.DialogCallback;
import com.sy77.app.home.R;
import corelib.common.base.app.UrlResolver;

/**
 * 对话框
 */

public class ButtonsDialog extends BaseDialog<ButtonsDialog> {

    private CharSequence titleText;
    /**
     * Used only when titleText is empty; it is parsed with Html.fromHtml.
     */
    private String titleHtml;
    private CharSequence contentText;
    /**
     * Used only when contentText is empty; it is parsed with Html.fromHtml.
     */
    private String contentHtml;
    private String leftButtonText;
    private String rightButtonText;
    private String singleButtonText;
    /**
     * 标题与内容的对齐方式
     */
    private TextGravity titleGravity = TextGravity.Center;
    private TextGravity contentGravity = TextGravity.Center;
    private DialogCallback listener;
    /**
     * Mirrors the platform flag, true by default as a Dialog is, so onBackPressed can check it.
     */
    private boolean cancelable = true;
    /**
     * When true, links in the content become tappable; it is applied in initViews.
     */
    private boolean clickableLinks;
    /**
     * 0：无按钮，1：单按钮，2：双按钮
     */
    private int buttonMode;
    /**
     * Set in createView and read in initViews, so it is non-null from attach onward.
     */
    private DialogBtnTwoBinding binding;

    /**
     * For every colour field, 0 means "not set" and leaves the layout's own colour in place.
     */
    @ColorInt
    private int leftButtonBgColor;
    @ColorInt
    private int rightButtonBgColor;
    @ColorInt
    private int singleButtonTextColor;
    @ColorInt
    private int singleButtonBgColor;
    @ColorInt
    private int leftButtonTextColor;
    @ColorInt
    private int rightButtonTextColor;
    /**
     * For every background resource field, 0 means "not set"; a nonzero resource wins over the
     * matching background colour.
     */
    @DrawableRes
    private int leftButtonBgRes;
    @DrawableRes
    private int rightButtonBgRes;
    @DrawableRes
    private int singleButtonBgRes;

    public ButtonsDialog(Context context, int buttonMode) {
        super(context);
        this.buttonMode = buttonMode;
    }

    /**
     * Leaves buttonMode at 0, so no buttons are shown unless setButtonMode is called before show.
     */
    public ButtonsDialog(Context context) {
        super(context);
    }

    /**
     * Read only in initViews, so it must be set before the dialog is attached.
     */
    public void setButtonMode(int buttonMode) {
        this.buttonMode = buttonMode;
    }

    /**
     * Wins over titleHtml whenever it is non-empty.
     */
    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setContentText(CharSequence contentText) {
        this.contentText = contentText;
    }

    public void setLeftButtonText(String leftButtonText) {
        this.leftButtonText = leftButtonText;
    }

    public void setRightButtonText(String rightButtonText) {
        this.rightButtonText = rightButtonText;
    }

    public void setSingleButtonText(String singleButtonText) {
        this.singleButtonText = singleButtonText;
    }

    public void enableClickableLinks() {
        clickableLinks = true;
    }

    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onBackPressed() {
        // When not cancelable, a back press does nothing at all, because super.onBackPressed is
        // not called. Otherwise the dialog is cancelled first and then onCancel is reported.
        if (cancelable) {
            cancel();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        // Keeps the mirrored flag in step with the platform one that onBackPressed relies on.
        cancelable = flag;
    }

    @Override
    public View createView() {

        //横屏时限制宽度
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int scaledScreenWidth = scaledScreenWidth();
            //不超过270
            if (scaledScreenWidth > 270) {
                // Example: if scaledScreenWidth is 640 for a 1920 px screen, the ratio is 0.421875
                // and BaseDialog gives 1920 × 0.421875 = 810 px, which is 270/640 of the width.
                float widthRatio = 270f / scaledScreenWidth;
                setWidthRatio(widthRatio);
            }
        } else {
            setWidthRatio(0.72f);
        }
        View rootView = View.inflate(context, R.layout.dialog_btn_two, null);
        // DataBindingUtil.bind identifies the generated binding class from this root tag.
        rootView.setTag("layout/dialog_btn_two_0");
        binding = DataBindingUtil.bind(rootView);
        return rootView;
    }

    @Override
    public void initViews() {

        binding.dialogTitle.setGravity(titleGravity.getGravity());
        // Precedence is plain text, then HTML; if both are empty the view is hidden, which also
        // affects the spacer below.
        if (!TextUtils.isEmpty(titleText)) {
            binding.dialogTitle.setText(titleText);
        } else if (!TextUtils.isEmpty(titleHtml)) {
            binding.dialogTitle.setText(Html.fromHtml(titleHtml));
        } else {
            binding.dialogTitle.setVisibility(View.GONE);
        }

        binding.dialogContent.setGravity(contentGravity.getGravity());
        if (!TextUtils.isEmpty(contentText)) {
            binding.dialogContent.setText(contentText);
        } else if (!TextUtils.isEmpty(contentHtml)) {
            binding.dialogContent.setText(Html.fromHtml(contentHtml));
        } else {
            binding.dialogContent.setVisibility(View.GONE);
        }

        // A transparent highlight keeps tapped links from showing a coloured selection box.
        if (clickableLinks) {
            binding.dialogContent.setMovementMethod(LinkMovementMethod.getInstance());
            binding.dialogContent.setHighlightColor(Color.TRANSPARENT);
        }

        // The spacer appears only when both title and content are visible.
        if (binding.dialogTitle.getVisibility() != View.GONE && binding.dialogContent.getVisibility() != View.GONE) {
            binding.dialogSpace.setVisibility(View.VISIBLE);
        } else {
            binding.dialogSpace.setVisibility(View.GONE);
        }

        // Modes are 0 for no button row, 1 for a single button and 2 for left/right buttons; any
        // other value leaves the inflated layout unchanged.
        if (buttonMode == 0) {
            binding.dialogBtnLL.setVisibility(View.GONE);
        } else if (buttonMode == 1) {
            binding.dialogBtnLeft.setVisibility(View.GONE);
            binding.dialogBtnRight.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(singleButtonText)) {
                binding.dialogBtn.setText(singleButtonText);
            }
            // The resource background is checked first, so a colour is used only when no resource
            // is set.
            if (singleButtonBgRes != 0) {
                binding.dialogBtn.setBackgroundResource(singleButtonBgRes);
            } else if (singleButtonBgColor != 0) {
                binding.dialogBtn.setBackgroundColor(singleButtonBgColor);
            }
            //字体颜色
            if (singleButtonTextColor != 0) {
                binding.dialogBtn.setTextColor(singleButtonTextColor);
            }
            // None of the click handlers dismiss the dialog; it stays open unless the listener
            // closes it.
            binding.dialogBtn.setOnClickListener(
                    (View view) -> onSingleClick(view)
            );
        } else if (buttonMode == 2) {
            binding.dialogBtn.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(leftButtonText)) {
                binding.dialogBtnLeft.setText(leftButtonText);
            }
            if (leftButtonBgRes != 0) {
                binding.dialogBtnLeft.setBackgroundResource(leftButtonBgRes);
            } else if (leftButtonBgColor != 0) {
                binding.dialogBtnLeft.setBackgroundColor(leftButtonBgColor);
            }
            if (leftButtonTextColor != 0) {
                binding.dialogBtnLeft.setTextColor(leftButtonTextColor);
            }
            // The left button reports onPositive and the right button reports onNegative.
            binding.dialogBtnLeft.setOnClickListener(
                    (View view) -> onLeftClick(view)
            );
            if (!TextUtils.isEmpty(rightButtonText)) {
                binding.dialogBtnRight.setText(rightButtonText);
            }
            if (rightButtonBgRes != 0) {
                binding.dialogBtnRight.setBackgroundResource(rightButtonBgRes);
            } else if (rightButtonBgColor != 0) {
                binding.dialogBtnRight.setBackgroundColor(rightButtonBgColor);
            }
            if (rightButtonTextColor != 0) {
                binding.dialogBtnRight.setTextColor(rightButtonTextColor);
            }
            binding.dialogBtnRight.setOnClickListener(
                    (View view) -> onRightClick(view)
            );
        }
    }

    private void onSingleClick(View v) {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    private void onLeftClick(View v) {
        if (listener != null) {
            listener.onPositive();
        }
    }

    private void onRightClick(View v) {
        if (listener != null) {
            listener.onNegative();
        }
    }

    /**
     * Maps an alignment choice to the Gravity constant applied to the title and content views.
     */
    public enum TextGravity {
        /**
         * 左对齐
         */
        Left("left", Gravity.LEFT),
        /**
         * 右对齐
         */
        Right("right", Gravity.RIGHT),
        /**
         * 中对齐
         */
        Center("center", Gravity.CENTER);

        private int gravity;

        TextGravity(String value, int gravity) {
            this.gravity = gravity;
        }

        public int getGravity() {
            return gravity;
        }
    }

    /**
     * 缩放后的宽度
     */
    private int scaledScreenWidth() {
        // Passes the display width in pixels through UrlResolver.pxToDp; createView compares the
        // result with 270.
        return UrlResolver.pxToDp(context.getResources().getDisplayMetrics().widthPixels);
    }
}
