package com.velnotro.parking;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.velnotro.parking";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "envDevelop";
  public static final int VERSION_CODE = 1015;
  public static final String VERSION_NAME = "1.0.1.5";
  // Fields from product flavor: envDevelop
  public static final int HOST_TYPE = 1;
}
