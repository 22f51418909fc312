package com.ixdalio.android.ad;

/**
 * Build constants
 *
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixdalio.android.ad";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "aapi10";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.0.11";
}
