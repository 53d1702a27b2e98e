/*
 * Carries out share requests from a web page. share parses the JSON into WebShareData and checks
 * that the target app is installed. If needed, it loads a remote image or decodes an inline one,
 * saves it to the image cache, and then sends it either to QQ/Qzone through the Tencent SDK or to
 * WeChat through explicit intents. Every outcome reaches the page as an integer through
 * notifyResult. QQ outcomes arrive through onActivityResult and ShareListener. WeChat intents
 * return nothing, so checkShareResult infers the outcome from how long the user stayed away after
 * lastShareTime. captureScreenshot is a separate path that saves the current window as a JPEG.
 */
package com.zenmelix.box.ui.webview.bridge;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.lk.qqlib.base.ApplicationUtils;
import com.zenmelix.box.base.BaseActivity;
import com.zenmelix.box.ui.webview.bean.WebShareData;
import com.zenmelix.box.ui.webview.dsbridge.ResultCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import corelib.common.base.app.PackageUtils;
import lib.core.util.app.AppVersionInfo;
import app.common.lib.util.FileNameUtil;
import corelib.common.base.app.UrlResolver;
import app.image.ImageLoader;
import app.image.listener.BitmapResultCallback;
import net.calnovan.LogHelper;
import app.common.core.util.BitmapUtil;
import app.util.ImageUtils;
import app.util.JsonUtils;

public class WebShareHelper {
    private BaseActivity activity;
    private WebShareData shareData;
    /**
     * Replaced on every share call; notifyResult drops results while this is still null.
     */
    private ResultCallback<Integer> callback;
    /**
     * Created lazily by whichever of shareToQQ or shareToQzone runs first, then reused, so that
     * first call decides which createInstance overload is used.
     */
    private Tencent tencent;
    /**
     * Replaced for each QQ or Qzone share and never cleared, so onActivityResult keeps forwarding
     * to the latest listener.
     */
    private ShareListener qqListener;
    private String qqAppId;
    /**
     * Wall-clock milliseconds when a WeChat intent was started; zero means no WeChat share is
     * waiting for checkShareResult.
     */
    private long lastShareTime;
    /**
     * Never assigned here, so checkShareResult always uses its fallback of 3 seconds.
     */
    private int waitSeconds;
    /**
     * Set when a share launches an external screen; reset at the start of each share or capture
     * and by consumePendingShare.
     */
    private boolean pendingShare;

    public WebShareHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Writes the capture to one fixed cache file, share_screenshot.jpg, at JPEG quality 75. It
     * replies with a JSON string: result 1 plus picPath on success, or result 0 plus errMsg. Any
     * exception yields the fixed fallback JSON instead.
     */
    public void captureScreenshot(Activity activity, JSONObject json, ResultCallback<String> callback) {
        pendingShare = false;
        String fallbackResult = "{\"result\":0,\"errMsg\":\"截图发生异常\"}";
        try {
            Bitmap bitmap = captureScreen(activity);
            String outPath = ImageLoader.getCachePath() + "/share_screenshot.jpg";
            File outFile = new File(outPath);
            if (outFile.exists()) {
                outFile.delete();
            }

            JSONObject result = new JSONObject();
            if (bitmap != null) {
                // The returned path replaces outPath; an empty result means the save failed.
                outPath = ImageUtils.saveBitmapWithQuality(outPath, bitmap, Bitmap.CompressFormat.JPEG, 75);
                if (!TextUtils.isEmpty(outPath)) {
                    result.put("result", 1);
                    result.put("picPath", outPath);
                } else {
                    result.put("result", 0);
                    result.put("errMsg", "保存截图失败");
                }
            } else {
                result.put("result", 0);
                result.put("errMsg", "屏幕截图失败");
            }
            callback.onResult(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(fallbackResult);
        }
    }

    /**
     * Results go through notifyResult, not a return value. Parsing errors and any exception thrown
     * before an asynchronous step are reported as -1. Image loading continues in a callback, and
     * anything thrown there is outside this try block.
     */
    public void share(JSONObject json, ResultCallback<Integer> callback) {
        pendingShare = false;
        try {
            shareData = JsonUtils.fromJsonObject(json, WebShareData.class);
            this.callback = callback;
            // checkShareAppInstalled has already reported 0 or -2 when it returns false.
            if (!checkShareAppInstalled()) {
                return;
            }
            if (needsImageDownload()) {
                prepareShareImage(shareData.image_url);
            } else {
                // Only types 1 and 2 can reach this branch, because needsImageDownload returns
                // true for every other type. Here image_url is empty or an http URL, so it goes to
                // the SDK as a remote image.
                switch (shareData.type) {
                    case 1:
                        shareToQQ(false);
                        break;
                    case 2:
                        shareToQzone(false);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(-1);
        }
    }

    public boolean consumePendingShare() {
        if (pendingShare) {
            pendingShare = false;
            return true;
        }
        return false;
    }

    /**
     * This reports only when a WeChat share left lastShareTime set, and clears it afterwards so
     * each share is judged once. For example, returning 4000 ms after the intent started gives
     * 4000 > 3 * 1000, so the result is 1. Returning after 2000 ms gives -1.
     */
    public void checkShareResult() {
        if (lastShareTime > 0) {
            if (waitSeconds <= 0) {
                waitSeconds = 3;
            }
            long timeDiff = System.currentTimeMillis() - lastShareTime;
            if (timeDiff > waitSeconds * 1000) {
                notifyResult(1);
            } else {
                LogHelper.logErrorTagged("tag", "分享时间不足");
                notifyResult(-1);
            }
            lastShareTime = 0;
        }
    }

    /**
     * Types 1 and 2 need com.tencent.mobileqq, while 3, 4, 10 and 11 need com.tencent.mm; a
     * missing app reports 0. Any other type reports -2. A false return stops the share.
     */
    private boolean checkShareAppInstalled() {
        switch (shareData.type) {
            case 1:
            case 2:
                if (!PackageUtils.isInstalled("com.tencent.mobileqq")) {
                    notifyResult(0);
                    return false;
                }
                break;
            case 3:
            case 4:
            case 10:
            case 11:
                if (!PackageUtils.isInstalled("com.tencent.mm")) {
                    notifyResult(0);
                    return false;
                }
                break;
            default:
                notifyResult(-2);
                return false;
        }
        return true;
    }

    /**
     * Returns true when a screenshot composition is requested or the type is anything other than 1
     * or 2. For types 1 and 2 it returns true only for a non-empty image string that does not
     * start with "http", such as an inline "data:image/png;base64,..." value. A null shareData
     * returns false.
     */
    private boolean needsImageDownload() {
        if (shareData != null) {
            if (shareData.needScreenshot == 1) {
                return true;
            }
            if (shareData.type == 1 || shareData.type == 2) {
                if (TextUtils.isEmpty(shareData.image_url)) {
                    return false;
                }
                return !shareData.image_url.startsWith("http");
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    private Bitmap captureScreen(@NonNull Activity activity) {
        return captureView(activity.getWindow().getDecorView());
    }

    /**
     * An http URL is loaded asynchronously and saved in onLoadComplete. Any other string is
     * treated as "prefix,payload" and decoded from base64 on this thread. Both paths pick the
     * format the same way, save to buildShareFilePath, and either call shareImage or report -1.
     */
    private void prepareShareImage(String url) {
        if (url.startsWith("http")) {
            String filePath = buildShareFilePath(url);
            ImageLoader.displayInto(url, null, new BitmapResultCallback() {
                @Override
                public void onLoadFailed(String imageUri, View view, String failReason) {
                    reportShareError(2);
                }

                @Override
                public void onLoadComplete(String imageUri, View view, Bitmap bitmap) {
                    // Composed screenshots are always saved as PNG; otherwise the format follows a
                    // "png" substring in the URL.
                    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
                    if (shareData.needScreenshot == 1) {
                        bitmap = drawBlurOverlay(bitmap);
                    } else {
                        compressFormat = getCompressFormat(url);
                    }
                    String savePath = ImageUtils.saveBitmap(filePath, bitmap, compressFormat);
                    if (TextUtils.isEmpty(savePath)) {
                        reportShareError(2);
                    } else {
                        shareImage(savePath);
                    }
                }
            });
        } else {
            // For example, "data:image/png;base64,..." splits into the prefix
            // "data:image/png;base64", whose "png" selects PNG, and the payload in part 1. Strings
            // with fewer than two parts fall through to the error below.
            String[] strArr = url.split(",");
            if (strArr.length >= 2) {
                String prefix = strArr[0];
                String imageStr = strArr[1];
                Bitmap bitmap = ImageUtils.decodeBase64Bitmap(imageStr);
                if (bitmap != null) {
                    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
                    if (shareData.needScreenshot == 1) {
                        bitmap = drawBlurOverlay(bitmap);
                    } else {
                        compressFormat = getCompressFormat(prefix);
                    }
                    String savePath = ImageUtils.saveBitmap(buildShareFilePath(url), bitmap, compressFormat);
                    if (!TextUtils.isEmpty(savePath)) {
                        shareImage(savePath);
                    } else {
                        reportShareError(2);
                    }
                    // Returning here keeps a handled image from also reaching the error report
                    // below.
                    return;
                }
            }
            reportShareError(2);
        }
    }

    /**
     * For types 1 and 2, the saved local path overwrites image_url so the QQ methods send it under
     * their local-image key. Types 10 and 11 pass the path to the WeChat intents, and other types
     * do nothing here.
     */
    private void shareImage(String path) {
        switch (shareData.type) {
            case 1:
                shareData.image_url = path;
                shareToQQ(true);
                break;
            case 2:
                shareData.image_url = path;
                shareToQzone(true);
                break;
            case 10:
                shareToWeChat(path);
                break;
            case 11:
                shareToWeChatTimeline(path, shareData.content);
                break;
        }
    }

    private void reportShareError(int code) {
        notifyResult(-1);
    }

    /**
     * Starts the QQ share and lets ShareListener report the outcome later. The instance created
     * here uses the FileProvider authority packageName + ".fileprovider". The request type is 5
     * with no title or link only when both title and link_url are empty; otherwise it is 1,
     * carrying both.
     */
    private void shareToQQ(boolean localImg) {
        pendingShare = true;
        qqListener = new ShareListener(1);
        if (tencent == null) {
            loadQqAppId();
            tencent = Tencent.createInstance(qqAppId, activity.getApplicationContext(),
                    activity.getPackageName() + ".fileprovider");
        }
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(shareData.title) && TextUtils.isEmpty(shareData.link_url)) {
            LogHelper.logError(" 图片分享");
            bundle.putInt("req_type", 5);
        } else {
            LogHelper.logError(" 图文分享");
            bundle.putInt("req_type", 1);
            bundle.putString("title", shareData.title);
            bundle.putString("targetUrl", shareData.link_url);
        }
        if (!TextUtils.isEmpty(shareData.content)) {
            bundle.putString("summary", shareData.content);
        }
        // localImg is true only when shareImage passes a cache path; remote URLs go under
        // "imageUrl".
        if (localImg) {
            bundle.putString("imageLocalUrl", shareData.image_url);
        } else {
            bundle.putString("imageUrl", shareData.image_url);
        }
        bundle.putString("appName", AppVersionInfo.getVersionInfo(activity.getPackageName()).appName);
        tencent.shareToQQ(activity, bundle, qqListener);
    }

    /**
     * If the file is missing, this reports -1 without launching anything. The image goes to
     * WeChat's ShareImgUI through an explicit ACTION_SEND intent. On API 24 and above a content
     * Uri from the ".qiqiapp.fileprovider" authority is used with a read grant, and on older
     * versions a file Uri is used.
     */
    private void shareToWeChat(String imagePath) {
        Intent intent = null;
        Uri uriForFile = null;
        File file = new File(imagePath);
        if (!file.exists()) {
            notifyResult(-1);
            return;
        }
        pendingShare = true;
        intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(comp);
        intent.setAction("android.intent.action.SEND");
        intent.setType("image/*");

        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 给目标应用一个临时授权
            uriForFile = FileProvider.getUriForFile(ApplicationUtils.getApplication().getApplicationContext(), ApplicationUtils.getApplication().getPackageName() + ".qiqiapp.fileprovider", file);
        } else {
            uriForFile = Uri.fromFile(file);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
        activity.startActivity(intent);
        // Stamped after startActivity so that checkShareResult measures the time spent in WeChat.
        lastShareTime = System.currentTimeMillis();
    }

    /**
     * Picks one of three payloads: 1 is text only (file missing, content present), 2 is image only
     * (file exists, content empty) and 3 is both. For example, an existing file with content "hi"
     * gives type 3. The intent goes to WeChat's ShareToTimeLineUI and is timed through
     * lastShareTime.
     */
    private void shareToWeChatTimeline(String imagePath, String content) {
        int type;
        if (TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(content)) {
            notifyResult(-1);
            return;
        }
        pendingShare = true;
        Uri uriForFile = null;
        Intent intent = new Intent();
        File file = new File(imagePath);
        if (file.exists()) {
            if (TextUtils.isEmpty(content)) {
                type = 2;
            } else {
                type = 3;
            }
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 给目标应用一个临时授权
                uriForFile = FileProvider.getUriForFile(ApplicationUtils.getApplication().getApplicationContext(), ApplicationUtils.getApplication().getPackageName() + ".qiqiapp.fileprovider", file);
            } else {
                uriForFile = Uri.fromFile(file);
            }
        } else {
            if (TextUtils.isEmpty(content)) {
                notifyResult(-1);
                return;
            }
            type = 1;
        }
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction("android.intent.action.SEND");
        intent.setType("image/*");
        switch (type) {
            case 1:
                // Text is sent under the "Kdescription" extra and the image under EXTRA_STREAM.
                intent.putExtra("Kdescription", content);
                break;
            case 2:
                intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                break;
            case 3:
                intent.putExtra("Kdescription", content);
                intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                break;
        }
        activity.startActivity(intent);
        lastShareTime = System.currentTimeMillis();
    }

    /**
     * Unlike shareToQQ, request type 3 is set when either the title or the link is empty, and then
     * neither is put in the bundle. The single image is wrapped in a one-element list. The
     * instance created here uses the overload without a FileProvider authority.
     */
    private void shareToQzone(boolean isLocalPath) {
        pendingShare = true;
        qqListener = new ShareListener(2);
        if (tencent == null) {
            loadQqAppId();
            tencent = Tencent.createInstance(qqAppId, activity.getApplicationContext());
        }
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(shareData.title) || TextUtils.isEmpty(shareData.link_url)) {
            bundle.putInt("req_type", 3);
        } else {
            bundle.putString("title", shareData.title);
            bundle.putString("targetUrl", shareData.link_url);
        }
        if (!TextUtils.isEmpty(shareData.content)) {
            bundle.putString("summary", shareData.content);
        }
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(shareData.image_url);
        if (isLocalPath) {
            bundle.putStringArrayList("imageLocalUrl", imageUrls);
        } else {
            bundle.putStringArrayList("imageUrl", imageUrls);
        }
        tencent.shareToQzone(activity, bundle, qqListener);
    }

    /**
     * Reads the config only while qqAppId is still empty. If the config value is empty, qqAppId
     * stays null and is passed to createInstance as it is.
     */
    private void loadQqAppId() {
        if (TextUtils.isEmpty(qqAppId)) {
            String ret = UrlResolver.getConfig("QQ_SHARE_APPID");
            if (!TextUtils.isEmpty(ret)) {
                // the app id follows a 7-character prefix in the meta-data value
                qqAppId = ret.substring(7);
            }
        }
    }

    /**
     * Turns drawing-cache use on for the view and copies the cached bitmap so the result is not
     * tied to the view's cache. If no cache is available, it measures and lays out the view
     * unconstrained and tries again. As a last resort it draws the view into a new RGB_565 bitmap.
     * Both original cache flags are restored before returning.
     */
    private Bitmap captureView(View view) {
        if (view == null) {
            return null;
        } else {
            boolean enableCache = view.isDrawingCacheEnabled();
            boolean willNotCacheDrawing = view.willNotCacheDrawing();
            view.setDrawingCacheEnabled(true);
            view.setWillNotCacheDrawing(false);
            Bitmap bitmap = view.getDrawingCache();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap = Bitmap.createBitmap(bitmap);
            } else {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                view.buildDrawingCache();
                Bitmap bitmap1 = view.getDrawingCache();
                if (bitmap1 != null && !bitmap1.isRecycled()) {
                    bitmap = Bitmap.createBitmap(bitmap1);
                } else {
                    bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmap);
                    view.draw(canvas);
                }
            }
            view.setWillNotCacheDrawing(willNotCacheDrawing);
            view.setDrawingCacheEnabled(enableCache);
            return bitmap;
        }
    }

    /**
     * The match is case-sensitive, so "a.png" gives PNG while "a.PNG" or "a.webp" gives JPEG.
     */
    private Bitmap.CompressFormat getCompressFormat(String str) {
        if (str.contains("png")) {
            return Bitmap.CompressFormat.PNG;
        } else {
            return Bitmap.CompressFormat.JPEG;
        }
    }

    /**
     * The background is the saved screenshotPath image or, if that is empty, a live capture. It is
     * darkened with #75000000 (alpha 0x75, about 46%), and img is drawn over it with 10dp rounded
     * corners, scaled to full width and pinned to the bottom edge. For example, a 1080x1920
     * background and a 540x300 image give ratio 2.0 and a 600px drawn height, so dst is (0, 1320,
     * 1080, 1920). Without a background, img is returned unchanged.
     */
    private Bitmap drawBlurOverlay(Bitmap img) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(shareData.screenshotPath)) {
            bitmap = captureScreen(activity);
        } else {
            bitmap = ImageUtils.loadBitmap(shareData.screenshotPath);
        }
        if (bitmap != null) {
            img = BitmapUtil.toRoundCorner(img, UrlResolver.dpToPx(10.0F), 3);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.parseColor("#75000000"));
            Rect src = new Rect(0, 0, img.getWidth(), img.getHeight());
            int height = bitmap.getWidth();
            double ratio = 1.0 * height / img.getWidth();
            height = (int) (ratio * img.getHeight());
            height = bitmap.getHeight() - height;
            Rect dst = new Rect(0, height, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(img, src, dst, null);
            return bitmap;
        } else {
            return img;
        }
    }

    /**
     * The file name is a type-specific prefix plus the MD5 of the URL plus .png or .jpg, chosen by
     * the same "png" test as getCompressFormat. For example, type 10 with ".../a.png" becomes
     * share_friend_<md5>.png. The same URL and type always map to the same file, which is
     * overwritten.
     */
    private String buildShareFilePath(String url) {
        String prefix = "";
        switch (shareData.type) {
            case 1:
                prefix = "share_qq_" + FileNameUtil.md5(url);
                break;
            case 2:
                prefix = "share_qzone_" + FileNameUtil.md5(url);
                break;
            case 10:
                prefix = "share_friend_" + FileNameUtil.md5(url);
                break;
            case 11:
                prefix = "share_timeline_" + FileNameUtil.md5(url);
                break;
        }
        if (url.contains("png")) {
            prefix += ".png";
        } else {
            prefix += ".jpg";
        }
        LogHelper.logDebugTagged("tag", "fileName==" + prefix);
        return (ImageLoader.getCachePath() + "/" + prefix);
    }

    /**
     * The codes sent are 1 for success, -1 for failure, 0 when the app is not installed, -2 for an
     * unknown type and 2 when the user cancels.
     */
    private void notifyResult(int result) {
        if (callback != null) {
            LogHelper.logErrorTagged("tag", "shareResultBack result:" + result);
            callback.onResult(result);
        }
    }

    /**
     * Has an effect only after a QQ or Qzone share has created a listener; the SDK then calls
     * ShareListener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (qqListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    /**
     * Turns Tencent SDK callbacks into result codes. onComplete reports 1 when the JSON "ret"
     * field is 0 and -1 otherwise, and reports nothing for a null response. Errors report -1,
     * cancels report 2 and warnings are ignored.
     */
    private class ShareListener implements IUiListener {

        ShareListener(int type) {
        }

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (jsonResponse.optInt("ret") == 0) {
                notifyResult(1);
            } else {
                notifyResult(-1);
            }
        }

        @Override
        public void onError(UiError e) {
            notifyResult(-1);
        }

        @Override
        public void onCancel() {
            notifyResult(2);
        }

        @Override
        public void onWarning(int code) {

        }
    }

}
