package com.ixdalio.meteo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixdalio.chinameteo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "chinaAapi11";
  public static final int VERSION_CODE = 131;
  public static final String VERSION_NAME = "3.1.12.11g";
  // Fields from product flavor: china
  public static final String FLAVOR_country = "china";
  // Fields from product flavor: aapi11
  public static final String FLAVOR_aapi = "aapi11";
}
