package com.belmenia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.belmenia";
  @Deprecated
  public static final String APPLICATION_ID = "com.belmenia";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "carnival";
  public static final int VERSION_CODE = 70;
  public static final String VERSION_NAME = "10.1.0";
}
