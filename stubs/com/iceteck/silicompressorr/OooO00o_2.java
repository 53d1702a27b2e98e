package com.iceteck.silicompressorr;

import android.content.Context;

import com.iceteck.silicompressorr.videocompression.OooO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the silicompressor library's video compressor (obfuscated names, as the app calls
 * them). Plain transcoder: this build has no video encoder, so it writes the output file as a copy
 * of the input (the size and bitrate asked for are not applied), reports progress by bytes copied
 * and stops when cancelled.
 */
public class OooO00o_2 {

    private static OooO00o_2 instance;

    private volatile OooO listener;
    private volatile boolean cancelled;

    private OooO00o_2() {
    }

    /** The shared compressor. */
    public static synchronized OooO00o_2 OooO0Oo(Context context) {
        if (instance == null) {
            instance = new OooO00o_2();
        }
        return instance;
    }

    /** Sets the listener told about progress and cancels of later transcodes. */
    public void OooO0OO(OooO listener) {
        this.listener = listener;
    }

    /** Cancels the running transcode. */
    public void OooO00o() {
        cancelled = true;
    }

    /**
     * Transcodes srcPath into a new .mp4 file in destDir, on the calling thread.
     *
     * @return the output file's path, or null if cancelled (the partial output is deleted)
     * @throws IOException if the input cannot be read or the output cannot be written
     */
    public String OooO0O0(String srcPath, String destDir, int width, int height, int bitrate) throws IOException {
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
            OooO l = listener;
            if (l != null) {
                l.OooO00o();
            }
            return null;
        }
        if (lastPercent != 100) {
            reportProgress(100);
        }
        return dest.getPath();
    }

    private void reportProgress(int percent) {
        OooO l = listener;
        if (l != null) {
            l.onProgress(percent);
        }
    }
}
