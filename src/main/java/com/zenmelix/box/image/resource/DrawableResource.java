/*
 * Holds a non-null Drawable for a resource cache and hands out a fresh copy from its constant
 * state when one exists, so callers do not share the same instance. Subclasses supply the class,
 * size and recycling.
 */
package com.zenmelix.box.image.resource;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

public abstract class DrawableResource<T extends Drawable> implements Resource<T> {

    protected final T drawable;

    public DrawableResource(T drawable) {
        Preconditions.checkNotNull(drawable);
        this.drawable = drawable;
    }

    @NonNull
    @Override
    public final T get() {
        Drawable.ConstantState constantState = drawable.getConstantState();
        if (constantState == null) {
            // With no constant state, every call returns this same shared instance.
            return drawable;
        } else {
            return (T) constantState.newDrawable();
        }
    }

}
