/*
 * Stores downloaded images as files in one directory, each named from its URL, and reads them back
 * as decoded bitmaps, raw bytes or File handles. setCacheDir must be given a non-empty path before
 * writes do anything, because both put methods check the directory through ensureDir and return
 * quietly when it is unset. Writes go to a ".tmp" sibling that is renamed onto the final name only
 * after the data is written. Readers check existence, and isCached also checks length, so a failed
 * write is not reported as cached.
 */
package app.image.loader.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.common.lib.util.FileNameUtil;
import net.calnovan.LogHelper;
import app.util.IoUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class BitmapDiskCache {

    /**
     * Null until setCacheDir is called; the put methods do nothing while it is null or empty.
     */
    private String cacheDir;

    BitmapDiskCache() {
    }

    /**
     * Case-insensitive suffix test on the whole URL: "a/b.png" and "a/b.PNG" give PNG, while
     * "a/b.png?x=1" or "a/b.jpg" fall back to JPEG in putBitmap.
     */
    private boolean isPng(String url) {
        return url.toUpperCase(Locale.getDefault()).endsWith("PNG");
    }

    /**
     * Returns false for an unset directory so writers skip; otherwise true if the directory
     * already exists or was just created.
     */
    private boolean ensureDir() {
        if (TextUtils.isEmpty(this.cacheDir)) {
            return false;
        }
        File dir = new File(this.cacheDir);
        return dir.exists() || dir.mkdirs();
    }

    /**
     * Every read and write goes through this mapping, so an entry is found again only by the same
     * URL string.
     */
    private String toFileName(String url) {
        return FileNameUtil.md5(url);
    }

    /**
     * Copies the whole file in 2048-byte chunks; a 5000-byte file reads 2048, 2048 and 904 bytes,
     * then -1. Returns null rather than partial data if any read fails.
     */
    private byte[] readFile(File file) {
        byte[] result = null;
        FileInputStream fis = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream(2048);
        byte[] buffer = new byte[2048];
        try {
            fis = new FileInputStream(file);
            while (true) {
                int len = fis.read(buffer);
                if (len < 0) {
                    break;
                }
                bos.write(buffer, 0, len);
            }
            result = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(bos);
            IoUtils.closeQuietly(fis);
        }
        return result;
    }

    /**
     * Returns null for a null or empty URL; otherwise the File is built whether or not it exists
     * on disk, and callers such as CacheDispatcher test existence themselves.
     */
    public File getFile(String url) {
        File file = null;
        if (!TextUtils.isEmpty(url)) {
            file = new File(this.cacheDir, toFileName(url));
        }
        return file;
    }

    /**
     * Returns null when the URL is empty, the file is missing or BitmapFactory cannot decode it.
     */
    Bitmap getBitmap(String url) {
        if (!TextUtils.isEmpty(url)) {
            File file = new File(this.cacheDir, toFileName(url));
            if (file.exists()) {
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        }
        return null;
    }

    byte[] getBytes(String url) {
        if (!TextUtils.isEmpty(url)) {
            File file = new File(this.cacheDir, toFileName(url));
            if (file.exists()) {
                return readFile(file);
            }
        }
        return null;
    }

    public String getCacheDir() {
        return this.cacheDir;
    }

    /**
     * An existing zero-length file counts as not cached.
     */
    boolean isCached(String url) {
        if (!TextUtils.isEmpty(url)) {
            File file = new File(this.cacheDir, toFileName(url));
            if (file.exists() && file.length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads only the image header (inJustDecodeBounds), so no pixel memory is allocated; the entry
     * counts only when a positive width comes back, which rejects files that exist but do not
     * decode as images.
     */
    boolean hasBitmap(String url) {
        if (!TextUtils.isEmpty(url)) {
            File file = new File(this.cacheDir, toFileName(url));
            if (file.exists() && file.length() > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                if (options.outWidth > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With recycle true the bitmap is recycled on every exit path, including the rethrown error,
     * so the caller must not use it afterwards.
     */
    void putBitmap(String url, Bitmap bitmap, boolean recycle) {
        String fileName = toFileName(url);
        if (!ensureDir()) {
            return;
        }
        File file = new File(this.cacheDir, fileName);
        // written to a temporary file first, then renamed into place
        File tmpFile = new File(file.getAbsolutePath() + ".tmp");
        BufferedOutputStream fos = null;
        boolean success;
        try {
            fos = new BufferedOutputStream(new FileOutputStream(tmpFile), 32768);
            // Quality 100, with the format chosen from the URL suffix by isPng; compress returning
            // false leaves success false, which later deletes the temp file.
            success = bitmap.compress(isPng(url) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            IoUtils.closeQuietly(fos);
            tmpFile.delete();
            LogHelper.logDebugTagged("LK_DiskCache", "save pic to disk fail [" + url + "]");
            if (recycle) {
                bitmap.recycle();
            }
            return;
        } catch (Throwable th) {
            IoUtils.closeQuietly(fos);
            tmpFile.delete();
            LogHelper.logDebugTagged("LK_DiskCache", "save pic to disk fail [" + url + "]");
            if (recycle) {
                bitmap.recycle();
            }
            throw th;
        }
        // The stream is closed before the rename so all buffered bytes reach the temp file.
        IoUtils.closeQuietly(fos);
        // Short-circuit: the rename is tried only when compression succeeded, and any failure
        // removes the temp file.
        if (!success || !tmpFile.renameTo(file)) {
            tmpFile.delete();
            LogHelper.logDebugTagged("LK_DiskCache", "save pic to disk fail [" + url + "]");
        } else {
            LogHelper.logDebugTagged("LK_DiskCache", "save pic to disk success [" + url + "]");
        }
        if (recycle) {
            bitmap.recycle();
        }
    }

    /**
     * Stores the bytes unchanged, with no re-encoding, through the same ".tmp"-then-rename
     * sequence as putBitmap.
     */
    void putBytes(String url, byte[] data) {
        String fileName = toFileName(url);
        if (!ensureDir()) {
            return;
        }
        File file = new File(this.cacheDir, fileName);
        File tmpFile = new File(file.getAbsolutePath() + ".tmp");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tmpFile);
            fos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.logDebugTagged("LK_DiskCache", "save gif to disk fail [" + url + "]");
            file.delete();
            IoUtils.closeQuietly(fos);
            return;
        } catch (Throwable th) {
            LogHelper.logDebugTagged("LK_DiskCache", "save gif to disk fail [" + url + "]");
            file.delete();
            IoUtils.closeQuietly(fos);
            throw th;
        }
        if (!tmpFile.renameTo(file)) {
            LogHelper.logDebugTagged("LK_DiskCache", "save gif to disk fail [" + url + "]");
            file.delete();
        } else {
            LogHelper.logDebugTagged("LK_DiskCache", "save gif to disk success [" + url + "]");
        }
        IoUtils.closeQuietly(fos);
    }

    /**
     * Also creates the directory at once; a failed mkdirs is ignored here, and ensureDir tries
     * again on each write.
     */
    void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}
