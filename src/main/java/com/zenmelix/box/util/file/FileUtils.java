package com.zenmelix.box.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import app.util.IoUtils;
import corelib.common.base.app.UrlResolver;

/**
 * The app's file helpers: sizes, deletes, copies, text files and extensions.
 */
public class FileUtils {

    /**
     * A file's length; 0 when it is missing.
     */
    public static long getFileSize(String path) {
        // A folder's length is unspecified, so use getSizeOfPath for folders.
        return path == null ? 0 : new File(path).length();
    }

    public static String getReadableSize(String path) {
        return UrlResolver.formatSize(getFileSize(path));
    }

    /**
     * The bytes under a file or folder, 0 for null or a missing one.
     */
    public static long getSizeOfFile(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles is null when a folder can't be read, and then the folder counts as empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSizeOfFile(child);
            }
        }
        return size;
    }

    public static long getSizeOfPath(String path) {
        return path == null ? 0 : getSizeOfFile(new File(path));
    }

    /**
     * Deletes a file, or a folder with all it holds; null and missing ones are left alone.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children go first because only an empty folder can be deleted; failed deletes are
        // ignored, so some files may remain.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static void deleteFile(String path) {
        if (path != null) {
            deleteFile(new File(path));
        }
    }

    /**
     * Copies src to dest, making dest's folder; false when it fails.
     */
    public static boolean copy(File src, File dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // openOutput makes dest's folder first; an existing dest is overwritten, not appended
            // to.
            out = openOutput(dest.getPath(), false);
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed whether the copy succeeded or not.
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Copies what is left of in to out; closes neither.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies 8 KB at a time, so a large file is never held in memory whole.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * A text file's content in UTF-8, "" when it can't be read.
     */
    public static String readStringFromPath(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // Reads the whole file into memory; an empty file also gives "", like a missing one.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static boolean writeStringToPath(String path, String content, boolean append) {
        OutputStream out = null;
        try {
            // append false replaces the file's content; true adds to its end.
            out = openOutput(path, append);
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Opens a file for writing, making its folder first.
     */
    public static OutputStream openOutput(String path, boolean append) throws IOException {
        File parent = new File(path).getParentFile();
        if (parent != null) {
            // The result of mkdirs is not checked; a folder that can't be made shows up as an
            // IOException when the stream opens.
            parent.mkdirs();
        }
        return new FileOutputStream(path, append);
    }

    /**
     * The extension without its dot; "" when there is none.
     */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        int slash = name.lastIndexOf('/');
        // A dot before the last slash belongs to a folder: "a.b/c" gives "", "c.tar.gz" gives
        // "gz", "x." gives "".
        return dot > slash ? name.substring(dot + 1) : "";
    }
}
