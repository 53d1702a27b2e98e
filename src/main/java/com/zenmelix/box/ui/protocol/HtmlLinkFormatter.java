/*
 * Turns an HTML string into styled text whose links, when tapped, open their URL in the app's own
 * web page instead of going through the default URLSpan handling. Each link is drawn in green with
 * no underline.
 */
package com.zenmelix.box.ui.protocol;

import net.calnovan.LogHelper;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.zenmelix.box.base.BaseActivity;
import com.zenmelix.box.config.GlobalSettings;
import com.zenmelix.box.ui.webview.aty.WebActivity;
import com.zenmelix.box.ui.webview.aty.WebX5Activity;
import com.zenmelix.box.ui.webview.bean.WebPageInfoBean;

/**
 * Html格式 字符串
 */
public class HtmlLinkFormatter {
    public SpannableStringBuilder toSpannable(BaseActivity activity,String htmlString) {
        Spanned htmlSpanned = Html.fromHtml(htmlString);
        // The Spanned returned by Html.fromHtml is copied into a builder, because spans are
        // swapped below.
        SpannableStringBuilder spannable = new SpannableStringBuilder(htmlSpanned);
        int length = htmlSpanned.length();
        URLSpan[] urlSpans = spannable.getSpans(0, length, URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            UrlClickSpan span = new UrlClickSpan(urlSpan.getURL(), activity);
            // The new span takes the link's exact start, end and flags before the URLSpan is
            // removed, so the linked text range is unchanged.
            spannable.setSpan(span, spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), spannable.getSpanFlags(urlSpan));
            spannable.removeSpan(urlSpan);
        }
        return spannable;
    }

    private static class UrlClickSpan extends ClickableSpan {
        private String url;
        private BaseActivity activity;

        UrlClickSpan(String url, BaseActivity activity) {
            this.url = url;
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            LogHelper.logErrorTagged("tag", "url:" + url);
            // No navigation bar (showNav 0), no open animation (animType 0), and back closes the
            // screen (backAction 0).
            WebPageInfoBean pageInfo = new WebPageInfoBean();
            pageInfo.url = url;
            pageInfo.openAnimType = 0;
            pageInfo.backAction = 0;
            // GlobalSettings.useX5 picks the web page activity, the same switch used for the game
            // pages.
            if (GlobalSettings.useX5) {
                WebX5Activity.start(activity, pageInfo);
            } else {
                WebActivity.start(activity, pageInfo);
            }
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // Not calling super skips the default link color and underline, leaving only this
            // green without underline.
            paint.setColor(Color.parseColor("#119C51"));
            paint.setUnderlineText(false);
        }
    }
}
