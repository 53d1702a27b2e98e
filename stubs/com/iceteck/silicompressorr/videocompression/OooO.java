package com.iceteck.silicompressorr.videocompression;

/**
 * Stand-in for the silicompressor library's transcode listener (obfuscated name, as the app calls
 * it); set with com.iceteck.silicompressorr.OooO00o_2.OooO0OO.
 */
public interface OooO {

    /** Called when a transcode stops because it was cancelled. */
    void OooO00o();

    /** Progress of the running transcode, 0 to 100. */
    void onProgress(int percent);
}
