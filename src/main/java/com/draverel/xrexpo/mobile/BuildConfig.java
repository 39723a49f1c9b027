package com.draverel.xrexpo.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.draverel.xrexpo.mobile";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 307011;
  public static final String VERSION_NAME = "3.7.1";
}
