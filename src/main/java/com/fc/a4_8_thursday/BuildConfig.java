package com.fc.a4_8_thursday;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.zkbp.monitor";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.3";
}
