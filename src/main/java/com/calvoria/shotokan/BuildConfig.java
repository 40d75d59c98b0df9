package com.calvoria.shotokan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.calvoria.shotokan";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.12.4";
  public static final int VERSION_CODE = 21204;
}
