/*
 * Compresses a video into a "temp" folder under the app's external "qiqiVideo" files directory,
 * and makes JPEG thumbnails of videos; both jobs run on new threads and report back through
 * main-thread posts. startCompress resets the pass state and calls compressVideo in the
 * background. The first pass picks a resolution stage from maxSizes via chooseStage. If the output
 * still exceeds maxSizeKb by more than 2048 KB, compressVideo deletes it and calls itself for the
 * next smaller stage. stageIndex, firstPass, passCount, lastProgress and progressBase are shared
 * across passes and with the progress listener, and cancel clears the callback so pending posts
 * are dropped.
 */
package com.zenmelix.box.ui.imagepicker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import app.image.ImageLoader;
import app.util.ImageUtils;
import net.calnovan.LogHelper;
import com.iceteck.silicompressorr.SiliCompressor;
import com.iceteck.silicompressorr.videocompression.CompressListener;
import com.lk.qqlib.base.ApplicationUtils;
import com.zenmelix.box.util.MainThreadHandler;
import com.zenmelix.box.util.file.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoCompressor {
    /**
     * Longer-side stages in pixels, largest first; stageIndex indexes this array, and bitrates
     * gives the bitrate for the same index.
     */
    private final int[] maxSizes = {1280, 1080, 640, 320};
    private final int[] bitrates = {1200000, 1000000, 450000, 450000};//各档对应码率
    /**
     * When true, thumbnails are returned as Base64 text; otherwise as the path of a file saved in
     * the image cache.
     */
    private final boolean asBase64;
    /**
     * Bound on the longer side for both stage selection and thumbnail scaling; zero or less means
     * no bound.
     */
    private final int maxDimension;
    /**
     * Target in KB; zero or less turns off both the JPEG quality loop and the extra compression
     * passes.
     */
    private final int maxSizeKb;
    /**
     * Used only by fetchThumbnails; compression results go through MainThreadHandler instead.
     */
    private final Handler mainHandler;
    private boolean cancelled;
    private CompressCallback callback;
    /**
     * -1 means maxDimension is below the smallest stage, which rules out any further pass.
     */
    private int stageIndex;
    private boolean firstPass;//是否为首次压缩流程
    private int passCount;//第几次压缩
    /**
     * Last progress value sent, kept so the same value is not reported twice in a row.
     */
    private int lastProgress = -1;
    /**
     * Holds the first pass's percent (up to 80), then grows by 5 for each pass after the second;
     * later passes add percent/20, which is at most 5.
     */
    private int progressBase = 0;

    VideoCompressor(boolean asBase64, int maxDimension, int maxSizeKb) {
        this.asBase64 = asBase64;
        this.maxDimension = maxDimension;
        this.maxSizeKb = maxSizeKb;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Encodes at quality 100, then, if maxSizeKb is set, re-encodes in steps of 5 until the
     * whole-KB size is no more than maxSizeKb or quality reaches 40. The bitmap is recycled, so
     * callers must not use it afterwards; null input or any exception gives null.
     */
    private byte[] compressBitmap(boolean png, Bitmap bm) {
        if (bm == null) {
            return null;
        }
        try {
            byte[] bytes;
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            Bitmap.CompressFormat format = png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            int quality = 100;
            bm.compress(format, quality, os);
            if (maxSizeKb > 0) {
                while (quality > 40 && os.toByteArray().length / 1024 > maxSizeKb) {
                    os.reset();
                    quality -= 5;
                    bm.compress(format, quality, os);
                }
            }
            bm.recycle();
            bytes = os.toByteArray();
            os.close();
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fits the longer side to maxDimension and scales the shorter side by the same factor,
     * truncating: 2000x1000 with maxDimension 500 gives 500x250, and 1000x2000 gives 250x500.
     */
    private Rect computeScaledRect(int src_w, int src_h) {
        if (src_h > src_w) {
            return new Rect(0, 0, (int) (src_w * (maxDimension / (float) src_h)), maxDimension);
        }
        return new Rect(0, 0, maxDimension, (int) (src_h * (maxDimension / (float) src_w)));
    }

    private Bitmap scaleBitmap(Bitmap src) {
        int src_w = src.getWidth();
        int src_h = src.getHeight();
        Rect src_rect = new Rect(0, 0, src_w, src_h);
        Rect dest_rect = computeScaledRect(src_w, src_h);
        // ARGB_4444 uses two bytes per pixel instead of four; the source bitmap is not recycled
        // here.
        Bitmap tmp = Bitmap.createBitmap(dest_rect.width(), dest_rect.height(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(tmp);
        canvas.drawBitmap(src, src_rect, dest_rect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return tmp;
    }

    /**
     * Returns the target longer side, or 0 to keep the resolution, and sets stageIndex.
     * maxDimension selects the first stage not above it, then the loop moves down to a stage that
     * fits the video. Example: maxDimension 1080 and a 1280x720 video give stage 1 and 1080; a
     * 300x200 video fits no stage, so stage 3 is kept and 0 is returned.
     */
    private int chooseStage(int max) {
        int destLen=0;
        int startIndex;

        if (maxDimension>0){
            if (maxDimension >= maxSizes[0]){
                startIndex = 0;
            }else if (maxDimension >= maxSizes[1]){
                startIndex = 1;
            }else if (maxDimension >= maxSizes[2]){
                startIndex = 2;
            }else {
                if (maxDimension>=maxSizes[3]){
                    startIndex = 3;
                }else {
                    // Below 320 the configured size itself is the target: maxDimension 240 shrinks
                    // a 640-wide video to 240, but a 200-wide one keeps its size.
                    destLen = maxDimension;
                    startIndex = -1;
                }
            }
        }else {
            startIndex = 0;
        }

        if (startIndex==-1){
            if (max< destLen){
                destLen = 0;
            }else {
                destLen = maxDimension;
            }
            this.stageIndex = -1;
        }else {
            // Skips stages larger than the video's longer side, so a video is never scaled up.
            while (startIndex < 4 && max < maxSizes[startIndex]) {
                startIndex++;
            }
            if (startIndex<4){
                stageIndex = startIndex;
            }else {
                stageIndex = 3;//没有相等的会直接走最小值320p压缩
            }

            if (max>=maxSizes[stageIndex]){
                destLen=maxSizes[stageIndex];
            }else {
                destLen=0;
            }
        }
        return destLen;
    }

    /**
     * Parsing stops at the first missing or unparsable value, so every later field stays zero.
     */
    private VideoInfo extractVideoInfo(String mediaFile) {
        VideoInfo info = new VideoInfo();
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            info.filePath = mediaFile;
            media.setDataSource(mediaFile);
            info.height = Integer.valueOf(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.width = Integer.valueOf(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.bitrate = Long.valueOf(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            info.rotation = Integer.valueOf(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            info.duration = Long.valueOf(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * Names the JPEG by the current time in milliseconds, inside the image loader's cache folder.
     */
    private String buildThumbnailPath(String videoPath) {
        String fileName = "thumbnail_video_"+System.currentTimeMillis() + ".jpg";
        LogHelper.logDebugTagged("tag","fileName=="+fileName);
        return ImageLoader.getCachePath()+"/"+fileName;
    }

    /**
     * Runs one pass on the calling background thread and blocks until SiliCompressor finishes;
     * every pass reads the original srcPath, not the previous pass's output.
     */
    private void compressVideo(final String srcPath, boolean isSecondPass) {
        LogHelper.logError("video path："+srcPath);
        VideoInfo info = extractVideoInfo(srcPath);

        info.fileSize = FileUtils.getReadableSize(srcPath);
        info.describe("压缩前：");
        int width = info.width;
        int height = info.height;
        int max = Math.max(width, height);
        int newSize=0;
        int rate;
        if (isSecondPass){
            // A later pass moves one stage smaller than the last; running past the last stage
            // gives 0, which keeps the source size.
            stageIndex++;
            if (stageIndex<4){
                newSize = maxSizes[stageIndex];
            }else {
                newSize = 0;
            }
        }else {
            LogHelper.logError("max:"+max);
            newSize = chooseStage(max);
        }
        LogHelper.logError("destLen:"+newSize);

        if (newSize!=0){
            // Both sides are divided by max/newSize: 1920x1080 with newSize 1280 gives a scale of
            // 1.5 and 1280x720; portrait and square videos get newSize as their height.
            float scale = (float) max / newSize;
            if (width > height) {
                height = (int) (height / scale);
                width = newSize;
            } else {
                width = (int) (width / scale);
                height = newSize;
            }
            if (stageIndex!=-1) {
                rate = bitrates[stageIndex];
            }else {
                rate = 450000;//压缩不够  走最后底标准
            }
        }else {
            rate = 450000;//不走压缩段也要传默认以固定大小压缩
        }

        LogHelper.logError("压缩 newW："+width +" newH："+height);
        //宽高取偶数
        width = width % 2 != 0 ? width + 1 : width;
        height = height % 2 != 0 ? height + 1 : height;

        String destDir = ApplicationUtils.getApplication().getExternalFilesDir("qiqiVideo").getAbsolutePath();
        destDir = destDir + File.separator + "temp";
        File fileDest = new File(destDir);
        if (!fileDest.exists()) {
            fileDest.mkdirs();
        }

        String str = null;
        try {
            SiliCompressor compressor = SiliCompressor.with(ApplicationUtils.getApplication());
            compressor.setCompressListener(new CompressListener() {
                @Override
                public void onCancelled() {
                    MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onProgress(final int percent) {
                    MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                // On the first pass the raw percent is forwarded only up to 80 and
                                // stored as progressBase; values above 80 are not reported, so
                                // later passes have room.
                                if (firstPass){
                                    if (percent<=80&&lastProgress!=percent){
                                        progressBase = percent;
                                        lastProgress = percent;
                                        LogHelper.logError("压缩 第"+passCount+"次，通知进度："+progressBase);
                                        callback.onProgress(progressBase);
                                    }
                                }else {
                                    // Later passes add at most 5 to the base: base 80 with percent
                                    // 60 reports 83.
                                    int progress = progressBase + percent/20;
                                    if (lastProgress!=progress) {
                                        lastProgress = progress;
                                        LogHelper.logError("压缩 第" + passCount + "次，通知进度：" + progress);
                                        callback.onProgress(progress);
                                    }
                                }
                            }
                        }
                    });
                }
            });
            // Returns the output file path once encoding ends.
            str = compressor.compressVideo(srcPath, destDir, width, height, rate);
        } catch (final Exception e) {
            LogHelper.logErrorTagged("tag","压缩失败："+e.getMessage());
            e.printStackTrace();
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(e.getCause()+"_"+e.getMessage());
                    }
                }
            });
            return;
        }

        // A cancel during the blocking call ends the pass here with no further callbacks.
        if (cancelled) {
            return;
        }

        final String finalStr = str;
        info = extractVideoInfo(str);
        info.fileSize = FileUtils.getReadableSize(finalStr);


        info.describe("压缩后：");

        long fileSize = FileUtils.getFileSize(finalStr);
        fileSize = fileSize/1024;
        LogHelper.logError("压缩 kb check: current:"+fileSize+",expect:"+maxSizeKb);
        // An output under 50 KB is treated as a failed compression and reported as an error.
        if (fileSize<50){
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError("压缩失败，请检查压缩配置");
                    }
                }
            });
            return;
        }
        // Another pass runs only when the output exceeds the target by more than 2048 KB: with
        // maxSizeKb 10240, a 13000 KB result at stage 1 is deleted and the pass is retried at 640.
        if (maxSizeKb>0&&maxSizeKb+2*1024<fileSize){
            // With stageIndex -1, or already at stage 3, the oversized file is accepted as it is.
            if (stageIndex!=-1&&stageIndex+1<maxSizes.length) {
                LogHelper.logError("压缩 需要再次压缩");
                lastProgress = 0;
                if (!firstPass){
                    progressBase = progressBase+5;
                }
                LogHelper.logError("压缩 第"+passCount+"次，通知进度："+progressBase);
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onProgress(progressBase);
                        }
                    }
                });
                // Clearing firstPass makes the next pass use the additive progress formula.
                firstPass= false;
                lastProgress = progressBase;
                passCount++;
                FileUtils.deleteFile(str);//删除上一次临时文件
                // Each retry moves one stage down, so at most four passes run in total.
                compressVideo(srcPath,true);
                return;
            }
            LogHelper.logError("压缩 分辨率已是最低");
        }

        // On success, 100 and then the output path are posted in that order.
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (callback!=null){
                    callback.onProgress(100);
                }
            }
        });
        LogHelper.logError("压缩 完毕");
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(finalStr);
                }
            }
        });
    }

    /**
     * Takes the frame from getFrameAtTime with no time argument, scales it only when a side
     * exceeds maxDimension, and JPEG-compresses it. Any exception, including a video with no
     * frame, leaves the result null.
     */
    private String makeThumbnail(String path) {
        String thumbString = null;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            LogHelper.logError("height:"+media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)+",width:"+media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)+",bitrate:"+media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            Bitmap bm = media.getFrameAtTime();
            if (maxDimension > 0 && (maxDimension < bm.getWidth() || maxDimension < bm.getHeight())) {
                bm = scaleBitmap(bm);
            }
            byte[] bytes = compressBitmap(false, bm);
            if (bytes != null) {
                if (asBase64) {
                    thumbString = Base64.encodeToString(bytes, Base64.NO_WRAP);
                } else {
                    String tempCache = buildThumbnailPath(path);
                    thumbString = ImageUtils.saveBytes(tempCache, bytes);
                }
                return thumbString;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return thumbString;
    }

    /**
     * Runs the whole compression on a new thread, with results delivered on the main thread;
     * stageIndex is set afresh by chooseStage on the first pass.
     */
    void startCompress(final String path, CompressCallback callback) {
        this.callback = callback;
        firstPass = true;//默认为第一次流程
        cancelled = false;
        passCount=1;
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // An empty or null path is reported as an error without compressing anything.
                    if (!TextUtils.isEmpty(path)) {
                        compressVideo(path, false);
                    } else {
                        MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onError("待压缩视频文件路径不能为空");
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // e.g. no external files folder: the caller is told, unless it cancelled.
                    e.printStackTrace();
                    MainThreadHandler.getInstance().post(() -> {
                        if (VideoCompressor.this.callback != null) {
                            VideoCompressor.this.callback.onError(e.getCause() + "_" + e.getMessage());
                        }
                    });
                }
            }
        }.start();
    }

    void cancel() {
        cancelled = true;
        // Answers already posted but not yet delivered find no callback and are dropped.
        callback = null;
        // Also cancels SiliCompressor's instance, so the blocking encode returns and compressVideo
        // then sees cancelled.
        SiliCompressor.with(ApplicationUtils.getApplication()).cancel();

    }

    /**
     * Handles the videos one by one on a single new thread. An entry whose thumbnail failed keeps
     * srcPath but has no "pic" key, since org.json removes a key put with a null value.
     */
    void fetchThumbnails(final ArrayList<ImageItem> videoUrls, final ThumbnailCallback callback) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    JSONObject json = new JSONObject();
                    JSONObject job;
                    JSONArray array = new JSONArray();
                    for (ImageItem item : videoUrls) {
                        String thumbString = makeThumbnail(item.path);
                        job = new JSONObject();
                        job.put("pic", thumbString);
                        job.put("srcPath", item.path);//返回源视频路径
                        array.put(job);
                    }
                    // An empty list yields onError; an exception while building the JSON is only
                    // printed, and no callback runs.
                    if (array.length() > 0) {
                        json.put("videoArr", array);
                        if (callback != null) {
                            LogHelper.logError("get video thumbnail ok");
                            mainHandler.post(() -> callback.onSuccess(json.toString()));
                        }
                    } else {
                        if (callback != null) {
                            LogHelper.logError("get video thumbnail error");
                            mainHandler.post(() -> callback.onError("获取失败"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Metadata read before and after each pass; width and height size the pass, and fileSize is a
     * readable string used in the log line.
     */
    public static class VideoInfo {
        public String filePath;
        public int height;
        public int width;
        public long bitrate;
        public int rotation;
        public long duration;
        public String fileSize;

        public String describe(String preMsg) {
            String msg = preMsg+",filePath:"+filePath+",height:"+height+",width:"+width+",rotation:"+rotation+",rate:"+bitrate+",size:"+fileSize+",duration:"+duration;
            LogHelper.logError(msg);
            return msg;
        }
    }

    /**
     * onSuccess receives JSON text holding a "videoArr" array of objects with "pic" and "srcPath".
     */
    public interface ThumbnailCallback {
        void onSuccess(String msg);

        void onError(String msg);
    }

    /**
     * onSuccess receives the compressed video's path; onProgress reports values from 0 to 100 on
     * the main thread.
     */
    public interface CompressCallback {
        void onSuccess(String thumbString);

        void onError(String msg);

        void onProgress(int progress);
    }
}
