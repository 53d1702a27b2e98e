/*
 * Scans the device MediaStore for pictures and videos on background threads and caches each kind
 * as a list of albums, headed by an all-items album followed by one album per bucket name.
 * getPictureAlbums and getVideoAlbums return the cached list, or return null and start a scan when
 * none is cached; callers learn that a scan finished through MessageDispatcher message 20 with arg
 * 1 for pictures or 2 for videos. The pictureLoading and videoLoading flags stop a second scan of
 * the same kind from starting while one runs, and clearAlbums drops both caches so the next get
 * triggers a rescan.
 */
package com.zenmelix.box.ui.imagepicker;

import app.message.MessageDispatcher;
import net.calnovan.LogHelper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenmelix.box.util.file.FileUtils;
import com.zenmelix.box.base.BaseApplication;
import com.zenmelix.box.data.bean.PickerImageBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 媒体专辑加载器
 */
public class MediaAlbumLoader {

    private static MediaAlbumLoader instance;
    private Context context;
    /**
     * Set when a picture scan starts and cleared by loadPictures when it ends, whether its albums
     * are kept or dropped.
     */
    private boolean pictureLoading = false;
    private boolean videoLoading = false;
    /**
     * Null until the first picture scan finishes and again after clearAlbums; getPictureAlbums
     * treats null as the signal to scan.
     */
    private List<ImageFolder> pictureAlbums;
    private List<ImageFolder> videoAlbums;

    private MediaAlbumLoader() {
        // The application context is held so the long-lived singleton keeps no activity alive.
        context = BaseApplication.getInstance().getApplicationContext();

        new Handler(Looper.getMainLooper());
    }

    private void startVideoLoad(boolean notify) {
        // A request made during a running scan is dropped; that scan's completion message serves
        // it.
        if (videoLoading) return;
        videoLoading = true;
        if (notify) {
            // Message 201 with arg 2 is posted before the scan thread starts, only when notify is
            // true.
            MessageDispatcher.getInstance().post(201, 2, 0, null);
        }

        new Thread() {
            @Override
            public void run() {
                super.run();
                loadVideos();
            }
        }.start();
    }

    private void startPictureLoad(boolean notify) {
        if (pictureLoading) return;
        pictureLoading = true;
        // The bean is read once, here: a picker closed mid-scan resets the manager, and the scan
        // keeps the filter of the bean it started with.
        PickerImageBean bean = PickerManager.getInstance().getImageBean();
        if (notify) {
            MessageDispatcher.getInstance().post(201, 1, 0, null);
        }

        new Thread() {
            @Override
            public void run() {
                super.run();
                loadPictures(bean);
            }
        }.start();
    }


    /**
     * Creates the shared loader lazily on the first call and returns the same instance after that.
     */
    public static MediaAlbumLoader getInstance() {
        if (instance == null) {
            synchronized (MediaAlbumLoader.class) {
                if (instance == null) {
                    instance = new MediaAlbumLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Column order is free because every column is looked up by name.
     */
    public static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.ImageColumns.DATE_MODIFIED,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT};

    public static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT};

    /**
     * 按后缀过滤加载图片，并按所在目录分组
     */
    private void loadPictures(PickerImageBean bean) {
        // Runs on the scan thread: queries all external images newest first, keeps rows whose
        // lowercased extension is in the filter and whose path has no hidden segment, and adds
        // each to the all album and to its bucket album.
        long startTime = System.currentTimeMillis();
        List<ImageFolder> albums = new ArrayList<>();
        ImageFolder albumAll = new ImageFolder();
        albumAll.folderName = "全部";
        albumAll.images = new ArrayList<>();
        albums.add(albumAll);

        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = context.getContentResolver();

        Cursor cursor = mContentResolver.query(mImageUri, IMAGE_PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            LogHelper.logDebug("getAlbum pic cursor.size==" + cursor.getCount());
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                // Lowercasing lets names such as IMG_1.JPG match the filter entry jpg.
                name = name.toLowerCase(Locale.getDefault());
                // A null or empty filter falls back to png, jpg, jpeg and gif; entries must be lower
                // case because ext is lowered before contains.
                List<String> filterTypes = bean.filter;
                if (filterTypes == null || filterTypes.size() <= 0) {
                    filterTypes = new ArrayList<>();
                    filterTypes.add("png");
                    filterTypes.add("jpg");
                    filterTypes.add("jpeg");
                    filterTypes.add("gif");
                }
                String ext = FileUtils.getExtension(name);
                if (!TextUtils.isEmpty(ext)) {
                    ext = ext.toLowerCase();
                }
                if (!filterTypes.contains(ext)) {
                    continue;
                }
                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // A "/." anywhere in the path skips files inside dot-directories, for example
                // /sdcard/.thumbnails/a.jpg.
                if (TextUtils.isEmpty(filePath) || filePath.contains("/.")) {
                    //跳过空路径和隐藏目录中的文件
                    continue;
                }

                String bucket = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                if (TextUtils.isEmpty(bucket)) {
                    // Rows without a bucket name are grouped under an album named sdcard.
                    bucket = "sdcard";
                }
                int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                long timeAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                long timeModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                int imageWidth = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH));
                int imageHeight = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT));


                // id 1 marks a picture.
                ImageItem imageItem = new ImageItem();
                imageItem.width = imageWidth;
                imageItem.height = imageHeight;
                imageItem.path = filePath;
                imageItem.name = bucket;
                imageItem.id = 1;
                imageItem.orientation = orientation;
                albumAll.images.add(imageItem);

                // Bucket names are matched case-insensitively, so Camera and camera share one
                // album; the search also visits the all album at index 0, so a bucket with that
                // same name is merged into it.
                boolean getBucket = false;
                for (ImageFolder album : albums) {
                    if (album.folderName.equalsIgnoreCase(imageItem.name)) {
                        album.images.add(imageItem);
                        getBucket = true;
                        break;
                    }
                }
                // New albums are appended in first-seen order, and since rows arrive newest first,
                // albums end up ordered by their newest item.
                if (!getBucket) {
                    ImageFolder album = new ImageFolder();
                    album.folderName = imageItem.name;
                    album.images = new ArrayList<>();
                    album.images.add(imageItem);
                    albums.add(album);
                }
            }
            cursor.close();
        }
        long endTime = System.currentTimeMillis();
        LogHelper.logError("get piclist take time:" + (endTime - startTime));
        // The bean is read again to see whether the picker this scan was started for is still the
        // current one.
        PickerImageBean waiting = PickerManager.getInstance().getImageBean();
        if (waiting != bean) {
            // The picker this scan began for has closed: its albums are dropped, and an image
            // picker waiting on the scan gets one with its own filter.
            if (waiting != null) {
                // The rescan runs on the same thread with pictureLoading still set, so no second
                // thread starts meanwhile.
                loadPictures(waiting);
            } else {
                pictureLoading = false;
            }
            return;
        }
        // The cache is set before the message is posted so a receiver calling getPictureAlbums
        // finds the new list.
        pictureAlbums = albums;
        MessageDispatcher.getInstance().post(20, 1, 0, null);
        // The flag is cleared last, after the cache is in place, so a getter sees either the
        // cached list or a running scan.
        pictureLoading = false;
    }


    /**
     * Same grouping as loadPictures, but every video with a non-empty, non-hidden path is kept,
     * with no extension filter.
     */
    private void loadVideos() {
        long startTime = System.currentTimeMillis();
        List<ImageFolder> albums = new ArrayList<>();
        ImageFolder albumAll = new ImageFolder();
        albumAll.folderName = "全部";
        albumAll.images = new ArrayList<>();
        albums.add(albumAll);

        Uri mVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = context.getContentResolver();

        Cursor cursor = mContentResolver.query(mVideoUri, VIDEO_PROJECTION, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            LogHelper.logDebug("getVideos video cursor.size==" + cursor.getCount());
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                if (TextUtils.isEmpty(path) || path.contains("/.")) {
                    //跳过空路径和隐藏目录中的文件
                    continue;
                }
                String bucket = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));

                int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
                int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));

                // Videos without a bucket name join the sdcard album, as pictures do.
                if (TextUtils.isEmpty(bucket))
                    bucket = "sdcard";
                // DURATION is read with getInt and stored in duration; a value above the int
                // range would wrap before it is widened to long.
                long duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));

                ImageItem image = new ImageItem();
                image.name = bucket;
                image.path = path;
                image.duration = duration;
                // id 2 marks a video item; width and height take the video width and height, as
                // in the picture path.
                image.id = 2;

                image.width = width;
                image.height = height;

                albumAll.images.add(image);

                // Same case-insensitive bucket match as for pictures, including the all album at
                // index 0.
                boolean getBucket = false;
                for (ImageFolder album : albums) {
                    if (album.folderName.equalsIgnoreCase(image.name)) {
                        //如果有了
                        album.images.add(image);

                        getBucket = true;
                        break;
                    }
                }
                if (!getBucket) {
                    ImageFolder album = new ImageFolder();
                    album.folderName = image.name;
                    album.images = new ArrayList<>();
                    album.images.add(image);

                    albums.add(album);
                }
            }
            cursor.close();
        }
        long endTime = System.currentTimeMillis();
        LogHelper.logError("take time:" + (endTime - startTime));
        // Videos have no picker check, so every finished scan replaces the cache and posts message
        // 20 with arg 2.
        videoAlbums = albums;
        MessageDispatcher.getInstance().post(20, 2, 0, null);
        videoLoading = false;
    }

    /**
     * The lists are emptied in place, so a list a caller already got from a getter becomes empty
     * too; a scan still running will store its result afterwards.
     */
    public void clearAlbums() {
        if (pictureAlbums != null) {
            pictureAlbums.clear();
            pictureAlbums = null;
        }
        if (videoAlbums != null) {
            videoAlbums.clear();
            videoAlbums = null;
        }
    }

    /**
     * Returns null when nothing is cached and starts a silent scan; the caller has to wait for
     * message 20 and call again to get the albums.
     */
    public List<ImageFolder> getPictureAlbums() {
        List<ImageFolder> result = pictureAlbums;
        if (result == null) {
            startPictureLoad(false);
        }
        return result;
    }

    /**
     * Same contract as getPictureAlbums, for the video cache.
     */
    public List<ImageFolder> getVideoAlbums() {
        List<ImageFolder> result = videoAlbums;
        if (result == null) {
            startVideoLoad(false);
        }
        return result;
    }

    public void release() {
    }

}
