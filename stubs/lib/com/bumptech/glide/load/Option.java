// Stand-in for Glide's Option: a named request option with a default value.
package com.bumptech.glide.load;

public final class Option<T> {
    private final String mKey;
    private final T mDefaultValue;

    private Option(String key, T defaultValue) {
        mKey = key;
        mDefaultValue = defaultValue;
    }

    public static <T> Option<T> memory(String key, T defaultValue) {
        return new Option<>(key, defaultValue);
    }
}
