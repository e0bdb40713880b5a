// Stand-in for Glide's BaseRequestOptions: the placeholder and error drawables, the bitmap
// transformations and the options of a load, shared by RequestOptions and RequestBuilder.
package com.bumptech.glide.request;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public abstract class BaseRequestOptions<T extends BaseRequestOptions<T>> {
    protected int placeholderId;
    protected int errorId;
    protected final List<Transformation<Bitmap>> transformations = new ArrayList<>();
    protected final Map<Option<?>, Object> options = new HashMap<>();

    public T placeholder(int resourceId) {
        placeholderId = resourceId;
        return (T) this;
    }

    public T error(int resourceId) {
        errorId = resourceId;
        return (T) this;
    }

    /** Every loaded picture is a bitmap here, so {@code isRequired} never fails a load. */
    public T transform(Transformation<Bitmap> transformation, boolean isRequired) {
        transformations.add(transformation);
        return (T) this;
    }

    public <Y> T set(Option<Y> option, Y value) {
        options.put(option, value);
        return (T) this;
    }

    /** Copies in what {@code other} sets. */
    public T apply(BaseRequestOptions<?> other) {
        if (other.placeholderId != 0) placeholderId = other.placeholderId;
        if (other.errorId != 0) errorId = other.errorId;
        transformations.addAll(other.transformations);
        options.putAll(other.options);
        return (T) this;
    }
}
