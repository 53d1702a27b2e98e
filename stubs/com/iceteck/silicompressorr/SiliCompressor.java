package com.iceteck.silicompressorr;

import android.content.Context;

import com.iceteck.silicompressorr.videocompression.CompressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the silicompressor library's video compressor, under the library's names for its
 * entry points (with, compressVideo); the listener and the cancel are named for this build.
 * Plain transcoder: this build has no video encoder, so it writes the output file as a copy of
 * the input (the size and bitrate asked for are not applied), reports progress by bytes copied
 * and stops when cancelled.
 */
public class SiliCompressor {

    private static SiliCompressor instance;

    private volatile CompressListener listener;
    private volatile boolean cancelled;

    private SiliCompressor() {
    }

    /** The shared compressor. */
    public static synchronized SiliCompressor with(Context context) {
        if (instance == null) {
            instance = new SiliCompressor();
        }
        return instance;
    }

    /** Sets the listener told about progress and cancels of later transcodes. */
    public void setCompressListener(CompressListener listener) {
        this.listener = listener;
    }

    /** Cancels the running transcode. */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Transcodes srcPath into a new .mp4 file in destDir, on the calling thread.
     *
     * @return the output file's path, or null if cancelled (the partial output is deleted)
     * @throws IOException if the input cannot be read or the output cannot be written
     */
    public String compressVideo(String srcPath, String destDir, int width, int height, int bitrate) throws IOException {
        cancelled = false;
        File src = new File(srcPath);
        if (!src.isFile()) {
            throw new FileNotFoundException("No video file: " + srcPath);
        }
        File dest = new File(destDir, "VIDEO_" + System.currentTimeMillis() + ".mp4");
        long total = src.length();
        long copied = 0;
        int lastPercent = -1;
        boolean done = false;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while (!cancelled && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                copied += n;
                int percent = (int) (copied * 100 / total);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    reportProgress(percent);
                }
            }
            done = !cancelled;
        } finally {
            if (!done) {
                dest.delete();
            }
        }
        if (!done) {
            CompressListener l = listener;
            if (l != null) {
                l.onCancelled();
            }
            return null;
        }
        if (lastPercent != 100) {
            reportProgress(100);
        }
        return dest.getPath();
    }

    private void reportProgress(int percent) {
        CompressListener l = listener;
        if (l != null) {
            l.onProgress(percent);
        }
    }
}
