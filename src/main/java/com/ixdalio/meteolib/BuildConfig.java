package com.ixdalio.meteolib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixdalio.meteolib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "aapi11";
  public static final int VERSION_CODE = 126;
  public static final String VERSION_NAME = "3.1.11";
}
