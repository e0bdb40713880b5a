package im.crisp.client;

public final class BuildConfig {
    public static final String APPLICATION_ID = "im.crisp.client";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}
