/*
 * Shows a modal prompt, built entirely in code, warning that downloading over the mobile network
 * will use mobile data and asking whether to continue. onCreate turns off outside-touch dismissal
 * and then builds a centred white rounded card holding a message and two buttons. Either button
 * closes the activity without animation and then records the choice through
 * AppLoaderFacade.setAllowMobileData: cancel passes false, continue passes true. Back presses and
 * touches on the background are swallowed, so the prompt closes only when a choice is made.
 */
package com.lk.qqlib.apploader;

import corelib.common.base.app.UrlResolver;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NonWifiWarnActivity extends Activity {
    /**
     * Filled rounded rectangle; color must be a string Color.parseColor accepts, such as
     * "#FFFFFF", or it throws IllegalArgumentException.
     */
    private GradientDrawable createSolidRoundDrawable(int radius, String color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(Color.parseColor(color));
        return gradientDrawable;
    }

    /**
     * Like createSolidRoundDrawable but with a caller-chosen shape and an outline; strokeWidth is
     * taken as pixels, which is why the caller passes a converted value.
     */
    private GradientDrawable createStrokedRoundDrawable(int shape, float radius, String color, int strokeWidth, String colorString) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(shape);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(Color.parseColor(color));
        gradientDrawable.setStroke(strokeWidth, Color.parseColor(colorString));
        return gradientDrawable;
    }

    /**
     * overridePendingTransition(0, 0) right after finish removes the default exit animation, so
     * the prompt vanishes at once.
     */
    private void closeDialog() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Stops a touch outside the window from finishing the activity; touches inside the window
        // are handled by the root listener set in buildLayout.
        setFinishOnTouchOutside(false);
        buildLayout();
    }

    /**
     * Left empty so Back cannot close the prompt without one of the two buttons recording a
     * choice.
     */
    @Override
    public void onBackPressed() {
    }

    private void buildLayout() {
        // Each size passes through UrlResolver.dpToPx before it is used as a pixel value in layout
        // params, paddings and corner radii.
        int cornerRadius = UrlResolver.dpToPx(8.0f);
        int dialogWidth = UrlResolver.dpToPx(290.0f);
        UrlResolver.dpToPx(20.0f);
        int buttonGap = UrlResolver.dpToPx(10.0f);
        int sidePadding = UrlResolver.dpToPx(26.0f);
        int bottomPadding = UrlResolver.dpToPx(24.0f);
        int buttonRadius = UrlResolver.dpToPx(22.0f);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setBackgroundDrawable(createSolidRoundDrawable(cornerRadius, "#FFFFFF"));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(linearLayout, layoutParams);
        // An empty view of height sidePadding acts as top spacing above the message, matching the
        // padding on its sides.
        linearLayout.addView(new View(this), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sidePadding));
        TextView textView = new TextView(this);
        textView.setText("当前为移动网络状态，下载将消耗移动网络流量，是否继续下载？");
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setTextSize(16.0f);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(sidePadding, 0, sidePadding, bottomPadding);
        linearLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttonRow = new LinearLayout(this);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setPadding(sidePadding, 0, sidePadding, bottomPadding);
        // Fixed row height with bottomPadding inside it: 70 − 24 leaves about 46 dp for the
        // buttons, roughly twice the 22 dp buttonRadius, which gives them fully rounded ends.
        int buttonRowHeight = UrlResolver.dpToPx(70.0f);
        linearLayout.addView(buttonRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonRowHeight));
        linearLayout.setWeightSum(54.0f);
        TextView cancelButton = new TextView(this);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setText("取消");
        cancelButton.setTextSize(16.0f);
        cancelButton.setTextColor(Color.parseColor("#1677FF"));
        cancelButton.setBackgroundDrawable(createStrokedRoundDrawable(GradientDrawable.RECTANGLE, buttonRadius, "#ffffff", UrlResolver.dpToPx(1.0f), "#1677FF"));
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cancelParams.weight = 31.0f;
        cancelParams.leftMargin = 0;
        // buttonGap sits on both inner sides, as cancel's right margin and continue's left margin,
        // so the buttons end up 10 + 10 = 20 dp apart.
        cancelParams.rightMargin = buttonGap;
        buttonRow.addView(cancelButton, cancelParams);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The prompt is closed first and the refusal is then stored as false through the
                // facade.
                NonWifiWarnActivity.this.closeDialog();
                AppLoaderFacade.setAllowMobileData(false);
            }
        });
        TextView continueButton = new TextView(this);
        continueButton.setGravity(Gravity.CENTER);
        continueButton.setText("继续下载");
        continueButton.setTextSize(16.0f);
        continueButton.setTextColor(Color.WHITE);
        continueButton.setBackgroundDrawable(createSolidRoundDrawable(buttonRadius, "#1677FF"));
        LinearLayout.LayoutParams continueParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        continueParams.weight = 23.0f;
        continueParams.leftMargin = buttonGap;
        continueParams.rightMargin = 0;
        buttonRow.addView(continueButton, continueParams);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NonWifiWarnActivity.this.closeDialog();
                // Continue is the only path in this class that passes true.
                AppLoaderFacade.setAllowMobileData(true);
            }
        });
        // The root fills the window and centres the 290 dp card, so the area around the card still
        // belongs to this content view and reaches its touch listener.
        setContentView(relativeLayout);
        // Swallow all touches so the dialog cannot be dismissed by tapping the background
        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the event; the buttons have click listeners and take
                // their own taps, so only touches outside them reach this listener.
                return true;
            }
        });
    }
}
