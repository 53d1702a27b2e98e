package com.iceteck.silicompressorr.videocompression;

/**
 * Listener of the silicompressor stand-in's transcodes; set with
 * com.iceteck.silicompressorr.SiliCompressor.setCompressListener.
 */
public interface CompressListener {

    /** Called when a transcode stops because it was cancelled. */
    void onCancelled();

    /** Progress of the running transcode, 0 to 100. */
    void onProgress(int percent);
}
