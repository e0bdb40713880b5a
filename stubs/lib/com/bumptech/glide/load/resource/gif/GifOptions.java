// Stand-in for Glide's GifOptions. This loader decodes a GIF's first frame only, so its
// animation is always off, whatever DISABLE_ANIMATION says.
package com.bumptech.glide.load.resource.gif;

import com.bumptech.glide.load.Option;

public final class GifOptions {
    public static final Option<Boolean> DISABLE_ANIMATION =
            Option.memory("com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", false);

    private GifOptions() {
    }
}
