package com.app.cholofyapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.app.cholofyapp";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "5447.0";
  public static final int VERSION_CODE = 5447;
}
