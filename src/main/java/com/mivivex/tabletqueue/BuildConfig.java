package com.mivivex.tabletqueue;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.caltevio.tablet";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 62;
    public static final String VERSION_NAME = "1.31.0";
}
