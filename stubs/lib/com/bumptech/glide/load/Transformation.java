// Stand-in for Glide's Transformation: turns a loaded resource (here a bitmap already fitted to
// the target's size) into the one that is shown.
package com.bumptech.glide.load;

public interface Transformation<T> {
    T transform(T resource);

    /** Names the transformation in the memory cache's keys. */
    String getCacheKey();
}
