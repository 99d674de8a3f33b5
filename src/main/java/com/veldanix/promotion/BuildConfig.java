package com.veldanix.promotion;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean IS_UNITY = true;
    public static final String APPLICATION_ID = "com.veldanix.promotion";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "Unity3d";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
