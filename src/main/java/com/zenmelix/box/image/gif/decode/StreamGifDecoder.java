/*
 * Decodes a GIF from an input stream by reading the whole stream into memory and wrapping the
 * bytes in a ByteBuffer. It then hands them to the injected ByteBuffer decoder with the same
 * target size, so all real decoding happens there. A failed read gives null instead of an
 * exception.
 */
package com.zenmelix.box.image.gif.decode;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class StreamGifDecoder implements com.zenmelix.box.image.load.ResourceDecoder<InputStream, GifDrawable> {

    private final com.zenmelix.box.image.load.ResourceDecoder<ByteBuffer, GifDrawable> byteBufferDecoder;

    public StreamGifDecoder(
            com.zenmelix.box.image.load.ResourceDecoder<ByteBuffer, GifDrawable> byteBufferDecoder) {
        this.byteBufferDecoder = byteBufferDecoder;
    }

    /**
     * Copies the stream in 16 KB chunks until read returns -1. On an IOException any bytes already
     * read are discarded and null is returned; an empty stream gives an empty array, not null.
     */
    private static byte[] readStream(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(16384);
        try {
            byte[] buffer = new byte[16384];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, length);
            }
            byteArrayOutputStream.flush();
        } catch (IOException e) {
            Log.isLoggable("StreamGifDecoder", Log.WARN);
            return null;
        }

        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public com.bumptech.glide.load.engine.Resource<GifDrawable> decode(@NonNull InputStream source, int width, int height) throws IOException {
        byte[] data = readStream(source);
        // Only a failed read leads here, and this class never closes the source stream.
        if (data == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        return byteBufferDecoder.decode(byteBuffer, width, height);
    }

}
