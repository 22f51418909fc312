package com.ixdalio.android.billing;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ixdalio.android.billing";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "aapi9";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "1.1.1";
}
