/*
 * Turns a list of picked image files into compressed bytes on a background thread and posts one
 * JSON string, {"picArr":[{"pic","srcPath"}]}, to the main thread. Each file is measured first,
 * then decoded with a sample size. Depending on which limit is positive, it is then scaled to
 * maxEdge, quality-reduced toward maxSizeKb, or encoded once at quality 60. Each "pic" is Base64
 * of the bytes when returnBase64 is set, otherwise the value ImageUtils.saveBytes returns for a
 * cache file.
 */
package com.zenmelix.box.ui.imagepicker;

import net.calnovan.LogHelper;
import app.util.ImageUtils;
import app.image.ImageLoader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.zenmelix.box.util.file.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageCompressor {

    /**
     * Bound to the main looper so callbacks run on the UI thread even though compression runs on a
     * worker thread.
     */
    private final Handler mainHandler;
    private final boolean returnBase64;
    /**
     * Longest side allowed, in pixels; 0 or less turns off scaling.
     */
    private final int maxEdge;
    /**
     * Size target in KB; 0 or less turns off the quality loop.
     */
    private final int maxSizeKb;

    public interface CompressCallback {
        void onError(String msg);

        void onSuccess(String base64Content);
    }

    ImageCompressor(boolean returnBase64, int maxEdge, int maxSizeKb) {
        this.returnBase64 = returnBase64;
        this.maxEdge = maxEdge;
        this.maxSizeKb = maxSizeKb;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns the encoded bytes or null, and recycles the bitmap, so the caller must not use the
     * bitmap afterwards. JPEG is used unless isPng is set.
     */
    private byte[] compressBitmap(boolean isPng, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            Bitmap.CompressFormat format = isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            int compressRate = 100;
            bitmap.compress(format, compressRate, bao);

            //逐步降低质量，直到不超过 maxSizeKb 或质量降到 40
            if (maxSizeKb > 0) {
                // Lowers quality in steps of 5 from 100 until the size in whole KB is at most
                // maxSizeKb. The last try is at 40, so a larger result can still be returned.
                // Example: with maxSizeKb 300 and 420 KB at quality 100, it re-encodes at 95, 90
                // and so on until the result fits.
                while (compressRate > 40) {
                    byte[] photoByte = bao.toByteArray();
                    // Because of integer division, up to 1023 bytes over the limit still pass.
                    if (photoByte.length / 1024 > maxSizeKb) {
                        bao.reset();
                        compressRate = compressRate - 5;
                        bitmap.compress(format, compressRate, bao);
                    } else {
                        break;
                    }
                }
            }

            bitmap.recycle();
            byte[] bys = bao.toByteArray();
            bao.close();
            return bys;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fits the longer side to maxEdge and scales the other side by the same factor; a square image
     * goes through the width branch. Example: 4000x3000 with maxEdge 1000 gives 1000x750.
     */
    private Rect calcTargetRect(int wOri, int hOri) {
        int wTar;
        int hTar;
        if (hOri > wOri) {
            hTar = maxEdge;
            float scale = maxEdge / (float) hOri;

            wTar = (int) (wOri * scale);
            return new Rect(0, 0, wTar, hTar);
        } else {
            wTar = maxEdge;

            float scale = maxEdge / (float) wOri;

            hTar = (int) (hOri * scale);
            return new Rect(0, 0, wTar, hTar);
        }
    }

    private Bitmap scaleBitmap(Bitmap bitmap) {
        int wOri = bitmap.getWidth();
        int hOri = bitmap.getHeight();
        Rect src = new Rect(0, 0, wOri, hOri);

        Rect tar = calcTargetRect(wOri, hOri);

        int wTar = tar.width();
        int hTar = tar.height();
        // The copy uses ARGB_4444, which stores two bytes per pixel, and the filter flag smooths
        // the downscale.
        Bitmap targetBitmap = Bitmap.createBitmap(wTar, hTar, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(targetBitmap);
        canvas.drawBitmap(bitmap, src, tar, new Paint(Paint.FILTER_BITMAP_FLAG));
        return targetBitmap;
    }

    //取仍大于 maxEdge 的最大 2 的幂作为采样率，剩余部分再由 scaleBitmap 缩放
    private int calcSampleSize(int width, int height) {
        int ceil = Math.max(width, height);
        int size = 1;
        // Example: with a longest side of 4000 and maxEdge 1000, steps 1 and 2 pass (4000 and 2000
        // exceed 1000) and step 4 stops it, so 2 is returned. The 2000 px decode is then scaled to
        // 1000. A side already at most maxEdge returns 1.
        for (int step = 1; ceil / step > maxEdge; step *= 2) {
            size = step;
        }
        return size;
    }

    private String compressImageFile(String path) {
        // Stays null when the path is empty, the file is missing, the encode yields nothing, or
        // any exception is caught below.
        String base64 = null;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                try {
                    //先测出原图的尺寸
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
                    // pixels are loaded.
                    BitmapFactory.decodeFile(path, options);

                    int wOri = options.outWidth;
                    int hOri = options.outHeight;

                    byte[] buffer = null;
                    if (maxEdge > 0) {
                        //按采样率加载小图
                        options.inSampleSize = calcSampleSize(wOri, hOri);
                        options.inJustDecodeBounds = false;

                        //按比例缩图
                        Bitmap origin = BitmapFactory.decodeFile(path, options);
                        // Scaling runs only when a sampled side still exceeds maxEdge. A null
                        // decode throws here and is caught, which yields null.
                        Bitmap result = (maxEdge < origin.getWidth() || maxEdge < origin.getHeight()) ? scaleBitmap(origin) : origin;
                        //压缩
                        buffer = compressBitmap(path.toLowerCase(Locale.getDefault()).endsWith("png"), result);
                    } else if (maxSizeKb > 0) {
                        // Without maxEdge, the sample size comes from calcInSampleSize's
                        // ratio-based rule instead of calcSampleSize.
                        Bitmap bmp = decodeSampled(path, wOri, hOri);
                        buffer = compressBitmap(path.toLowerCase(Locale.getDefault()).endsWith("png"), bmp);
                    } else {
                        Bitmap bmp = decodeSampled(path, wOri, hOri);
                        buffer = compressLowQuality(path, bmp);
                    }
                    if (buffer != null) {
                        if (returnBase64) {
                            base64 = Base64.encodeToString(buffer, Base64.NO_WRAP);
                        } else {
                            String thumbnailPath = buildThumbnailPath(path);
                            base64 = ImageUtils.saveBytes(thumbnailPath, buffer);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }

    private String buildThumbnailPath(String path) {
        String extension = FileUtils.getExtension(path);
        // Names the copy by the current time in milliseconds, keeps the source extension, and
        // places it under the image loader's cache directory.
        String name = "thumbnail_image_" + System.currentTimeMillis() + "." + extension;
        LogHelper.logDebugTagged("tag", "fileName==" + name);
        return ImageLoader.getCachePath() + "/" + name;
    }

    private Bitmap decodeSampled(String path, int wOri, int hOri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = calcInSampleSize(wOri, hOri);
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encodes once at quality 60 with no size target and recycles the bitmap. A null bitmap
     * throws, is caught, and returns null.
     */
    private byte[] compressLowQuality(String path, Bitmap bitmap) {
        try {
            boolean isPng = path.toLowerCase(Locale.getDefault()).endsWith("png");
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 60, bao);

            bitmap.recycle();
            byte[] bys = bao.toByteArray();
            bao.close();
            return bys;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Picks a decode sample size from the longer side and the aspect ratio, after rounding odd
     * sides up to even. Near-square images (short side over long side above 9/16) use fixed bands:
     * under 1664 gives 1, under 4990 gives 2, above 4990 and under 10240 gives 4, and anything
     * else gives long/1280. Example: 3000x4000 has ratio 0.75 and gives 2.
     */
    private int calcInSampleSize(int wOri, int hOri) {
        if (wOri % 2 == 1) {
            wOri += 1;
        }
        if (hOri % 2 == 1) {
            hOri += 1;
        }
        int total = Math.max(wOri, hOri);
        int min = Math.min(wOri, hOri);
        float scale = min / (float) total;
        int be = 1;
        if (scale <= 1 && scale > 9.0 / 16.0) {
            if (total < 1664) {
                be = 1;
            } else if (total < 4990) {
                be = 2;
            } else if (total > 4990 && total < 10240) {
                be = 4;
            } else {
                be = total / 1280 == 0 ? 1 : total / 1280;
            }
        } else if (scale <= 9.0 / 16.0 && scale > 0.5) {
            // Ratios between 0.5 and 9/16 use long/1280, at least 1; for example, 2000x3600 gives
            // 2.
            be = total / 1280 == 0 ? 1 : total / 1280;
        } else {
            // Narrower images divide the long side by 1280/ratio and round up; for example,
            // 1000x3000 gives ceil(3000/3840) = 1.
            be = (int) Math.ceil(total / (1280.0 / scale));
        }
        return be;
    }

    /**
     * Starts a new thread on each call and handles items in list order, leaving out any item whose
     * result is empty. onError is posted only when no item succeeded. An exception while building
     * the JSON is printed and no callback runs.
     */
    void compressAll(ArrayList<ImageItem> list, CompressCallback callback) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    JSONObject json = new JSONObject();
                    JSONArray arr = new JSONArray();
                    for (ImageItem item : list) {
                        String base64 = compressImageFile(item.path);
                        if (!TextUtils.isEmpty(base64)) {
                            JSONObject obj = new JSONObject();
                            obj.put("pic", base64);
                            obj.put("srcPath", item.path);
                            arr.put(obj);
                        }
                    }
                    if (arr.length() > 0) {
                        json.put("picArr", arr);
                        if (callback != null) {
                            LogHelper.logError("getPic  ok");
                            mainHandler.post(() -> callback.onSuccess(json.toString()));
                        }
                    } else {
                        if (callback != null) {
                            LogHelper.logError("getPic  error");
                            mainHandler.post(() -> callback.onError("获取失败"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
