package com.velrotor.reader.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.velrotor.reader.base";
  public static final String BUILD_TYPE = "release";
  // Fields from build type: release
  public static final String BRANCH = "19.34.0-release";
  public static final String VERSION_NAME = "2012312825-14-gbb9bdb6d";
}
