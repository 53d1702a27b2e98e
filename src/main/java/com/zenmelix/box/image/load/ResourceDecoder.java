package com.zenmelix.box.image.load;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

/**
 * Decodes a source into a resource for the requested size; null when the source can't be decoded.
 */
public interface ResourceDecoder<T, Z> {

    Resource<Z> decode(@NonNull T source, int width, int height) throws IOException;
}
